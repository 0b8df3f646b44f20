// Host fix for the tests: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 type,
// which the SDK 35 host lacks; without it the shadow cannot be read and WallpaperManager fails.
package android.app.wallpaper;

public final class WallpaperDescription {
}
