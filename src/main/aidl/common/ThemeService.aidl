package common;

interface ThemeService {
  String getCurrentTheme();
  void applyTheme(String packageName);
  void reloadTheme();
}
