/*
 * Runs the charge locker screen under Robolectric, driving it with sticky battery broadcasts,
 * screen on and off broadcasts, and synthetic touch gestures. It checks the texts, views and
 * statistics lines the screen produces. setUp starts each test in a fresh process state with the
 * singleton receivers and image manager cleared, and the config is then installed from a JSON
 * template. Ads come from a JSON file in a temporary folder, named by a system property that
 * tearDown clears. Helpers post a battery state, open the lock screen, read texts, drag or swipe
 * views and write PNG images. Since statistics are produced asynchronously, assertions on them
 * wait through await.
 */
package com.evrotia.commerce.chargelocker;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.commerce.chargelocker.component.bean.LockercfgBean;
import com.evrotia.commerce.chargelocker.component.manager.ConfigManager;
import com.evrotia.commerce.chargelocker.component.manager.ProductInfo;
import com.evrotia.commerce.chargelocker.component.service.ChargeLockerService;
import com.evrotia.commerce.chargelocker.component.web.ChargeWebActivity;
import com.evrotia.commerce.chargelocker.component.web.ProgressWebView;
import com.evrotia.commerce.chargelocker.image.manager.AsyncImageManager;
import com.evrotia.commerce.chargelocker.proxy.InterfaceProxy;
import com.evrotia.commerce.chargelocker.util.broadcast.BatteryBroadCast;
import com.evrotia.commerce.chargelocker.util.broadcast.ScreenBroadCast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.evrotia.commerce.chargelocker.LockerTests.await;
import static com.evrotia.commerce.chargelocker.LockerTests.newProcess;
import static com.evrotia.commerce.chargelocker.LockerTests.statistics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test idles the main looper, or waits through await, before asserting on anything a
 * broadcast or a click sets off.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeBatteryActivityTest {
    /** Locker on, close dialog on; ads all day with no limits, offline style 1 shown at half. */
    private static final String CONFIG = "{id:31,switch:true,ad_switch:%s,close_switch:%s,tip_box:false,"
            + "webview_switch:false,ad_showtimes:10,ad_starttime:57600000,ad_endtime:143999000,ad_splittime:0,"
            + "ad_firstcount:0,ad_showrate:50,ad_module_id:1201,ad_layout:1,ad_opportunity:0,logic_starttime:0}";

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private Application mApp;
    private ConfigManager mCm;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // The cached singletons are cleared, so each test builds new receivers and a new image
        // manager against this test's application.
        ReflectionHelpers.setStaticField(BatteryBroadCast.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScreenBroadCast.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AsyncImageManager.class, "sInstance", null);
        mApp = RuntimeEnvironment.getApplication();
        mCm = ConfigManager.getInstance(mApp);
        // Stores the current time as the last config time before any config is installed.
        mCm.setLastConfigTimeMillis(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        // Clearing the property means a later test starts with no ad file unless it writes one.
        System.clearProperty("stub.ad.file");
        InterfaceProxy.getInstance().unRegisterPassiveInterface(null, InterfaceProxy.TAG_1);
    }

    private void config(boolean ads, boolean closeDialog) throws Exception {
        // The two booleans fill ad_switch and close_switch in order. org.json accepts the
        // template's unquoted keys.
        mCm.upConfig(new LockercfgBean(new JSONObject(String.format(CONFIG, ads, closeDialog))));
    }

    /** Hands the ad stand-in an offline ad with real PNG images. */
    private void offlineAd() throws Exception {
        // The icon and banner are real PNG files passed as file URIs. The mapId 777 shows up again
        // in the click statistics that offlineAdShownClickedDraggedAndCached checks.
        JSONObject offline = new JSONObject().put("name", "Solar Clean").put("remdMsg", "Frees memory fast")
                .put("icon", png("icon.png", 96, 96, 0x2E7D32)).put("banner", png("banner.png", 600, 314, 0xF9A825))
                .put("mapId", 777).put("link", "http://ad.example/offer");
        adFile("offline", offline);
    }

    /** Hands the ad stand-ins the ad under the key ("offline" or "facebook") of their ad file. */
    private void adFile(String key, JSONObject ad) throws Exception {
        // TemporaryFolder.newFile fails if the name already exists, so a test can write its ad
        // file only once.
        File adFile = mTemp.newFile("ad.json");
        Files.write(adFile.toPath(), new JSONObject().put(key, ad).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.ad.file", adFile.getPath());
    }

    private void battery(int status, int level) {
        // A scale of 100 makes the level a percentage. Because the broadcast is sticky, receivers
        // registered later still see the last state.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Idling runs the receivers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<ChargeBatteryActivity> lockScreen() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready to query.
        return Robolectric.buildActivity(ChargeBatteryActivity.class,
                new Intent(mApp, ChargeBatteryActivity.class)).setup();
    }

    private static String text(ChargeBatteryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The selected stage of SpeedTabView. */
    private static String stage(ChargeBatteryActivity activity) {
        // Assumes the container's first child is the tab row and that its selected tab is a
        // TextView. Returns null when no tab is selected.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.animation_view1_container)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).isSelected()) {
                return ((TextView) tabs.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = 20;
        // A down, two moves and an up along the same row, 10 ms apart, so a drag handler sees real
        // horizontal travel before release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
        // Idling lets anything the gesture posted run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String png(String name, int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Every pixel gets the same colour, so the decoded bitmap is a solid block of the given
        // size.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = mTemp.newFile(name);
        ImageIO.write(image, "png", file);
        // Returned as a file URI string, the form the ad JSON uses for its image fields.
        return file.toURI().toString();
    }

    /** Plugging in opens the lock screen with level, time left and stage; unplugging stops it. */
    @Test
    public void chargingOpensLockScreenAndUnplugReportsDuration() throws Exception {
        config(false, true);
        // At 1.5 minutes per percent, 50% left gives 75 minutes, shown as 1h 15min. Later, 15%
        // left gives 22.5, shown as 22min.
        mCm.saveOnePercentTime(1.5f);
        shadowOf(mApp.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        ChargeLockerService.startService(mApp, ProductInfo.ProductType.GoLauncher, "gaid", 1L, 0, "buy", "9",
                1, "entry", false, false);
        // The service is built from the intent startService queued, so the locker runs the way the
        // app would start it.
        Robolectric.buildService(ChargeLockerService.class, shadowOf(mApp).getNextStartedService()).create()
                .startCommand(0, 1);
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 50);
        // Discharging must not open the lock screen. Only the switch to charging does.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        long plugged = System.currentTimeMillis();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 50);

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ChargeBatteryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ChargeBatteryActivity activity = Robolectric.buildActivity(ChargeBatteryActivity.class, started).setup().get();
        assertEquals("50%", text(activity, R.id.percent));
        assertEquals("Fully charged in 1h 15min", text(activity, R.id.left_minites));
        assertEquals("Speed", stage(activity));

        battery(BatteryManager.BATTERY_STATUS_CHARGING, 85);
        assertEquals("85%", text(activity, R.id.percent));
        assertEquals("Fully charged in 22min", text(activity, R.id.left_minites));
        assertEquals("Continuous", stage(activity));
        // Screen off blanks the time-left text, and screen on below restores it.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(activity, R.id.left_minites));
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fully charged in 22min", text(activity, R.id.left_minites));

        // Sleeping over a second makes the charge duration at least 1 when unplugging reports it.
        Thread.sleep(1100);
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 85);
        long seconds = (System.currentTimeMillis() - plugged) / 1000;
        assertEquals("", text(activity, R.id.left_minites));
        await(() -> statistics(mApp).contains("||pu_data_line||"));
        // Captures the duration field that follows "103||455||". It must be at least 1 and no more
        // than the seconds measured since plugging in.
        Matcher out = Pattern.compile("103\\|\\|455\\|\\|(\\d+)\\|\\|pu_data_line").matcher(statistics(mApp));
        assertTrue(out.find());
        long reported = Long.parseLong(out.group(1));
        assertTrue(reported >= 1 && reported <= seconds);
        assertTrue(statistics(mApp).contains("||f000_locker||1||"));
    }

    /** The offline ad in its style, images loaded; click opens it and leaves; drag open and
     *  remove; a failed load shows the cached ad. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineAdShownClickedDraggedAndCached() throws Exception {
        config(true, true);
        offlineAd();
        mCm.saveOnePercentTime(1.5f);
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 64);

        ActivityController<ChargeBatteryActivity> controller = lockScreen();
        ChargeBatteryActivity activity = controller.get();
        ImageView icon = (ImageView) activity.findViewById(R.id.icon);
        ImageView banner = (ImageView) activity.findViewById(R.id.banner);
        await(() -> icon.getDrawable() != null && banner.getDrawable() != null);
        assertEquals("Solar Clean", text(activity, R.id.title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vertical_srollview).getVisibility());
        // The icon is decoded from a 96 pixel file but must come out 40 pixels wide.
        assertEquals(40, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals("Install", text(activity, R.id.download));
        screenshot(activity);

        banner.performClick();
        assertEquals("http://ad.example/offer", shadowOf(mApp).getNextStartedActivity().getDataString());
        await(() -> statistics(mApp).contains("||31||1||888||"));
        assertTrue(statistics(mApp).contains("455||777||ad_a000||1||"));
        // Pausing and stopping the screen after a click must finish it.
        controller.pause().stop();
        assertTrue(activity.isFinishing());
        controller.destroy();

        System.clearProperty("stub.ad.file");
        // Sleeping over a second lets the next lock screen count as a new showing, so the second
        // click is counted at position 2.
        Thread.sleep(1100); // the ad gap is counted in whole seconds of wall time
        activity = lockScreen().get();
        // The activity variable is reassigned, so an unchanging copy is kept for the lambda. With
        // no ad file set, the title can only come from the cached ad.
        ChargeBatteryActivity cached = activity;
        await(() -> "Solar Clean".equals(text(cached, R.id.title)));
        View ad = activity.findViewById(R.id.animation_view2_container);
        // Dragging right opens the ad. Dragging left below removes the ad view entirely and
        // reports the deletion.
        drag(ad, 20, 200);
        assertEquals("http://ad.example/offer", shadowOf(mApp).getNextStartedActivity().getDataString());
        await(() -> statistics(mApp).contains("||31||2||888||"));
        drag(ad, 250, 20);
        assertNull(activity.findViewById(R.id.vertical_srollview));
        await(() -> statistics(mApp).contains("||ad_del||1||"));
    }

    /** A Facebook ad takes the taps of its whole view: the banner counts at position 1 and
     *  opens the ad's link; drag open counts at position 2. */
    @Test
    public void facebookAdBannerTapAndDragOpenCountAndOpenLink() throws Exception {
        config(true, true);
        // The ad sits under the facebook key, so the facebook path handles it instead of the
        // offline one.
        adFile("facebook", new JSONObject().put("title", "Fast Charge").put("link", "http://ad.example/fb"));
        ChargeBatteryActivity activity = lockScreen().get();
        await(() -> "Fast Charge".equals(text(activity, R.id.title)));

        activity.findViewById(R.id.banner).performClick();
        assertEquals("http://ad.example/fb", shadowOf(mApp).getNextStartedActivity().getDataString());
        // The 511 counts here stand where 888 did for the offline ad, at positions 1 and 2.
        await(() -> statistics(mApp).contains("||31||1||511||"));
        drag(activity.findViewById(R.id.animation_view2_container), 20, 200);
        assertEquals("http://ad.example/fb", shadowOf(mApp).getNextStartedActivity().getDataString());
        await(() -> statistics(mApp).contains("||31||2||511||"));
    }

    private static void screenshot(ChargeBatteryActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out at a nonzero size, since the bitmap takes its
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The PNG is written under target/screens relative to the working directory, and the
        // directory is created if needed.
        File file = new File("target/screens/lockscreen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The ad area scrolls up over the stage, which shrinks; released it settles up or back. */
    @Test
    public void adAreaScrollsOverStageAndSettles() throws Exception {
        config(true, true);
        offlineAd();
        ChargeBatteryActivity activity = lockScreen().get();
        await(() -> "Solar Clean".equals(text(activity, R.id.title)));
        View scroll = activity.findViewById(R.id.vertical_srollview);
        View stage = activity.findViewById(R.id.animation_view1_container);
        View background = activity.findViewById(R.id.ad_backgroud_open_delete_relative);
        // Swiping up over the ad area must shrink the stage to scale 0 and grow the background to
        // its full height. Swiping back down must return both to their half state.
        swipe(scroll, 140, 10);
        assertEquals(0f, stage.getScaleX(), 0f);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.cl_ad_backgroud_height), background.getHeight());
        swipe(scroll, 10, 140);
        assertEquals(0, scroll.getScrollY());
        assertEquals(1f, stage.getScaleX(), 0f);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.cl_ad_total_height_half), background.getHeight());
    }

    private static void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            // Four evenly spaced moves. From 140 to 10 they land at 107.5, 75, 42.5 and 10, at a
            // fixed x of 50.
            float y = fromY + (toY - fromY) * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A short slide stays, a full one unlocks; the close dialog turns the locker off, and
     *  without it close just leaves. */
    @Test
    public void slideUnlocksAndCloseDialogTurnsLockerOff() throws Exception {
        config(false, true);
        ChargeBatteryActivity activity = lockScreen().get();
        View bar = activity.findViewById(R.id.slide_unlock);
        // A 50 pixel slide is too short to unlock. A 190 pixel slide finishes the activity.
        drag(bar, 10, 60);
        assertFalse(activity.isFinishing());
        drag(bar, 10, 200);
        assertTrue(activity.isFinishing());
        await(() -> statistics(mApp).contains("||slide_unlock||1||"));

        activity = lockScreen().get();
        activity.findViewById(R.id.close_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        // The activity stays open until the dialog's positive button is pressed. Pressing it turns
        // the locker switch off and makes the locker unusable.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(ConfigManager.SWITCH_OFF, mCm.getLockerUserSwitch());
        assertFalse(mCm.lockerUsable());
        await(() -> statistics(mApp).contains("||close_bu_cli||1||") && statistics(mApp).contains("||close_locker||1||"));

        // With close_switch off, close finishes at once, and the latest dialog is still the
        // earlier one, so no new dialog was shown.
        config(false, false);
        activity = lockScreen().get();
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
    }

    /** OpenLink shows the page in ProgressWebView; an empty URL starts nothing. */
    @Test
    public void openLinkLoadsPageInProgressWebView() {
        // An empty URL returns false and starts no activity.
        assertFalse(ChargeWebActivity.openLink(mApp, ""));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(ChargeWebActivity.openLink(mApp, "http://ad.example/page"));
        ChargeWebActivity web = Robolectric.buildActivity(ChargeWebActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
        // The page view is the content root's first child, and the URL must reach its inner web
        // view.
        ProgressWebView page = (ProgressWebView) content.getChildAt(0);
        assertEquals("http://ad.example/page", shadowOf(page.getWebView()).getLastLoadedUrl());
    }
}
