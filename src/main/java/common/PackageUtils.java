/*
 * Reads an installed package's version code, giving 0 when the package is not found, so callers
 * need no exception handling.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
  public static int getVersionCode(Context context, String packageName) {
    try {
      return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }
}
