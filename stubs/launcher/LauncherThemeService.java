// Stand-in for the launcher's theme service: it keeps the current theme.
package launcher;

import common.ThemeService;

public class LauncherThemeService extends ThemeService.Stub {
  private String currentTheme = "";

  @Override
  public String getCurrentTheme() {
    return currentTheme;
  }

  @Override
  public void applyTheme(String packageName) {
    currentTheme = packageName;
  }

  @Override
  public void reloadTheme() {
    applyTheme(currentTheme);
  }
}
