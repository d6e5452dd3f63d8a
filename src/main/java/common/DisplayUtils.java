/*
 * Converts dp and sp to whole pixels, rounding to the nearest, with the display metrics of
 * AppInitializer's context; 16 dp at density 2.0 gives 32.
 */
package common;

import android.util.TypedValue;

public class DisplayUtils {
  public static int dpToPx(float dp) {
    return toPx(TypedValue.COMPLEX_UNIT_DIP, dp);
  }

  public static int spToPx(float sp) {
    return toPx(TypedValue.COMPLEX_UNIT_SP, sp);
  }

  private static int toPx(int unit, float value) {
    return Math.round(TypedValue.applyDimension(unit, value,
            AppInitializer.getContext().getResources().getDisplayMetrics()));
  }
}
