/*
 * Shows a list of Mask items as circular thumbnails followed by one footer row, and reports taps
 * on masks to a Listener. The adapter reports masks.size()+1 items: positions below the list size
 * are mask rows, and the position equal to the size is the footer. The mask at position 0 is drawn
 * with a fixed empty-mask image. The selected row gets a dark border, plus an overlay and spinner
 * while selectedItemIsLoading is true. Other rows load their thumbnail URL with Picasso and force
 * an uncached reload once the stored update time is more than 20 seconds old.
 */
package com.priralin.apps.scan_latam_an.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.domain.Mask;
import com.priralin.apps.scan_latam_an.utils.LoadingSpinner;
import com.priralin.apps.scan_latam_an.utils.MaskUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MaskRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Mask> masks;
    private Listener listener;
    private String selectedItemId;
    /**
     * Affects only the selected row. Neither setter notifies the adapter, so the change appears
     * only when rows are bound again.
     */
    private boolean selectedItemIsLoading = false;

    /**
     * Measured in seconds and compared against whole seconds elapsed since the mask's last
     * recorded thumbnail load.
     */
    private static final int COA_MASK_CELL_THUMBNAIL_REFRESH_TIME = 20;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public void setSelectedItemId(String selectedItemId) {
        this.selectedItemId = selectedItemId;
    }

    public String getSelectedItemId() {
        return this.selectedItemId;
    }

    public void setSelectedItemIsLoading(boolean selectedItemIsLoading) {
        this.selectedItemIsLoading = selectedItemIsLoading;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer. An empty list still reports one item: the footer at
        // position 0.
        return masks.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        Context context = parent.getContext();
        if (viewType == TYPE_ITEM) {
            View maskView = LayoutInflater.from(context).inflate(R.layout.mask_list_item, parent, false);
            vh = new MaskViewHolder(maskView, context);
        }
        else if (viewType == TYPE_FOOTER) {
            View activityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mask_list_footer, parent, false);
            vh = new FooterViewHolder(activityView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position equals masks.size(), so it fails this check and is never configured.
        if (position < masks.size()) {
            MaskViewHolder mvh = (MaskViewHolder )holder;
            mvh.configure(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 masks, positions 0 to 2 are mask rows and position 3 is the footer.
        if (position == masks.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View activityView) {
            super(activityView);
        }
    }

    public class MaskViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private View maskView;
        private CircleImageView circleImageView;
        private CircleImageView circleOverlayImageView;
        private LoadingSpinner progressBar;

        MaskViewHolder(View maskView, Context context) {
            super(maskView);
            this.maskView = maskView;
            this.context = context;

            circleImageView = this.maskView.findViewById(R.id.mask_image);
            progressBar = this.maskView.findViewById(R.id.mask_progress_bar);
            circleOverlayImageView = this.maskView.findViewById(R.id.mask_image_overlay);
        }

        void configure(final int position) {
            int borderColor;
            circleImageView.setVisibility(View.VISIBLE);
            circleImageView.setCircleBackgroundColor(Color.WHITE);
            progressBar.setVisibility(View.INVISIBLE);
            circleOverlayImageView.setVisibility(View.INVISIBLE);

            // A row is selected when its id matches selectedItemId, or when it is at position 0
            // and nothing is selected yet. Position 0 is therefore the default selection. equals
            // is called on selectedItemId, so a mask with a null id never matches.
            if ((position == 0 && selectedItemId == null) ||
                (selectedItemId != null && selectedItemId.equals(masks.get(position).getId()))) {
                borderColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
                if (selectedItemIsLoading) {
                    circleOverlayImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            else {
                borderColor = this.context.getResources().getColor(R.color.gray);
            }
            circleImageView.setBorderColor(borderColor);

            ImageView newMaskIndicatorImageView = maskView.findViewById(R.id.new_mask_indicator_image);
            newMaskIndicatorImageView.setVisibility(View.GONE);
            // Cancels any load still pending for this recycled image view, so a late result cannot
            // overwrite the image set below.
            Picasso.with(context).cancelRequest(circleImageView);
            // Position 0 never shows the new-mask badge or a loaded thumbnail.
            if (position == 0) {
                circleImageView.setImageResource(R.drawable.ic_mask_empty);
            }
            else {
                // The badge was hidden just above, so on a recycled row it reappears only for a
                // mask that has not been recorded as seen.
                if (!MaskUtils.maskIsAlreadySeen(masks.get(position).getId())) {
                    newMaskIndicatorImageView.setVisibility(View.VISIBLE);
                }
                loadThumbnailFromUrl(masks.get(position), circleImageView);
            }

            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position from this bind and reads the mask from the list at click
                    // time.
                    listener.onMaskSelected(position, masks.get(position), maskView);
                }
            });
        }

        /**
         * Always starts a normal cached load with a placeholder first. A zero update time is set
         * to now without any reload, so the first showing only starts the clock.
         */
        private void loadThumbnailFromUrl(Mask mask, final CircleImageView circleImageView) {
            long lastUpdate = mask.getLastUpdateInMillis();
            Picasso.with(context).load(mask.getThumbnailUrl())
                    .placeholder(R.drawable.mask_placeholder)
                    .into(circleImageView);
            if (lastUpdate == 0) {
                mask.setLastUpdateInMillis(System.currentTimeMillis());
            }
            // For a time stored 30,500 ms ago, integer division gives 30, which is over 20, so the
            // row reloads. For 20,900 ms ago it gives 20, so it does not.
            if (lastUpdate > 0) {
                // Reload bypassing caches once the thumbnail is older than the refresh time (seconds)
                if (((System.currentTimeMillis() - lastUpdate) / 1000L) > COA_MASK_CELL_THUMBNAIL_REFRESH_TIME) {
                    Picasso.with(context).cancelRequest(circleImageView);
                    Picasso.with(context).load(mask.getThumbnailUrl())
                            .placeholder(circleImageView.getDrawable())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(circleImageView);
                    // Restarting the clock makes the next uncached reload wait another 20 seconds.
                    mask.setLastUpdateInMillis(System.currentTimeMillis());
                }
            }
        }
    }

    public MaskRecyclerViewAdapter(ArrayList<Mask> masks, Listener listener) {
        this.masks = masks;
        this.listener = listener;
    }

    /**
     * Called for any mask row, including the empty-mask entry at position 0.
     */
    public interface Listener {
        public void onMaskSelected(int position,
                                   Mask mask,
                                   View maskView);
    }
}
