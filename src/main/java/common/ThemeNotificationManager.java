/*
 * Posts and clears this app's status notifications for the registered ThemeHomeActivity, keeping
 * one instance that is replaced whenever a different context is passed. Id 1 carries the tab
 * notice, so the themes and icons notices replace each other and onThemeApplied removes it. Id 2
 * carries the missing-launcher notice. The tab and launcher notices need a registered activity to
 * build their intent.
 */
package common;

import android.app.*;
import android.content.*;

import app.theme.R;
import app.theme.charming.woman.beforerainstorm.ThemeHomeActivity;

public class ThemeNotificationManager {
  private static ThemeNotificationManager instance;
  private final Context context;
  private final NotificationManager manager;
  private ThemeHomeActivity activity;

  private ThemeNotificationManager(Context context) {
    this.context = context;
    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public static ThemeNotificationManager getInstance(Context context) {
    if (instance == null || instance.context != context) {
      instance = new ThemeNotificationManager(context);
    }
    return instance;
  }

  public void register(ThemeHomeActivity activity) {
    this.activity = activity;
  }

  public void unregister(ThemeHomeActivity activity) {
    // Clearing only on a match keeps a newer activity's registration when an older one
    // unregisters.
    if (this.activity == activity) {
      this.activity = null;
    }
  }

  public void refresh() {
    manager.cancelAll();
  }

  public void notifyThemesTab() {
    notify(1, R.string.themes, new Intent(context, activity.getClass()).putExtra("currenttab", 1));
  }

  public void notifyIconsTab() {
    notify(1, R.string.icons, new Intent(context, activity.getClass()).putExtra("currenttab", 2));
  }

  public void onLauncherMissing() {
    notify(2, R.string.need_launcher, LauncherUtils.downloadIntent(activity, ThemeHomeActivity.homePackageOf(activity)));
  }

  public void onThemeApplied() {
    manager.cancel(1);
  }

  private void notify(int id, int text, Intent intent) {
    // The text resource is formatted with the app name. The id doubles as the PendingIntent
    // request code, so FLAG_UPDATE_CURRENT refreshes each id's extras in place.
    manager.notify(id, new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_more)
            .setContentText(context.getString(text, context.getString(R.string.app_name)))
            .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build());
  }
}
