/*
 * Helpers around the home launcher: checking whether a package is installed, finding the default
 * home app, starting a launcher by package and falling back to a download page. prepareLauncher
 * and downloadIntent read the server values that HomePackageListener stored on the activity.
 */
package common;

import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.theme.R;
import app.theme.charming.woman.beforerainstorm.ThemeHomeActivity;

public class LauncherUtils {
  public static boolean isPackageInstalled(Context context, String packageName) {
    // getPackageInfo throws NameNotFoundException for an absent package, and that is turned into
    // false.
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** The default home app; with none set, the chooser ("android") answers. */
  public static ComponentName getTopLauncher(Context context) {
    ResolveInfo ri = context.getPackageManager().resolveActivity(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
    // Also null when nothing resolves for the home intent.
    return ri == null || "android".equals(ri.activityInfo.packageName) ? null
            : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
  }

  public static void startLauncher(Context context, String packageName) {
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; setPackage limits the
    // home intent to that one launcher.
    context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            .setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  public static void prepareLauncher(ThemeHomeActivity activity) {
    // An existing home package is left alone. The server's choice only fills an empty one, and it
    // may itself be null.
    if (TextUtils.isEmpty(ThemeHomeActivity.homePackageOf(activity))) {
      ThemeHomeActivity.setHomePackageName(activity, ThemeHomeActivity.getServerPackageName(activity));
    }
  }

  public static void openLauncher(ThemeHomeActivity activity, String appName, String packageName) {
    if (isPackageInstalled(activity, packageName)) {
      startLauncher(activity, packageName);
    } else {
      Toast.makeText(activity, activity.getString(R.string.need_launcher, appName), Toast.LENGTH_LONG).show();
      activity.startActivity(downloadIntent(activity, packageName));
    }
  }

  public static Intent downloadIntent(ThemeHomeActivity activity, String packageName) {
    String info = ThemeHomeActivity.getServerPackageInfo(activity);
    // The server's info link wins; when it is empty, the market details URI is built from the
    // package name.
    return new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(info) ? "market://details?id=" + packageName : info));
  }
}
