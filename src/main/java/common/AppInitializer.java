/*
 * Keeps the application context statically so helpers like DisplayUtils reach resources; init must
 * run first.
 */
package common;

import android.content.Context;

public class AppInitializer {
  private static Context appContext;

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }

  public static Context getContext() {
    return appContext;
  }
}
