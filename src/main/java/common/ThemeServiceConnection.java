/*
 * Publishes the bound theme service on the activity, setting and clearing themeService under
 * activity.lock. On a disconnect it sends message 2 to the activity's handler, and ThemeHandler
 * answers that by binding again.
 */
package common;

import android.content.*;
import android.os.IBinder;

import app.theme.charming.woman.beforerainstorm.ThemeHomeActivity;

public class ThemeServiceConnection implements ServiceConnection {
  private final ThemeHomeActivity activity;

  public ThemeServiceConnection(ThemeHomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    synchronized (activity.lock) {
      activity.themeService = ThemeService.Stub.asInterface(binder);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    synchronized (activity.lock) {
      activity.themeService = null;
    }
    ThemeHomeActivity.getHandler(activity).sendEmptyMessage(2);
  }
}
