/*
 * Hosts a tabbed pager of theme pages, works out which launcher package to talk to, binds that
 * launcher's remote theme service and applies this app's own package as the theme. The launcher
 * package comes from the "home" intent extra, else from an asynchronous server request, else from
 * probing two fixed package names, and as a last resort from any service answering the
 * remote-service action. Helper classes such as the handler, service connection and request
 * listeners reach the private state through the static accessors below. The public themeService
 * field is what applyTheme relies on, and it is null until something assigns it. onCreate also
 * records the installed version code in shared preferences to tell new users from upgraded ones.
 */
package app.theme.charming.woman.beforerainstorm;

import common.ThemeService;
import common.AppInitializer;
import common.PackageUtils;
import common.EventReporter;
import common.ThemeNotificationManager;
import common.DisplayUtils;
import common.LogUtils;
import common.UrlParams;
import common.ServerConfig;
import common.LauncherUtils;
import common.HomePackageListener;
import common.HomePackageErrorListener;
import common.TabPageChangeListener;
import common.ThemeHandler;
import common.ThemeServiceConnection;
import common.HomeFragment;
import common.ThemeListFragment;
import common.HomePackageStore;
import android.support.v4.app.FragmentActivity;
import common.StatConfig;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.theme.R;
import app.theme.view.PagerSlidingTabStrip;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

public class ThemeHomeActivity
  extends FragmentActivity
{
  private static final String DEBUG_TAGS = "ThemeHomeActivity";
  /**
   * Static and false by default; nothing in this class sets it. It gates the onResume log and the
   * stack-trace printing in both RemoteException handlers.
   */
  private static boolean debugEnabled = false;
  private String[] tabTitles;
  private String[] internalTabTitles;
  /**
   * Tab index from the "currenttab" extra, default 0. It picks the starting page in initViews and
   * chooses which tab notification sendTabNotification sends.
   */
  private int initialTab;
  /**
   * Captured once in onCreate. WallpaperManager returns null here when the current wallpaper is
   * not a live one. onActivityResult compares against it.
   */
  private WallpaperInfo wallpaperInfo;
  private PagerSlidingTabStrip tabStrip;
  private ViewPager viewPager;

  private String serverPackageName;
  private String serverPackageInfo;

  public Object lock = new Object();

  private String appName;

  //主题Fragment
  private HomeFragment homeFragment;
  private int currentTab = 0;

  /**
   * 主题使用 Handler
   */
  private Handler handler = new ThemeHandler(this);

  /**
   * THeme Service
   */

  public ThemeService themeService = null;

  /*
	 * HomeSettings
	 */
  private boolean fromLauncher = false;
  /**
   * From the "onlauncher" extra. When true, applyTheme does not start the launcher itself and
   * relies on setResult(5) instead.
   */
  private boolean onLauncher = false;
  private String homePackageName;


  private ServiceConnection serviceConnection = new ThemeServiceConnection(this);


  /**
   * Post-increment: with pageCounter at 0 this returns 0 and leaves the counter at 1.
   */
  public static int nextPageIndex(ThemeHomeActivity activity) {
    return activity.pageCounter++;
  }

  public static Handler getHandler(ThemeHomeActivity activity) {
    return activity.handler;
  }

  /**
   * Stores the value on the given activity and returns that same value.
   */
  public static String setServerPackageName(ThemeHomeActivity activity, String value) {
    activity.serverPackageName = value;
    return value;
  }

  public static String getServerPackageName(ThemeHomeActivity activity) {
    return activity.serverPackageName;
  }

  public static String setServerPackageInfo(ThemeHomeActivity activity, String value) {
    activity.serverPackageInfo = value;
    return value;
  }

  public static HomeFragment getHomeFragment(ThemeHomeActivity activity) {
    return activity.homeFragment;
  }

  public static int getPageCounter(ThemeHomeActivity activity) {
    return activity.pageCounter;
  }

  public static String getServerPackageInfo(ThemeHomeActivity activity) {
    return activity.serverPackageInfo;
  }

  public static boolean isDebugEnabled() {
    return debugEnabled;
  }

  public static String homePackageOf(ThemeHomeActivity activity) {
    return activity.homePackageName;
  }

  public static String setHomePackageName(ThemeHomeActivity activity, String packageName) {
    activity.homePackageName = packageName;
    return packageName;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    StatConfig.setAppKey("YOUR_APP_KEY");
    StatConfig.setPackageName(getPackageName());

    AppInitializer.init(this);


    firstResume = true;
    setContentView(R.layout.main_activity);
    final Intent intent = getIntent();
    // The literal is the receiver, so a missing "from" extra (null) just leaves fromLauncher
    // false.
    if ("launcher".equals(intent.getStringExtra("from"))) {
      fromLauncher = true;
    }
    onLauncher = intent.getBooleanExtra("onlauncher", false);
    homePackageName = intent.getStringExtra("home");

    appName = getString(R.string.app_name);
    initialTab = intent.getIntExtra("currenttab", 0);
    LogUtils.d(DEBUG_TAGS, "mHomePkgName:" + homePackageName);
    // A null or empty extra triggers the server lookup; a supplied package is persisted at once
    // instead.
    if (TextUtils.isEmpty(homePackageName)) {
      requestHomePackageInfo(ServerConfig.HOME_PACKAGE_URL + UrlParams.build(this));
    } else {
        HomePackageStore.save(getApplicationContext(), homePackageName);
    }

    tabTitles = new String[]{
            getString(R.string.beautify),
            getString(R.string.themes),
            getString(R.string.icons)};
    internalTabTitles = new String[]{
            getString(R.string.app_name)};

    initViews();
    // The server request above is asynchronous, so homePackageName may still be empty here;
    // bindHomeService then falls back to probing installed packages.
    bindHomeService();
    handler.sendEmptyMessage(3);
    loadWallpaperInfo();
    // Runs on every creation. Only the first run with no saved code, or a run after the version
    // code grew, changes anything.
    handleVersionChange(getApplicationContext());

  }

  private void requestHomePackageInfo(String url) {
    LogUtils.d(DEBUG_TAGS, "request pkg url:" + url);
    JsonObjectRequest jor = new JsonObjectRequest(url
            , null, new HomePackageListener(this),
            new HomePackageErrorListener(this));
    jor.setTag("obj");
    // With Volley's DefaultRetryPolicy the timeout grows by itself times the multiplier on each
    // retry: 3500, 7000, 14000, then 28000 ms, giving up to four attempts in total.
    jor.setRetryPolicy(new DefaultRetryPolicy(3500, 3, 1.0f));
    // Marked before the request is queued, so the store already records it while the network call
    // is pending.
    HomePackageStore.markRequested();
    ThemeApp.getRequestQueue().add(jor);
  }

  public String getHomePackageName() {
    return this.homePackageName;
  }

  public void bindHomeService() {
    LogUtils.d(DEBUG_TAGS, "bindHomeService pkg:" + homePackageName);
    // Only fills the name when it is still empty. The first name listed is checked first, so if
    // both packages are installed that one wins, and the choice is persisted.
    if (TextUtils.isEmpty(homePackageName)) {
      if (LauncherUtils.isPackageInstalled(this, "app.cobo.launcher.pro")) {
        LogUtils.d(DEBUG_TAGS, "pro installed");
        homePackageName = "app.cobo.launcher.pro";
        HomePackageStore.save(getApplicationContext(), homePackageName);
      } else if (LauncherUtils.isPackageInstalled(this, "app.cobo.launcher")) {
        homePackageName = "app.cobo.launcher";
        HomePackageStore.save(getApplicationContext(), homePackageName);
      }
    }

    LogUtils.d(DEBUG_TAGS, "check " + "mHomePkgName:" + homePackageName);
    if (!TextUtils.isEmpty(homePackageName)) {
      Intent it = new Intent("app.cobo.launcher.remote_service");
      it.setPackage(homePackageName);
      bindService(it, serviceConnection, BIND_AUTO_CREATE);
    } else {
      // No known package: bind to whichever package resolveService picks for the action. If none
      // resolves, nothing is bound and themeService stays null.
      Intent it = new Intent("app.cobo.launcher.remote_service");
      ResolveInfo ri = getPackageManager().resolveService(it, 0);
      if (ri != null) {
        bindService(it.setPackage(ri.serviceInfo.packageName), serviceConnection, BIND_AUTO_CREATE);
      }
    }
  }

  private void loadWallpaperInfo() {
    wallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
  }

  private void initViews() {
    viewPager = findViewById(R.id.view_pager);
    tabStrip = findViewById(R.id.tabs);

    tabStrip.setIndicatorDimensions(DisplayUtils.dpToPx(20.0f), DisplayUtils.dpToPx(20.0f), DisplayUtils.dpToPx(3.0f));
    tabStrip.setTextSize(DisplayUtils.spToPx(14.0f));
    tabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);
    // The "internal" resource string chooses the tab set: "true" gives a single non-expanding tab
    // with a transparent indicator, and "false" gives the three named tabs with a white indicator.
    String isInternal = getResources().getString(R.string.internal);
    if (isInternal != null && isInternal.equals("true")) {
      viewPager.setAdapter(new ThemePagerAdapter(getSupportFragmentManager(), internalTabTitles));
      tabStrip.setTextSize(DisplayUtils.spToPx(16.0f));
      tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
      tabStrip.setShouldExpand(false);
    } else if (isInternal.equals("false")) {
      viewPager.setAdapter(new ThemePagerAdapter(getSupportFragmentManager(), tabTitles));
      tabStrip.setIndicatorColor(getResources().getColor(R.color.white));
      tabStrip.setShouldExpand(true);
    }
    // A limit of 3 keeps every page of a three-tab adapter alive, so switching tabs never
    // recreates the fragments.
    viewPager.setOffscreenPageLimit(3);


    currentTab = initialTab;
    // The strip is hidden only for a single page when not internal; the internal single-tab layout
    // keeps its strip visible.
    if ((viewPager.getAdapter().getCount() <= 1) && (isInternal.equals("false"))) {
      tabStrip.setVisibility(View.GONE);
    } else {
      tabStrip.setViewPager(viewPager);
      // Clamps the requested tab into range: with 3 pages, 5 becomes min(2, 5) = 2 and -1 becomes
      // max(0, -1) = 0.
      int index = Math.min(viewPager.getAdapter().getCount() - 1,
              Math.max(0, currentTab));
      LogUtils.d(DEBUG_TAGS, "current:" + index);
      viewPager.setCurrentItem(index);
    }
    tabStrip.setOnPageChangeListener(new TabPageChangeListener(this));
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      // unbindService throws IllegalArgumentException when nothing was bound, which happens when
      // no launcher package was found; the catch absorbs it.
      unbindService(serviceConnection);
    } catch (Exception e) {

    }
  }

  private boolean firstResume = true;

  @Override
  protected void onResume() {
    super.onResume();
    if (debugEnabled) {
      Log.d(DEBUG_TAGS, "onResume");
    }
    // The first resume is skipped because the bind started in onCreate may not have connected yet.
    // Later resumes with no service still send message 2.
    if (!firstResume && null == themeService) {
      handler.sendEmptyMessage(2);
    }
    firstResume = false;
    // Registered on every resume and unregistered in onPause, so the manager only holds this
    // activity while it is in the foreground.
    ThemeNotificationManager.getInstance(getApplicationContext()).register(this);
    ThemeNotificationManager.getInstance(getApplicationContext()).refresh();
    sendTabNotification();
  }

  private void sendTabNotification() {
    // Only tabs 1 and 2 send a notification; 0 and any other index send nothing.
    if (initialTab != 0) {
      if (initialTab == 1) {
        ThemeNotificationManager.getInstance(getApplicationContext()).notifyThemesTab();
        LogUtils.i(DEBUG_TAGS, "--------------sendTabNotificationToThemes");
      } else if (initialTab == 2) {
        ThemeNotificationManager.getInstance(getApplicationContext()).notifyIconsTab();
        LogUtils.i(DEBUG_TAGS, "--------------sendTabNotificationToIcons");
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results for request code 111 are handled. A null wallpaper (no live wallpaper) leaves
    // the activity as it is.
    if (requestCode == 111) {
      WallpaperInfo wi = WallpaperManager.getInstance(this).getWallpaperInfo();
      if (wi != null) {
        // Reacts only when a live wallpaper is set and its component differs from the one captured
        // in onCreate, or none was captured then. It applies this theme's package.
        if (wallpaperInfo == null || !wallpaperInfo.getComponent().equals(wi.getComponent())) {
          LauncherUtils.startLauncher(this, homePackageName);
          try {
            if (themeService != null) {
              themeService.applyTheme(getPackageName());
            }
          } catch (RemoteException e) {
            if (debugEnabled) {
              e.printStackTrace();
            }
          }
          // The activity finishes only after the wallpaper changed; an unchanged live wallpaper
          // keeps it open.
          finish();
        }
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Broadcast on every pause, carrying this package name under "pkg".
    Intent intent = new Intent("app.cobo.launcher.theme.apk_action.OPENED");
    intent.putExtra("pkg", getPackageName());
    sendBroadcast(intent);
    ThemeNotificationManager.getInstance(getApplicationContext()).unregister(this);
  }


  public void openHomeLauncher() {
    LogUtils.d(DEBUG_TAGS, "mHomePkg:" + homePackageName);
    LauncherUtils.prepareLauncher(this);
    LauncherUtils.openLauncher(this, appName, homePackageName);
  }

  private String themePackageName;

  /**
   * Works from the bound service. If this package is already the current theme, it reloads only
   * when no top launcher is found, shows a toast, and either starts the launcher or sets result 5.
   * Otherwise it starts the launcher unless onLauncher is set, applies the theme and always sets
   * result 5. Both branches finish the activity.
   */
  public void applyTheme() {
    try {
      themePackageName = getPackageName();
      ComponentName top = LauncherUtils.getTopLauncher(this);
      if (themeService != null) {
        if (themeService.getCurrentTheme().equals(themePackageName)) {
          if (top == null) {
            themeService.reloadTheme();
          }
          Toast.makeText(getApplicationContext(), R.string.theme_is_using, Toast.LENGTH_SHORT).show();

          if (!onLauncher) {
            LauncherUtils.startLauncher(this, homePackageName);
          } else {
            setResult(5);
          }
          finish();
        } else {
          if (!onLauncher) {
            LauncherUtils.startLauncher(this, homePackageName);
          }
          themeService.applyTheme(themePackageName);
          setResult(5);
          finish();
        }
      } else {
        // Without a service, the user is sent to open a launcher instead. onThemeApplied below
        // still runs for this path, but a RemoteException skips it.
        openHomeLauncher();
        ThemeNotificationManager.getInstance(getApplicationContext()).onLauncherMissing();
      }
      ThemeNotificationManager.getInstance(getApplicationContext()).onThemeApplied();
    } catch (RemoteException e) {
      if (debugEnabled) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds one page per title, so the titles array alone decides the page count.
   */
  class ThemePagerAdapter extends FragmentPagerAdapter {
    private final String[] tabTitles;

    public ThemePagerAdapter(FragmentManager fm, String[] titles) {
      super(fm);
      tabTitles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
      return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
      return tabTitles[position];
    }

    @Override
    public Fragment getItem(final int position) {
      // Position 0 also stores its fragment in homeFragment, which getHomeFragment hands to helper
      // classes.
      if (position == 0) {
        homeFragment = new HomeFragment();
        return homeFragment;
      }
      // Positions 1 and 2 build list fragments with arguments 101 and 102; any other position
      // falls back to 101.
      if (1 == position) {
        return ThemeListFragment.newInstance(101);
      }
      if (2 == position) {
        return ThemeListFragment.newInstance(102);
      }
      return ThemeListFragment.newInstance(101);
    }

    @Override
    public int getCount() {
      return tabTitles.length;
    }
  }

  /**
   * Read and post-incremented only through nextPageIndex and getPageCounter.
   */
  private int pageCounter = 0;

  /** 版本更新 **/
  private static final String MAIN_PREFS_FILENAMES = "main_prefs";
  private static final String VERSION_CODE = "versioncode";


  /**
   * 检查版本是否更新
   * @param context
   * @return 是否新用户
   */
  public static boolean handleVersionChange(Context context) {
    int old = getSavedVersionCode(context);
    if (old == 0) {
      saveVersionCode(context, PackageUtils.getVersionCode(context, context
              .getPackageName()));
      EventReporter.report(context,"new_user");

      return true;
    } else {
      int current = PackageUtils.getVersionCode(context, context
              .getPackageName());
      if (current > old) {
        /**版本更新打点**/
        saveVersionCode(context, current);
        EventReporter.report(context,"up_user");
      }
      return false;
    }
  }

  /**
   * Static synchronized, so this and getSavedVersionCode share the class lock. apply updates the
   * in-memory preferences at once and writes to disk in the background.
   */
  public static synchronized void saveVersionCode(Context context,
                                                  int version) {
    SharedPreferences settings = context
            .getSharedPreferences(
                    MAIN_PREFS_FILENAMES, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(VERSION_CODE, version);
    editor.apply();
  }

  public static synchronized int getSavedVersionCode(Context context) {
    SharedPreferences settings = context.getSharedPreferences(MAIN_PREFS_FILENAMES, Context.MODE_PRIVATE);
    // Defaults to 0 when nothing has been saved, which handleVersionChange treats as a first run.
    return settings.getInt(VERSION_CODE, 0);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }
}
