/*
 * Runs the first-launch tour. It builds a list of page views, hands them to a ViewPager through
 * HomeAdapter, and ties a page indicator to the pager. Deeplink extras from the launching intent
 * are kept in two fields and passed on unchanged when Skip calls goToMain. goToMain routes to the
 * camera-permission screen while that permission is still needed, and to the main screen
 * otherwise. Opening the tour records PREF_TOUR_SHOWN straight away, so the flag is set even if
 * the user never taps Skip.
 */
package com.priralin.apps.scan_latam_an.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priralin.apps.scan_latam_an.R;
import com.priralin.apps.scan_latam_an.utils.PermissionHelper;
import com.priralin.apps.scan_latam_an.utils.UIHelper;
import com.rd.Orientation;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class TourActivity extends DisneyScanActivity {

    /**
     * SplashActivity checks only whether this key exists, not its stored value.
     */
    public static final String PREF_TOUR_SHOWN = "disneyscan.tour_shown";

    /**
     * Null unless the launching intent carried the matching extra; goToMain forwards each one only
     * when it is non-null.
     */
    private String initialExperienceId = null;
    private String initialExperienceSource = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up activity
        setContentView(R.layout.activity_tour);

        // Deeplink to be opened
        Intent intent = getIntent();
        // Both extras are optional and read independently, so an id can be forwarded without a
        // source, or a source without an id.
        if (intent != null && intent.hasExtra("disneyscan.experience.id")) {
            initialExperienceId = intent.getStringExtra("disneyscan.experience.id");
        }
        if (intent != null && intent.hasExtra("disneyscan.experience.source")) {
            initialExperienceSource = intent.getStringExtra("disneyscan.experience.source");
        }

        // Show Tour screens
        HomeAdapter adapter = new HomeAdapter();
        // All pages are built up front and kept as views, rather than being created per position
        // as the pager scrolls.
        adapter.setData(createPageList());

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        // Set pager indicator
        PageIndicatorView pageIndicatorView = findViewById(R.id.pageindicatorview);
        pageIndicatorView.setViewPager(viewPager);
        pageIndicatorView.setOrientation(Orientation.HORIZONTAL);
        pageIndicatorView.setUnselectedColor(Color.parseColor("#583863"));
        pageIndicatorView.setSelectedColor(Color.parseColor("#cee8e9"));

        // Set "Skip" label with click action
        findViewById(R.id.txtSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });

        // Set tour shown flag
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(PREF_TOUR_SHOWN, true);
        // commit writes synchronously, so the flag is stored before this screen can finish.
        edit.commit();
    }

    /**
     * The permission check runs when Skip is tapped, so a permission granted in the meantime sends
     * the user straight to the main screen.
     */
    protected void goToMain() {

        // go to either camera permissions or to main
        Intent intent;
        if (PermissionHelper.needsToRequestCameraPermissions(this)) {
            intent = new Intent(this, CameraPermissionActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        // Pass deeplink values through bundle extras
        if (initialExperienceId != null) {
            intent.putExtra("disneyscan.experience.id", initialExperienceId);
        }
        if (initialExperienceSource != null) {
            intent.putExtra("disneyscan.experience.source", initialExperienceSource);
        }

        // Open next screen without animation
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Navigate to main
        startActivity(intent);

        // No transition
        overridePendingTransition(0, 0);

        // Finish activity
        finish();
    }

    /**
     * Pages go in the order 1, 2, 3, optional 4, then 5; with showsGeoLocStep returning false the
     * pager has four pages.
     */
    private List<View> createPageList() {
        List<View> pages = new ArrayList<>();

        // Add basic tour steps
        pages.add(createPageView(1));
        pages.add(createPageView(2));
        pages.add(createPageView(3));

        // Add optional steps
        if (showsGeoLocStep()) {
            pages.add(createPageView(4));
        }

        // Add final tour step
        pages.add(createPageView(5));

        return pages;
    }

    /**
     * Each step maps to its own drawable, title and text; a step outside 1 to 5 returns the
     * inflated layout with its default content.
     */
    private View createPageView(int step) {

        // Inflate the layout using a LayoutInflater
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because HomeAdapter adds the view to the pager itself, and a
        // view that already had a parent could not be added again.
        View view = inflater.inflate(R.layout.item_tour, null);

        // Set background for legacy Android
        UIHelper.applyBackgroundToView(view.findViewById(R.id.itemImageBackground));

        // Build custom views
        ImageView itemImage = view.findViewById(R.id.itemImage);
        TextView itemTitle = view.findViewById(R.id.itemTitle);
        TextView itemText = view.findViewById(R.id.itemText);

        // Set content dynamically based on the step
        switch (step) {
            case 1:
                itemImage.setImageResource(R.drawable.tour_1);
                itemTitle.setText(getString(R.string.tour_title_1));
                itemText.setText(getString(R.string.tour_text_1));
                break;
            case 2:
                itemImage.setImageResource(R.drawable.tour_2);
                itemTitle.setText(getString(R.string.tour_title_2));
                itemText.setText(getString(R.string.tour_text_2));
                break;
            case 3:
                itemImage.setImageResource(R.drawable.tour_3);
                itemTitle.setText(getString(R.string.tour_title_3));
                itemText.setText(getString(R.string.tour_text_3));
                break;
            case 4:
                itemImage.setImageResource(R.drawable.tour_4);
                itemTitle.setText(getString(R.string.tour_title_4));
                itemText.setText(getString(R.string.tour_text_4));
                break;
            case 5:
                itemImage.setImageResource(R.drawable.tour_5);
                itemTitle.setText(getString(R.string.tour_title_5));
                itemText.setText(getString(R.string.tour_text_5));
                break;
        }

        return view;
    }

    /**
     * Returns false, so step 4 is left out of the page list.
     */
    private boolean showsGeoLocStep() {
        return false;
    }

    //HomeAdapter used in Home view pager (view provided)
    class HomeAdapter extends PagerAdapter {

        /**
         * Holds the same View objects for the adapter's lifetime; instantiateItem adds them and
         * destroyItem removes them instead of creating new ones.
         */
        private List<View> viewList = new ArrayList<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position is below getCount because the pager only asks for indices in that range, so
            // get does not go out of bounds.
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        /**
         * Replaces the whole list; a null or empty input leaves an empty pager, and
         * notifyDataSetChanged makes the pager query the adapter again.
         */
        void setData(List<View> views) {
            viewList.clear();
            if (views != null && !views.isEmpty()) {
                viewList.addAll(views);
            }
            notifyDataSetChanged();
        }

        List<View> getData() {
            if (viewList == null) {
                viewList = new ArrayList<>();
            }
            return viewList;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every item as changed on notifyDataSetChanged, so the pager
            // rebuilds all pages after setData.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by reference because instantiateItem returns the view itself as
            // the key.
            return view == object;
        }
    }
}
