/*
 * Shows a list of Experience items as circular thumbnails in a RecyclerView and reports taps on
 * them to a Listener. The adapter inflates one row layout per item. Each bind calls the holder's
 * configure, which sets the border color, applies a grayscale filter to items that are not
 * enabled, and loads a drawable looked up by name through reflection on the resource class.
 * Touches on the image pass through a GestureDetector. A confirmed single tap calls performClick
 * on the row, and the row's click listener forwards the bound position and Experience to the
 * Listener.
 */
package com.priralin.apps.scan_latam_an.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.domain.Experience;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.List;

public class ExperiencesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show up at the next
     * bind. getItemCount, configure and the click handler all read it.
     */
    private List<Experience> experiences;
    private Listener listener;
    private String selectedItemId;

    private static final int TYPE_ITEM = 0;

    public void setSelectedItemId(String selectedItemId) {
        this.selectedItemId = selectedItemId;
    }

    public String getSelectedItemId() {
        return this.selectedItemId;
    }

    /**
     * Looks up a static int field named resName on class c by reflection; a drawable name on
     * R.drawable gives that drawable's resource id. Any failure, such as no field of that name or
     * a field that is not an int, returns -1 instead of throwing. For a static field the object
     * passed to getInt is ignored, which is why passing the Field itself works.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return experiences.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // vh stays null for any viewType other than TYPE_ITEM. Because getItemViewType returns
        // TYPE_ITEM for every position, only the inflating branch is ever reached.
        ExperienceViewHolder vh = null;
        Context context = parent.getContext();

         if (viewType == TYPE_ITEM) {
            // attachToRoot is false because RecyclerView adds the row itself. The parent is still
            // passed so that the layout params from the XML apply.
            View experienceView = LayoutInflater.from(context).inflate(R.layout.experience_map_item, parent, false);
            vh = new ExperienceViewHolder(experienceView, context);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvHolder, int position) {
        // Binds only positions inside the list; any other position leaves the holder unchanged.
        if (position < experiences.size()) {
            ExperienceViewHolder viewHolder = (ExperienceViewHolder)rvHolder;
            viewHolder.configure(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }


    public class ExperienceViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private View experienceView;
        private CircleImageView circleImageView;
        private GestureDetector detector;

        ExperienceViewHolder(final View experienceView, Context context) {
            super(experienceView);
            // The detector turns raw touch events from the image into gestures. Its GestureTap
            // listener acts on this holder's experienceView.
            detector = new GestureDetector(context, new GestureTap());
            this.experienceView = experienceView;
            this.context = context;

            circleImageView = this.experienceView.findViewById(R.id.mask_image);
            circleImageView.setOnTouchListener(new View.OnTouchListener() {
                                                   @Override
                                                   public boolean onTouch(View view, MotionEvent event) {
                                                       // Every event reaches the detector before the border
                                                       // changes, so tap detection sees the whole sequence.
                                                       // On DOWN the border flips between the on and off
                                                       // colors, and on UP or CANCEL it flips again. For a
                                                       // normal press the image therefore shows the other
                                                       // color only while the finger is down. A border
                                                       // matching neither color becomes colorOn on DOWN.
                                                       detector.onTouchEvent(event);
                                                       final int colorOn = view.getContext().getResources().getColor(R.color.experienceMapItemBorderColorOn);
                                                       final int colorOff = view.getContext().getResources().getColor(R.color.experienceMapItemBorderColorOff);
                                                       switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                                           case MotionEvent.ACTION_DOWN:
                                                               CircleImageView cvv = (CircleImageView) view;
                                                               if (cvv.getBorderColor() == colorOn) {
                                                                   cvv.setBorderColor(colorOff);
                                                               } else {
                                                                   cvv.setBorderColor(colorOn);
                                                               }
                                                               cvv.invalidate();
                                                               break;
                                                           case MotionEvent.ACTION_UP:
                                                           case MotionEvent.ACTION_CANCEL:
                                                               CircleImageView c = (CircleImageView) view;
                                                               if (c.getBorderColor() == colorOn) {
                                                                   c.setBorderColor(colorOff);
                                                               } else {
                                                                   c.setBorderColor(colorOn);
                                                               }
                                                               c.invalidate();
                                                               break;
                                                       }
                                                       // Returning true consumes every event, so the
                                                       // image's own click handling never runs and the row
                                                       // click comes only from the detector. Android calls
                                                       // a touch listener only while the view is enabled,
                                                       // so experiences that are not enabled get neither
                                                       // the highlight nor the tap.
                                                       return true;
                                                   }
                                               }
            );
        }

        /**
         * onSingleTapConfirmed fires only after the double-tap timeout passes with no second tap.
         * It then calls performClick on the row, which runs the click listener set in configure.
         */
        public class GestureTap extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                experienceView.performClick();
                return false;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }
        }

        /**
         * Holders are reused for different positions, so each bind sets visibility, background,
         * color filter, enabled state, border, image and click listener again. Without this, a
         * recycled row could keep another item's state.
         */
        void configure(final int position) {
            circleImageView.setVisibility(View.VISIBLE);
            circleImageView.setCircleBackgroundColor(Color.WHITE);
            int borderColor;
            if (experiences.get(position).isEnable()) {
                borderColor = this.context.getResources().getColor(R.color.experienceMapItemBorderColorOn);
                circleImageView.clearColorFilter();
                circleImageView.setEnabled(true);
            }
            else {
                borderColor = this.context.getResources().getColor(R.color.experienceMapItemBorderColorOff);
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 draws the thumbnail in gray for experiences that are not enabled.
                // The enabled branch clears this filter so that a recycled holder does not keep
                // it.
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                circleImageView.setColorFilter(filter);
                circleImageView.setEnabled(false);

            }
            circleImageView.setBorderColor(borderColor);

            loadThumbnailFromUrl(experiences.get(position), circleImageView);

            // The listener keeps the position from this bind and looks up the Experience in the
            // list at click time.
            experienceView.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      listener.onExperienceSelected(position, experiences.get(position), experienceView);
                                                  }
                                              });
        }

        // The thumbnail value is the name of a bundled drawable resource
        private void loadThumbnailFromUrl(Experience experience, final CircleImageView circleImageView) {
            // getResId gives -1 when no drawable has that name.
            Picasso.with(context).load(getResId(experience.getThumbnailUrl(), R.drawable.class))
                    .into(circleImageView);
        }

    }


    public ExperiencesRecyclerViewAdapter(List<Experience> experiences, Listener listener) {
        this.experiences = experiences;
        this.listener = listener;
    }

    /**
     * Receives the bound position, the Experience at that position and the row view.
     */
    public interface Listener {
        public void onExperienceSelected(int position,
                                         Experience experience,
                                         View experienceView);
    }


}
