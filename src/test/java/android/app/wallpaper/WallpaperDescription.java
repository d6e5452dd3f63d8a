// Stand-in for an Android 16 class that Robolectric's wallpaper shadow names; SDK 35 lacks it.
package android.app.wallpaper;

/**
 * Empty body: nothing here behaves like the Android class.
 */
public class WallpaperDescription {
}
