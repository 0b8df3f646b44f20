// Stand-in for the support library's FragmentActivity, which Glide 3's API names (com.android.support:support-fragment
// is served, but its resources clash with androidx's in aapt). The app passes no support-library types to Glide.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
