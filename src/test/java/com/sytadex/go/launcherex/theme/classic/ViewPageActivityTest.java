/*
 * Drives ViewPageActivity under Robolectric through its user flows: the timed loading texts, the
 * welcome page, the preview pager, applying or downloading the launcher, free wallpapers, the back
 * and exit path, and a promo answered by a local config server. Each test starts the activity with
 * start(), then moves the paused main looper with idle(). Where work finishes on other threads or
 * on the wall clock, the tests alternate real sleeps with idle(0). Started activities, broadcasts,
 * notifications, dialogs and toasts are read back from Robolectric's shadows of the shared
 * application, and clearProxy removes any proxy properties after every test.
 */
package com.sytadex.go.launcherex.theme.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.m15.demo.wpalbum.activity.MainActivity;

import com.vivid.launcher.theme.rugby.R;

import configserver.ConfigServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The theme app, run from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class ViewPageActivityTest {
    /**
     * The one application every test uses; its shadow queues started activities and keeps sent
     * broadcasts, so helpers such as nextStarted and shortcuts read what earlier steps of the same
     * test produced.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this after every test, failing ones too, so a proxy pointed at the config server
     * cannot reach later tests in the same JVM.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static ViewPageActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible; tasks
        // it posts with delays stay queued until idle moves the looper clock.
        return Robolectric.buildActivity(ViewPageActivity.class).setup().get();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due by then; idle(0)
        // runs only what is already due, which the tests use after a real sleep to pick up work
        // that other threads posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void install(String pkg) {
        // Registers a bare package so package-manager lookups for pkg succeed, which decides
        // whether the launcher or the store app counts as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    private Intent nextStarted() {
        // Pops the oldest started-activity intent not yet read, or null when none is left; every
        // call consumes one, so the order of reads within a test matters.
        return shadowOf(mApp).getNextStartedActivity();
    }

    /** The next started activity's class, past the full-screen ads the flows show on the way. */
    private String nextStartedClass() {
        // Skips intents whose class name contains FacebookNativeInterstitialAd; a null intent or
        // one without a component ends the loop and gives null.
        Intent intent;
        do {
            intent = nextStarted();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().contains("FacebookNativeInterstitialAd"));
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Draws the loading animation once (the host draws nothing itself) and gives the text drawn. */
    private static String drawLoading(LockerLoadingView loading) {
        // A fresh canvas per call, so the shadow's text history holds only the text of this one
        // draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        loading.getChildAt(0).draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // The last text drawn is the one on screen; with no text drawn the result is null, which
        // the callers' assertEquals then reports as a mismatch.
        int count = shadow.getTextHistoryCount();
        return count == 0 ? null : shadow.getDrawnTextEvent(count - 1).text;
    }

    private static LockerLoadingView loadingView(ViewPageActivity a) {
        // Looks only at the decor view's direct children, so the loading view is found while it
        // sits on top of the window and null once it has been removed.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof LockerLoadingView) {
                return (LockerLoadingView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks, then waits while an ad loads (the ad stand-in answers from its own thread). */
    private static void click(ViewPageActivity a, int id) {
        click(a, a.findViewById(id));
    }

    private static void click(ViewPageActivity a, View view) {
        // While the progress view stays visible this polls at most 100 times, each a 20 ms real
        // sleep plus idle(0), about 2 s of wall time in all; the final idle(100) runs the steps
        // queued after the ad has answered.
        view.performClick();
        // The layout must contain R.id.ad_loading_progress, because progress is read in the loop
        // without a null check.
        View progress = a.findViewById(R.id.ad_loading_progress);
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            sleep(20);
            idle(0);
        }
        idle(100);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting a wait end early unnoticed.
            throw new AssertionError(e);
        }
    }

    private static List<Notification> notifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications posted so far, read back to check their count, title and content
        // intent.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void startShowsLoadingTextsThenWelcomeThenMain() {
        ViewPageActivity a = start();
        LockerLoadingView loading = loadingView(a);
        assertNotNull(loading);
        // the animation runs on the wall clock, the texts on the app's posted delays
        drawLoading(loading);
        // The real 60 ms sleep lets the wall-clock animation advance between the two draws before
        // the looper clock moves at all.
        sleep(60);
        drawLoading(loading);
        // Each 3000 ms of looper time brings the next posted text: decompressing at 3 s,
        // optimizing at 6 s, done at 9 s.
        idle(3000);
        assertEquals(a.getString(R.string.ad_loading_decompressing_text), drawLoading(loading));
        idle(3000);
        assertEquals(a.getString(R.string.ad_loading_optimizing_text), drawLoading(loading));
        idle(3000);
        assertEquals(a.getString(R.string.ad_loading_done_text), drawLoading(loading));
        // Removal waits on the wall-clock animation, so the test keeps drawing and running due
        // tasks in 50 ms real steps, at most 100 times or about 5 s, until the view has no parent.
        for (int i = 0; i < 100 && loading.getParent() != null; i++) {
            sleep(50);
            drawLoading(loading);
            idle(0);
        }
        assertNull(loadingView(a));

        // the welcome page: the preset ad (no ad loads here) and the first three previews
        assertEquals(ViewPageActivity.PAGE_STATE_WELCOME, a.mPageState);
        View welcome = a.findViewById(R.id.welcome);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals(a.getString(R.string.preset_facebook_ad_title),
                ((TextView) welcome.findViewById(R.id.nativeAdTitle)).getText().toString());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.welcome_preview)).getChildCount());

        click(a, R.id.welcome_click_to_begin);
        // Read with plain nextStarted, so the interstitial must be the very first activity the
        // click starts.
        assertEquals(FacebookNativeInterstitialAd1.class.getName(), nextStarted().getComponent().getClassName());
        // Only after 500 ms of looper time must the state be main, with the welcome page invisible
        // rather than gone.
        idle(500);
        assertEquals(ViewPageActivity.PAGE_STATE_MAIN, a.mPageState);
        assertEquals(View.INVISIBLE, welcome.getVisibility());
    }

    @Test
    public void loadingViewInflatedFromALayoutAddsItsViewsOnce() {
        // inflation runs the attribute constructor, then onFinishInflate
        LockerLoadingView loading = new LockerLoadingView(mApp, Robolectric.buildAttributeSet().build());
        // Calling onFinishInflate by hand after the attribute constructor does what the inflater
        // does; exactly 5 children shows the views are added once, not once in each of the two
        // steps.
        loading.onFinishInflate();
        assertEquals(5, loading.getChildCount());
    }

    private static MotionEvent event(long down, long offset, int action, float x) {
        // A touch at (x, 100) whose event time is down plus offset, so all events of one gesture
        // share a single down time as a real one does.
        return MotionEvent.obtain(down, down + offset, action, x, 100, 0);
    }

    private static int currentDot(ViewGroup dots) {
        // The current page is the one disabled dot; a second disabled dot fails the assertion, and
        // -1 means none is disabled.
        int current = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (!dots.getChildAt(i).isEnabled()) {
                assertEquals(-1, current);
                current = i;
            }
        }
        return current;
    }

    @Test
    public void previewPagesAdvanceSwipeAndLastPageLeadsToMoreThemes() throws Exception {
        ViewPageActivity a = start();
        // The pager is the first child of preview_container.
        ScrollLayout pager = (ScrollLayout) ((ViewGroup) a.findViewById(R.id.preview_container)).getChildAt(0);
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.llayout);
        // three pages from themecfg.xml plus screen_preview_4, a dot each; the disabled dot is current
        assertEquals(4, pager.getChildCount());
        assertEquals(4, dots.getChildCount());
        assertEquals(0, currentDot(dots));

        // auto-advance: the next page every 1.5 s
        Thread.sleep(1700);
        idle(100);
        int current = currentDot(dots);
        assertTrue(current >= 1);

        // a quick swipe to the left moves on one page (and stops the auto-advance)
        long down = SystemClock.uptimeMillis();
        // Down at x 300, moves to 250, 150 and 50 in 20 ms steps, up at 50 after 80 ms: a
        // 250-pixel drag to the left that must move the pager exactly one page.
        pager.dispatchTouchEvent(event(down, 0, MotionEvent.ACTION_DOWN, 300));
        float[] xs = { 250, 150, 50 };
        for (int i = 0; i < xs.length; i++) {
            pager.dispatchTouchEvent(event(down, 20 * (i + 1), MotionEvent.ACTION_MOVE, xs[i]));
        }
        pager.dispatchTouchEvent(event(down, 80, MotionEvent.ACTION_UP, 50));
        assertEquals(current + 1, currentDot(dots));

        // a tap on the last page: the ad, then more themes in the store
        nextStarted();
        // Page index 3 is the fourth and last page; its first child takes the tap.
        click(a, ((ViewGroup) pager.getChildAt(3)).getChildAt(0));
        Intent intent = nextStarted();
        // Intents without data, such as the interstitial, are skipped until the store search
        // intent.
        while (intent.getData() == null) {
            intent = nextStarted();
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/search?q="));
    }

    @Test
    public void applyWithLauncherNotifiesAppliesAndRecommends() {
        // With this package installed the button applies the theme; the next test shows that
        // without it the button reads as a download and leads to the store.
        install("com.vivid.launcher");
        ViewPageActivity a = start();
        // 10 s of looper time runs past the three 3 s loading steps before the button is used.
        idle(10000);
        click(a, R.id.viewpage_set_active);

        // the notification opens RateActivity
        List<Notification> notes = notifications(a);
        assertEquals(1, notes.size());
        // The saved intent is the one the notification's PendingIntent would start.
        Intent rate = shadowOf(notes.get(0).contentIntent).getSavedIntent();
        assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
        // the launcher is asked to apply this theme
        boolean applied = false;
        // One matching broadcast is enough: sent to the launcher package and carrying this app's
        // package name as pkgname.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            applied |= "com.vivid.launcher".equals(sent.getPackage())
                    && a.getPackageName().equals(sent.getStringExtra("pkgname"));
        }
        assertTrue(applied);
        // the success dialog, then RecommendedForYouActivity
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After 1.5 s of looper time the dialog must be gone and the next activity, past any
        // interstitial, must be RecommendedForYouActivity.
        idle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RecommendedForYouActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void applyWithoutLauncherOpensItsStorePage() {
        ViewPageActivity a = start();
        idle(10000);
        Button apply = (Button) a.findViewById(R.id.viewpage_set_active);
        assertEquals(a.getString(R.string.download_launcher_text), apply.getText().toString());
        click(a, R.id.viewpage_set_active);
        // Without the launcher no notification is posted.
        assertTrue(notifications(a).isEmpty());
        Intent intent = nextStarted();
        while (intent.getData() == null) {
            intent = nextStarted();
        }
        // no store app here: the browser
        assertNull(intent.getPackage());
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.vivid.launcher"));
    }

    @Test
    public void downloadOpensStoreAndToastsWhileDownloading() {
        // With the store package installed, the intent names that package and uses a market URI,
        // unlike the https link of the test before.
        install("com.android.vending");
        ViewPageActivity a = start();
        idle(10000);
        // Drains every intent started so far, so the next read belongs to the download click.
        while (nextStarted() != null) {
        }
        click(a, R.id.download);
        Intent intent = nextStarted();
        assertEquals("com.android.vending", intent.getPackage());
        assertTrue(intent.getDataString().startsWith("market://details?id=com.vivid.launcher"));

        // Reporting GoDownloadService as running makes the second click count as a download in
        // progress: no activity starts, only the toast shows.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(a, GoDownloadService.class);
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(new ArrayList<>(Collections.singletonList(running)));
        click(a, R.id.download);
        assertNull(nextStarted());
        assertEquals("Being downloaded, please view the notification bar", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and cannot load at
     * sdk 35 (robolectric issue 11520); this one keeps the bitmap the app sets.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static so the test can read it after the activity has set it; nothing resets it between
         * tests, so it is read only right after a wallpaper has been set.
         */
        static Bitmap sBitmap;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean allowBackup, int which) {
            sBitmap = bitmap;
            // WallpaperManager.setBitmap returns the new wallpaper's id, and 1 is simply a nonzero
            // one; nothing is kept apart from sBitmap.
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void freeWallpapersOpensAlbumThatSetsTheTappedWallpaper() {
        ViewPageActivity a = start();
        idle(10000);
        click(a, R.id.viewpage_free_wallpapers);
        Intent intent = nextStarted();
        // Skips the interstitial and any other intent until the one for MainActivity, then builds
        // the album from that very intent so its extras reach it.
        while (intent.getComponent() == null || !MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = nextStarted();
        }
        MainActivity album = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The grid is the first child of the album's content view.
        GridView grid = (GridView) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, grid.getAdapter().getCount());
        // Taps position 1, the second of the two images, whose bitmap must arrive at the shadow 90
        // pixels wide.
        grid.performItemClick(null, 1, 1);
        assertEquals(90, WallpaperShadow.sBitmap.getWidth());
        assertEquals(album.getString(R.string.wallpaper_set_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backSlidesWelcomeBackThenExitDialogCountsDownAndFinishes() {
        ViewPageActivity a = start();
        idle(10000);
        click(a, R.id.welcome_click_to_begin);
        idle(500);
        assertEquals(ViewPageActivity.PAGE_STATE_MAIN, a.mPageState);

        // The first back from the main state shows the welcome page at once, and after 500 ms of
        // looper time the state must be PAGE_STATE_EXIT_TO_WELCOME.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.welcome).getVisibility());
        idle(500);
        assertEquals(ViewPageActivity.PAGE_STATE_EXIT_TO_WELCOME, a.mPageState);

        // A second back, now on the welcome page, shows the exit dialog.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.exit_dialog_container).getVisibility());
        Button noThanks = (Button) a.findViewById(R.id.exit_no_thanks_btn);
        // Runs what is already posted before the heights of the box and its container are
        // compared.
        idle(0);
        // a box over the dimmed welcome page, not a full-screen page
        View box = (View) noThanks.getParent();
        assertTrue(box.getHeight() < a.findViewById(R.id.exit_dialog_container).getHeight());
        // The countdown starts at 10 and drops by one for every 1000 ms of looper time.
        noThanks.performClick();
        idle(0);
        assertEquals("Waiting... (10)", noThanks.getText().toString());
        idle(1000);
        assertEquals("Waiting... (9)", noThanks.getText().toString());
        // the exit ad (none here) is done: the activity finishes
        click(a, noThanks);
        assertTrue(a.isFinishing());
    }

    private int shortcuts() {
        int count = 0;
        // Counts INSTALL_SHORTCUT broadcasts and checks that each is named COLORJUMP_NAME; the
        // count covers every broadcast since the test began, so it never drops.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                assertEquals(ViewPageActivity.COLORJUMP_NAME, sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                count++;
            }
        }
        return count;
    }

    @Test
    public void colorJumpPromoAsksConfigServerActsOnceInTwoDays() throws Exception {
        // The server's real port comes from getPort and is set as the HTTP proxy, so the app's
        // HTTP requests reach it; the finally block stops the server even when an assertion fails.
        ConfigServer server = ConfigServer.start(0);
        try {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            ViewPageActivity a = start();
            // 28 s of looper time runs the delayed promo check; its answer comes from another
            // thread, so the loop then waits up to 5 s of real time, 50 rounds of 100 ms, for the
            // notification.
            idle(28000);
            for (int i = 0; i < 50 && notifications(a).isEmpty(); i++) {
                Thread.sleep(100);
                idle(0);
            }
            // both switches of the answer are on: the notification and the desk shortcut
            List<Notification> notes = notifications(a);
            assertEquals(1, notes.size());
            assertEquals(ViewPageActivity.COLORJUMP_NAME,
                    notes.get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals(1, shortcuts());

            // a second start within two days: the saved check time holds it back
            start();
            idle(28000);
            Thread.sleep(1500);
            idle(0);
            assertEquals(1, shortcuts());
        } finally {
            server.stop();
        }
    }
}
