// Stand-in for the analytics SDK's settings: it keeps what it is given.
package common;

public class StatConfig {
  static String appKey;
  static String packageName;

  public static void setAppKey(String key) {
    appKey = key;
  }

  public static void setPackageName(String name) {
    packageName = name;
  }
}
