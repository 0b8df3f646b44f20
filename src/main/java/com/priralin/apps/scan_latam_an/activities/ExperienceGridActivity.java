/*
 * Shows a grid of experience thumbnails, either favorites or the full history depending on whether
 * a mode extra is present. The list comes from ExperienceManager and is sorted newest scan first.
 * The inner ImageAdapter reads that same field by position. Tapping a cell opens ScanActivity with
 * that experience's id and a History source. An empty list hides the grid and shows the empty
 * message for the current mode.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.domain.Experience;
import com.priralin.apps.scan_latam_an.domain.managers.ExperienceManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExperienceGridActivity extends DisneyScanActivity {

    /**
     * Only the presence of this extra is checked; its value is ignored.
     */
    public static final String INTENT_EXTRA_MODE_IS_FAVORITE = "disneyscan.mode.favorite";

    private List<Experience> experiences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_grid);

        boolean isFavoriteMode = getIntent().hasExtra(INTENT_EXTRA_MODE_IS_FAVORITE);
        int toolbarTitle = isFavoriteMode ? R.string.grid_title_favorite : R.string.grid_title_history;
        setupToolbar(getString(toolbarTitle));

        if (isFavoriteMode) {
            experiences = ExperienceManager.getInstance().getFavoriteExperiences();
        } else {
            experiences = ExperienceManager.getInstance().getAllExperiences();
        }

        // Collections.sort reorders the list object that the manager returned.
        if (experiences.size() > 0) {
            Collections.sort(experiences, new Comparator<Experience>() {
                @Override
                public int compare(Experience e1, Experience e2) {
                    // Arguments are swapped so that later dates come first: with e1 at 1000 and e2
                    // at 2000, compare returns 1, placing e2 before e1.
                    return Long.compare(e2.getLastScanDate().getTime(), e1.getLastScanDate().getTime());
                }
            });
        } else {
            // The adapter is still attached below when the list is empty, but with a count of zero
            // it draws nothing.
            findViewById(R.id.gridview).setVisibility(View.GONE);
            findViewById(R.id.emptyFavorite).setVisibility(isFavoriteMode ? View.VISIBLE : View.GONE);
            findViewById(R.id.emptyHistory).setVisibility(!isFavoriteMode ? View.VISIBLE : View.GONE);
        }

        GridView gridview = findViewById(R.id.gridview);
        ImageAdapter adapter = new ImageAdapter(this);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions index the sorted list, so they match the cell that the adapter drew.
                Experience experience = experiences.get(position);

                Intent intent = new Intent(ExperienceGridActivity.this, ScanActivity.class);
                intent.putExtra("disneyscan.experience.id", experience.getId());
                // The source is History in both favorites and history mode.
                intent.putExtra("disneyscan.experience.source", "History");
                startActivity(intent);

            }
        });

    }

    /**
     * Inner, not static, so that it can read the activity's experiences list; click handling is
     * driven from getView's touch listener.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return experiences.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position, so callers must use experiences directly, as the
            // click listener does.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {


            final Experience e = experiences.get(position);

            ViewHolder holder;
            final GridView gridView = (GridView) parent;

            // Recycled views are tagged with the id of the experience they show; if that matches,
            // the view is returned as is, skipping the image load and listener setup.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the item root's layout params are not resolved
                // against the grid.
                convertView = inflater.inflate(R.layout.item_grid, null);
            } else {
                String currentMaskIdTag = (String) convertView.getTag();
                if (currentMaskIdTag != null && currentMaskIdTag.equals(e.getId())) {
                    return convertView;
                }
            }

            // A new holder is built on each bind rather than kept in the tag, because the tag slot
            // holds the experience id.
            holder = new ViewHolder(convertView);
            Glide.with(ExperienceGridActivity.this)
                    .load(e.getThumbnailUrl())
                    .centerCrop()
                    .placeholder(R.drawable.gallery_placeholder)
                    .crossFade()
                    .into(holder.imgGrid);

            // This tag is what the early-return check above compares against.
            convertView.setTag(e.getId());
            // Returning true consumes every touch, so the GridView's own click handling never sees
            // it. Release therefore calls the grid's listener by hand, with a null parent that the
            // listener does not read. Alpha halves while pressed and goes back to 1 on cancel or
            // release.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setAlpha( 0.5f );
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setAlpha( 1f );
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setAlpha( 1f );
                        // Uses the position captured at bind time; the listener is replaced on
                        // each rebind, so it matches the current cell.
                        gridView.getOnItemClickListener().onItemClick(null, v, position, getItemId(position));
                    }
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the thumbnail ImageView found in one inflated cell.
     */
    static class ViewHolder {
        ImageView imgGrid;

        public ViewHolder(View view) {
            imgGrid = view.findViewById(R.id.imgGrid);
        }
    }
}
