/*
 * Robolectric tests that drive ThemeHomeActivity against a local HTTP server, which is started
 * before each test on the port of ServerConfig.SERVER and stopped after it. installLauncher fakes
 * an installed default launcher whose bound service is a LauncherThemeService. await lets Volley
 * responses arrive by polling while it idles the main looper. The checks read Robolectric shadows:
 * logged EventReporter events, posted notifications and started activities.
 */
package app.theme.charming.woman.beforerainstorm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Parcel;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import app.theme.R;

import com.sun.net.httpserver.HttpServer;

import common.*;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import launcher.LauncherThemeService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import server.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeHomeActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    server = ThemeServer.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  static final String LAUNCHER = "app.cobo.launcher";
  static final ComponentName HOME = new ComponentName(LAUNCHER, "Home");

  /** The launcher stand-in: installed, default home, theme service served. */
  LauncherThemeService installLauncher(LauncherThemeService service) {
    // The filter carries CATEGORY_DEFAULT because resolveActivity with MATCH_DEFAULT_ONLY, as
    // getTopLauncher asks, matches only default activities. The bind mapping answers the
    // launcher's remote_service intent with the given binder.
    IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
    home.addCategory(Intent.CATEGORY_HOME);
    home.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(HOME);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(HOME, home);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("app.cobo.launcher.remote_service").setPackage(LAUNCHER), HOME, service);
    return service;
  }

  static ActivityController<ThemeHomeActivity> launch(Intent intent) {
    return Robolectric.buildActivity(ThemeHomeActivity.class, intent).setup();
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Polls at most 60 rounds of 50 ms, about 3 s, idling the main looper each round so that
    // Volley's main-thread callbacks run. On a timeout it returns quietly and leaves the assertion
    // to fail.
    for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
  }

  private static ThemeHomeActivity start(int tab) {
    return launch(new Intent().putExtra("currenttab", tab)).get();
  }

  private static boolean reported(String event) {
    // EventReporter logs the app key, the package name and the event separated by spaces, so
    // matching the suffix finds the event whatever the first two are.
    return ShadowLog.getLogsForTag("EventReporter").stream().anyMatch(log -> log.msg.endsWith(" " + event));
  }

  private Notification notice(int id) {
    return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
  }

  private Intent started() {
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void theIntentsTabIsClamped() {
    // A requested tab of 5 ends on the last page, 2, and -1 ends on the first, 0.
    assertEquals(2, ((ViewPager) start(5).findViewById(R.id.view_pager)).getCurrentItem());
    assertEquals(0, ((ViewPager) start(-1).findViewById(R.id.view_pager)).getCurrentItem());
  }

  @Test
  public void tappingOrSwipingShowsThePageAndMarksItsTitle() {
    ThemeHomeActivity activity = start(0);
    ViewGroup tabs = activity.findViewById(R.id.tabs);
    ViewPager pager = activity.findViewById(R.id.view_pager);
    // Clicking a tab moves the pager, and setting the pager directly must also flip the tab
    // selection and report tab_2.
    tabs.getChildAt(1).performClick();
    assertEquals(1, pager.getCurrentItem());
    pager.setCurrentItem(2);
    assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(1).isSelected());
    assertTrue(reported("tab_2"));
  }

  @Test
  public void previewMovesOnToItsNextPicture() {
    ViewAnimator preview = start(0).findViewById(R.id.preview);
    // The first 3 s lets the delayed preview message fire once; after the next 3 s the other of
    // the two pictures must show.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    int shown = preview.getDisplayedChild();
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    assertEquals(1 - shown, preview.getDisplayedChild());
  }

  @Test
  public void listsShowTheServersItemsOfTheirTypeAndOpenTheirStorePage() throws Exception {
    // The second type has no entry on the server, so the server's default empty item list comes
    // back for it.
    ListFragment themes = ThemeListFragment.newInstance(101), unknown = ThemeListFragment.newInstance(103);
    start(0).getSupportFragmentManager().beginTransaction().add(themes, "1").add(unknown, "3").commit();
    await(() -> themes.getListAdapter() != null && unknown.getListAdapter() != null);
    assertTrue(unknown.getListAdapter().isEmpty());
    // Position 0 of the themes list must open the store page of the first item the server lists.
    themes.getListView().performItemClick(null, 0, 0);
    assertEquals("market://details?id=app.theme.neon.night", started().getDataString());
  }

  @Test
  public void serversLauncherIsTakenSavedAndBoundOrTheSavedOneWhenItIsDown() throws Exception {
    installLauncher(new LauncherThemeService());
    shadowOf(app.getPackageManager()).removePackage(LAUNCHER);
    ThemeHomeActivity activity = start(0);
    // The server's answer names the launcher, which must then be saved and bound.
    await(() -> activity.themeService != null);
    assertEquals(LAUNCHER, HomePackageStore.get(app));
    // With the server down the request fails, so HomePackageErrorListener supplies the package
    // saved here.
    server.stop(0);
    HomePackageStore.save(app, "app.saved");
    ThemeHomeActivity offline = start(0);
    await(() -> ThemeHomeActivity.homePackageOf(offline) != null);
    assertEquals("app.saved", ThemeHomeActivity.homePackageOf(offline));
  }

  @Test
  public void missingOrDroppedServiceIsBoundAgain() throws Exception {
    ActivityController<ThemeHomeActivity> controller = launch(new Intent());
    // The launcher is installed only after the first start, and a pause and resume must then bind
    // it.
    await(() -> ThemeHomeActivity.homePackageOf(controller.get()) != null);
    installLauncher(new LauncherThemeService());
    controller.pause().resume();
    ShadowLooper.idleMainLooper();
    assertNotNull(controller.get().themeService);
    // A simulated drop clears themeService at once, and idling runs the handler's rebind message.
    shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
    assertNull(controller.get().themeService);
    ShadowLooper.idleMainLooper();
    assertNotNull(controller.get().themeService);
  }

  @Test
  public void applyAppliesThisThemeStartsTheLauncherAndFinishes() {
    LauncherThemeService service = installLauncher(new LauncherThemeService());
    ThemeHomeActivity activity = start(1);
    activity.findViewById(R.id.apply).performClick();
    assertEquals(app.getPackageName(), service.getCurrentTheme());
    assertEquals(LAUNCHER, started().getPackage());
    assertEquals(5, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
    assertNull(notice(1));
  }

  @Test
  public void newLiveWallpaperStartsTheLauncherAppliesTheThemeAndFinishes() {
    LauncherThemeService service = installLauncher(new LauncherThemeService());
    ThemeHomeActivity activity = start(0);
    activity.findViewById(R.id.live_wallpaper).performClick();
    // Setting the shadow's static wallpaperInfo to one read from an empty Parcel makes a live
    // wallpaper appear active before the chooser's result comes back.
    ReflectionHelpers.setStaticField(ShadowWallpaperManager.class, "wallpaperInfo",
            WallpaperInfo.CREATOR.createFromParcel(Parcel.obtain()));
    // Delivers RESULT_OK (-1) for the very intent that the click started.
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1, null);
    assertEquals(app.getPackageName(), service.getCurrentTheme());
    assertEquals(LAUNCHER, started().getPackage());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void noticesFollowTheStartingTabAndTheMissingLauncher() throws Exception {
    start(1);
    // Starting on tab 1 must post notice 1 whose intent reopens tab 1.
    assertEquals(1, shadowOf(notice(1).contentIntent).getSavedIntent().getIntExtra("currenttab", 0));
    ActivityController<ThemeHomeActivity> icons = launch(new Intent().putExtra("currenttab", 2));
    icons.get().applyTheme();
    // Without an installed launcher, applying starts a download page, and notice 2 must carry the
    // same URI.
    assertEquals(started().getData(), shadowOf(notice(2).contentIntent).getSavedIntent().getData());
    // After a pause and resume, notice 2 must be gone and notice 1 must name the icons tab.
    icons.pause().resume();
    assertNull(notice(2));
    assertEquals("Icons", notice(1).extras.getString(Notification.EXTRA_TEXT));
  }

  @Test
  public void versionIsReportedForNewAndUpgradedUsers() {
    start(0);
    // The first start ever reports new_user, and a repeat start reports neither event. Storing
    // version code 1 makes the next start report up_user.
    assertTrue(reported("new_user"));
    ShadowLog.clear();
    start(0);
    assertFalse(reported("new_user") || reported("up_user"));
    ThemeHomeActivity.saveVersionCode(app, 1);
    start(0);
    assertTrue(reported("up_user"));
  }

  @Test
  public void pauseBroadcastsOpenedWithThisPackage() {
    launch(new Intent()).pause();
    // The first broadcast must be the OPENED action, carrying this app's package as pkg.
    Intent opened = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals("app.cobo.launcher.theme.apk_action.OPENED", opened.getAction());
    assertEquals(app.getPackageName(), opened.getStringExtra("pkg"));
  }

  /** The start (see README), no test. */
  public static class Start extends ThemeHomeActivityTest {
    @Test
    public void start() {
      installLauncher(new LauncherThemeService());
      // Reads the home, currenttab and onlauncher system properties so that a run can choose them.
      // It then prints the tab titles, the selected tab and the home package.
      ThemeHomeActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
              .putExtra("home", System.getProperty("home")).putExtra("currenttab", Integer.getInteger("currenttab", 0))
              .putExtra("onlauncher", Boolean.getBoolean("onlauncher"))).get();
      ViewPager pager = activity.findViewById(R.id.view_pager);
      for (int i = 0; i < pager.getAdapter().getCount(); i++) {
        System.out.println("tab: " + pager.getAdapter().getPageTitle(i));
      }
      System.out.println("selected tab: " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
      System.out.println("launcher: " + ThemeHomeActivity.homePackageOf(activity));
    }
  }
}
