/*
 * Shows the home page with a picture preview and two buttons. Apply calls the host
 * ThemeHomeActivity's applyTheme, and any other click opens the system live-wallpaper chooser for
 * a result with request code 111. The host must be a ThemeHomeActivity, or the cast in onClick
 * fails.
 */
package common;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.ViewAnimator;

import app.theme.R;
import app.theme.charming.woman.beforerainstorm.ThemeHomeActivity;

public class HomeFragment extends Fragment implements View.OnClickListener {
  private ViewAnimator preview;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.home_fragment, container, false);
    preview = view.findViewById(R.id.preview);
    view.findViewById(R.id.apply).setOnClickListener(this);
    view.findViewById(R.id.live_wallpaper).setOnClickListener(this);
    return view;
  }

  public void showPage(int index) {
    if (preview != null) {
      // Wraps the index, so with two pictures index 5 shows child 1. Before onCreateView the
      // preview is null and nothing happens.
      preview.setDisplayedChild(index % preview.getChildCount());
    }
  }

  @Override
  public void onClick(View v) {
    ThemeHomeActivity activity = (ThemeHomeActivity) getActivity();
    if (v.getId() == R.id.apply) {
      activity.applyTheme();
    } else {
      activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 111);
    }
  }
}
