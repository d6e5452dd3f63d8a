/*
 * When the home-package request fails and the activity has no home package yet, falls back to the
 * package saved by HomePackageStore, which may be null, and binds the home service.
 */
package common;

import android.text.TextUtils;

import app.theme.charming.woman.beforerainstorm.ThemeHomeActivity;

import com.android.volley.*;

public class HomePackageErrorListener implements Response.ErrorListener {
  private final ThemeHomeActivity activity;

  public HomePackageErrorListener(ThemeHomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    if (TextUtils.isEmpty(ThemeHomeActivity.homePackageOf(activity))) {
      ThemeHomeActivity.setHomePackageName(activity, HomePackageStore.get(activity));
      activity.bindHomeService();
    }
  }
}
