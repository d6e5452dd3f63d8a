/*
 * Persists the chosen home package under one key in private preferences named home_prefs. get
 * returns null until something is saved, and the latest save wins.
 */
package common;

import android.content.*;

public class HomePackageStore {
  private static boolean requested;

  public static void save(Context context, String packageName) {
    prefs(context).edit().putString("home_package", packageName).apply();
  }

  public static String get(Context context) {
    return prefs(context).getString("home_package", null);
  }

  public static void markRequested() {
    requested = true;
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("home_prefs", Context.MODE_PRIVATE);
  }
}
