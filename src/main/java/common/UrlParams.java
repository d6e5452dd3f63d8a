/*
 * Builds the start of the query, for example ?pkg=app.x&vc=7, from this app's package and
 * installed version code.
 */
package common;

import android.content.Context;

public class UrlParams {
  public static String build(Context context) {
    String pkg = context.getPackageName();
    return "?pkg=" + pkg + "&vc=" + PackageUtils.getVersionCode(context, pkg);
  }
}
