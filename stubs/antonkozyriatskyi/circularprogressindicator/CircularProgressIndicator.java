// Stand-in for the circular progress indicator library (not served): an arc for progress
// against its maximum, with the label its ProgressTextAdapter gives.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the progress arc from the top and centres the label; attrs reach only View, so colour,
 * stroke and text size stay fixed, whereas the library reads them from its XML attributes.
 */
public class CircularProgressIndicator extends View {

    public interface ProgressTextAdapter {
        String formatText(double currentProgress);
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ProgressTextAdapter textAdapter;
    private double progress;
    private double maxProgress = 100;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        arcPaint.setColor(0xFFE53935);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 14);
    }

    public void setProgressTextAdapter(ProgressTextAdapter adapter) {
        textAdapter = adapter;
        invalidate();
    }

    public void setProgress(double current, double max) {
        progress = current;
        maxProgress = max;
        invalidate();
    }

    public String getProgressText() {
        return textAdapter == null ? String.valueOf((int) progress) : textAdapter.formatText(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arcPaint.getStrokeWidth();
        RectF bounds = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, (float) (360 * progress / maxProgress), false, arcPaint);
        canvas.drawText(getProgressText(), getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
