/*
 * Handles the server's home-package answer. It always records the package and info on the
 * activity. Only if the activity has no home package and the answer names one does it adopt that
 * package, save it through HomePackageStore and bind the home service.
 */
package common;

import android.text.TextUtils;

import app.theme.charming.woman.beforerainstorm.ThemeHomeActivity;

import com.android.volley.Response;

import org.json.JSONObject;

public class HomePackageListener implements Response.Listener<JSONObject> {
  private final ThemeHomeActivity activity;

  public HomePackageListener(ThemeHomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(JSONObject response) {
    // optString with a null fallback gives null for a missing key, so an absent field clears the
    // stored value.
    String pkg = ThemeHomeActivity.setServerPackageName(activity, response.optString("package", null));
    ThemeHomeActivity.setServerPackageInfo(activity, response.optString("info", null));
    if (TextUtils.isEmpty(ThemeHomeActivity.homePackageOf(activity)) && !TextUtils.isEmpty(pkg)) {
      HomePackageStore.save(activity, ThemeHomeActivity.setHomePackageName(activity, pkg));
      activity.bindHomeService();
    }
  }
}
