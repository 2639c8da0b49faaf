/*
 * Checks the theme's ad screens, with ad requests answered from a JSON file named by the
 * stub.ad.file property. Covered are the start ad holding back the splash, the welcome page's
 * native ad, the full-screen ads, AdCoreController's close callback and the lucky gift balloon. Ad
 * answers arrive from other threads and are handed to the main looper, so waitFor alternates short
 * real sleeps with 10 ms looper steps. setUp clears ADPreloader's cached ads and the property so
 * no ad carries over between tests, and tearDown clears the property again.
 */
package com.sytadex.go.launcherex.theme.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivid.launcher.theme.rugby.R;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The lucky gift, the full-screen ads and the welcome page's native ad. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAdsTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Before
	public void setUp() {
		ADPreloader.clearAD();
		System.clearProperty("stub.ad.file");
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.ad.file");
	}

	/** Hands the ad stand-ins a Facebook ad titled "Stub title", with a body and no subtitle. */
	private void giveAd() throws Exception {
		// An 8x8 PNG in the temporary folder serves as both icon and cover. It is referenced by
		// its file URI with a declared size of 1200 by 628.
		File png = mTmp.newFile("image.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String image = "{\"url\": \"" + png.toURI() + "\", \"width\": 1200, \"height\": 628}";
		File json = mTmp.newFile("ad.json");
		Files.write(json.toPath(), ("{\"facebook\": {\"title\": \"Stub title\", \"body\": \"Stub body\","
				+ " \"callToAction\": \"Open\", \"icon\": " + image
				+ ", \"cover\": " + image + "}}").getBytes(StandardCharsets.UTF_8));
		// The property is set only after the JSON file is complete, so no request reads a partial
		// file.
		System.setProperty("stub.ad.file", json.getPath());
	}

	/** Runs the main looper (its clock 10 ms a step) while the stand-ins answer from their threads. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The wait runs at most 600 rounds, about 3 s of sleep and 6 s of looper time, before
		// failing with "timed out".
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 600);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/**
	 * Installs a package that has only its name set; the tests that expect these ad screens call
	 * this first.
	 */
	private static void installFacebook() {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
	}

	static Intent nextStarted(Activity activity, Class<?> cls) throws InterruptedException {
		// A one-element array lets the lambda store the intent it polled. The first started
		// activity must then be of class cls.
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	private ViewPageActivity startToWelcome() throws InterruptedException {
		ViewPageActivity activity = Robolectric.buildActivity(ViewPageActivity.class).setup().get();
		// The wait ends on the welcome page; until giveAd is called no ad file is set.
		waitFor(() -> activity.mPageState == ViewPageActivity.PAGE_STATE_WELCOME);
		return activity;
	}

	/**
	 * Searches for id only within the subtree of parent.
	 */
	private static String text(Activity activity, int parent, int id) {
		return ((TextView) activity.findViewById(parent).findViewById(id)).getText().toString();
	}

	@Test
	public void facebookAdAtStartOnWelcomeAndClickToBegin() throws Exception {
		installFacebook();
		giveAd();
		ViewPageActivity activity = Robolectric.buildActivity(ViewPageActivity.class).setup().get();

		// the start ad: loading waits until it is closed
		Intent adIntent = nextStarted(activity, FacebookNativeInterstitialAd.class);
		FacebookNativeInterstitialAd ad = Robolectric.buildActivity(FacebookNativeInterstitialAd.class, adIntent)
				.setup().get();
		assertEquals("Stub title", text(ad, R.id.fb_full_screen_ad_content, R.id.title));
		assertEquals("Stub body", text(ad, R.id.fb_full_screen_ad_content, R.id.detail));
		// While the start ad is open, the activity stays on the splash page.
		assertEquals(ViewPageActivity.PAGE_STATE_SPLASH, activity.mPageState);
		ad.findViewById(R.id.close).performClick();
		assertTrue(ad.isFinishing());

		waitFor(() -> activity.mPageState == ViewPageActivity.PAGE_STATE_WELCOME);
		assertEquals("Stub title", text(activity, R.id.welcome, R.id.nativeAdTitle));
		// Once an ad is loaded, the welcome page hides its preset cover.
		assertEquals(View.GONE, activity.findViewById(R.id.welcome).findViewById(R.id.presetCover).getVisibility());

		activity.findViewById(R.id.welcome_click_to_begin).performClick();
		Intent fullIntent = nextStarted(activity, FacebookNativeInterstitialAd1.class);
		FacebookNativeInterstitialAd1 full = Robolectric.buildActivity(FacebookNativeInterstitialAd1.class,
				fullIntent).setup().get();
		// The full ad's title may be filled in only later, so it is polled.
		waitFor(() -> "Stub title".equals(text(full, R.id.fb_full_screen_ad_content, R.id.title)));
		full.onBackPressed();
		assertTrue(full.isFinishing());
	}

	/** The full-screen ad opened while its preloaded ad is still loading, as after a slow start. */
	private ActivityController<FacebookNativeInterstitialAd1> openBeforeAdLoads() throws Exception {
		installFacebook();
		giveAd();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The full-screen ad is requested before the welcome native ad is preloaded into slot 0.
		// The returned controller is only built, so each caller decides when the activity's
		// lifecycle runs.
		FullAdsPreloader.getInstance().showFullscreenAd(host, true, 0, AdCoreController.FULL_SCREEN_AD_MODULE_ID);
		ADPreloader.preloadFacebookNativeAD(host, 0, R.string.facebook_native_id_welcome);
		return Robolectric.buildActivity(FacebookNativeInterstitialAd1.class,
				nextStarted(host, FacebookNativeInterstitialAd1.class));
	}

	@Test
	public void fullScreenAdOpenedBeforeItsAdLoadsShowsItInPlaceOfThePreset() throws Exception {
		FacebookNativeInterstitialAd1 full = openBeforeAdLoads().setup().get();
		// The loaded ad takes the place of the preset: title and body come from the file, the
		// banner shows and the preset cover is gone.
		waitFor(() -> "Stub title".equals(text(full, R.id.fb_full_screen_ad_content, R.id.title)));
		assertEquals("Stub body", text(full, R.id.fb_full_screen_ad_content, R.id.detail));
		assertEquals(View.VISIBLE, full.findViewById(R.id.banner_image).getVisibility());
		assertEquals(View.GONE, full.findViewById(R.id.presetCover).getVisibility());
	}

	@Test
	public void fullScreenAdClosedBeforeItsAdLoadsLeavesTheResultToThePreloader() throws Exception {
		// no looper runs until it is gone, so the answer comes after
		ActivityController<FacebookNativeInterstitialAd1> controller = openBeforeAdLoads().create().start().resume();
		FacebookNativeInterstitialAd1 full = controller.get();
		// Back and destroy both happen before any looper step, so the ad's answer arrives after
		// the activity is gone. ADPreloader must still reach STATE_LOADED for slot 0.
		full.onBackPressed();
		controller.pause().stop().destroy();
		waitFor(() -> ADPreloader.getFacebookNativeADState(0) == ADPreloader.STATE_LOADED);
		// The destroyed activity keeps the preset title, so the late answer was not applied to it.
		assertEquals(full.getString(R.string.preset_facebook_ad_title),
				text(full, R.id.fb_full_screen_ad_content, R.id.title));
	}

	@Test
	public void adShownAndShowAdFinishedOnceOnCloseAndBack() throws Exception {
		ViewPageActivity activity = startToWelcome();
		giveAd();
		int[] closed = new int[1];
		// The callback counts closes, and the loading progress shows as soon as showAd is called.
		new AdCoreController(activity).showAd(() -> closed[0]++, new Integer[] { 8 }, 10000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_loading_progress).getVisibility());
		FacebookNativeInterstitialAd ad = Robolectric.buildActivity(FacebookNativeInterstitialAd.class,
				nextStarted(activity, FacebookNativeInterstitialAd.class)).setup().get();
		assertEquals(0, closed[0]);
		ad.findViewById(R.id.close).performClick();
		ad.onBackPressed();
		// Close and then back both end the ad, yet the callback runs only once.
		assertEquals(1, closed[0]);
	}

	@Test
	public void luckyGiftRaisesBalloonThenShowsAd() throws Exception {
		ViewPageActivity activity = startToWelcome();
		giveAd();
		// Clicking the gift adds the balloon view and starts no activity yet.
		activity.findViewById(R.id.ad_viewpage_lucky_gift).performClick();
		assertNotNull(activity.findViewById(R.id.lucky_balloon));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// one task at a time, so that the ad's answer from its thread is not run before the check
		for (int i = 0; i < 1000 && activity.findViewById(R.id.lucky_balloon) != null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Once the balloon view is removed, the loading progress is visible and the ad activity is
		// started next.
		assertNull(activity.findViewById(R.id.lucky_balloon));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_loading_progress).getVisibility());
		// Setting up the ad activity with its start intent checks that it can be built from that
		// intent.
		Robolectric.buildActivity(FacebookNativeInterstitialAd.class,
				nextStarted(activity, FacebookNativeInterstitialAd.class)).setup();
	}
}
