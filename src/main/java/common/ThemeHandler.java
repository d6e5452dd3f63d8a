/*
 * Runs on the main looper and handles two messages. Message 2 binds the home service again, as
 * ThemeServiceConnection asks after a disconnect. Message 3 advances the home preview and reposts
 * itself after 3000 ms, so one send keeps the preview cycling.
 */
package common;

import android.os.*;

import app.theme.charming.woman.beforerainstorm.ThemeHomeActivity;

public class ThemeHandler extends Handler {
  private final ThemeHomeActivity activity;

  public ThemeHandler(ThemeHomeActivity activity) {
    super(Looper.getMainLooper());
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 2) {
      activity.bindHomeService();
    } else if (msg.what == 3) {
      HomeFragment home = ThemeHomeActivity.getHomeFragment(activity);
      if (home != null) {
        home.showPage(ThemeHomeActivity.nextPageIndex(activity));
      }
      sendEmptyMessageDelayed(3, 3000);
    }
  }
}
