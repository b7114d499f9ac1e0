/*
 * Drives NESActivity under Robolectric the way its host does, by lifecycle steps or by calls on
 * NESActivity.instance, then checks what each call left behind. Setup launches the activity from
 * the package's launch intent and takes its emulator and view from private fields by reflection.
 * Work the activity posts runs only when a test idles the main looper, so nearly every call is
 * followed by idle() before the checks. Downloads run on their own thread, so those tests poll
 * with waitFor. JS calls are read back from the log lines Cocos2dxJavascriptJavaBridge writes, in
 * the order they were sent.
 */
package gbc.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;

import com.androidemu.Emulator;
import com.androidemu.EmulatorView;
import com.emu.download.NESDownMgr;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import emulator.classic.games.snes.nes.gba.gbc.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each job driven the way the host does: Android's lifecycle, or a call on NESActivity.instance. */
@RunWith(RobolectricTestRunner.class)
public class NESActivityTest {
    /**
     * Kept so the first test can check that the package's launch intent resolves to NESActivity.
     */
    private Intent launchIntent;
    /**
     * Drives pause, resume, focus and teardown in the later tests.
     */
    private ActivityController<NESActivity> controller;
    private NESActivity activity;
    /**
     * Read from the activity's private emulator field, so tests see exactly the keys, options and
     * running flag the activity set.
     */
    private Emulator emulator;
    private EmulatorView view;

    @Before
    public void launch() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        launchIntent = packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The focus test shows that losing window focus stops the emulator, so each test starts
        // with focus granted.
        controller = Robolectric.buildActivity(NESActivity.class, launchIntent).setup().windowFocusChanged(true);
        // The tests call through the static instance, the same one NESDownMgr and JSConnect reach;
        // the first test checks it is the controller's activity.
        activity = NESActivity.instance;
        emulator = field(activity, "emulator");
        view = field(activity, "emulatorView");
        // Runs what the activity posted while starting, such as the ad load answers from
        // AdListener.answerLoad, so no test sees them late.
        idle();
    }

    @Test
    public void startAddsHiddenGameViewAndBannersAndMakesFolders() throws Exception {
        assertEquals(NESActivity.class.getName(), launchIntent.getComponent().getClassName());
        assertSame(controller.get(), activity);
        // FLAG_KEEP_SCREEN_ON is one bit of the window flags, so a non-zero AND means it is set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Map<String, Boolean> options = field(emulator, "options");
        assertEquals(true, options.get("soundEnabled"));
        assertEquals(true, options.get("enableSRAM"));
        // Each of the three views must sit directly in the content frame and start hidden.
        for (String name : asList("emulatorView", "mAdView", "xAdView")) {
            View child = field(activity, name);
            assertSame(activity.findViewById(android.R.id.content), child.getParent());
            assertEquals(View.INVISIBLE, child.getVisibility());
        }
        assertTrue(new File(activity.getFilesDir(), "roms").isDirectory());
        // The slot path's parent is the saves folder that NESDownMgr.init creates.
        assertTrue(new File(NESDownMgr.instance().getGameSlotPath("game", "1")).getParentFile().isDirectory());
    }

    @Test
    public void openGameShowsAndRunsALoadedRomButNotAMissingOne() throws Exception {
        // Emulator.loadROM accepts only an existing, non-empty file, so this load fails and the
        // view must stay hidden.
        activity.openGame(new File(activity.getFilesDir(), "missing.gb").getPath());
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(running());
        openRom();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(running());
        // The 160 x 144 frame times the default scaling of 2 measures 320 x 288.
        assertMeasured(320, 288);
    }

    @Test
    public void closeGamePausesAndHides() throws Exception {
        openRom();
        activity.closeGame();
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(running());
    }

    @Test
    public void resetGameDownloadsAMissingRomOnceAndOpensIt() throws Exception {
        // A file URI lets URL.openStream read a local file in place of a server.
        File served = new File(activity.getCacheDir(), "served.gb");
        Files.write(served.toPath(), new byte[] {1, 2, 3});
        activity.resetGame("downloaded.gb", served.toURI().toString());
        // The download runs on its own thread, so the test polls until the game view appears.
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        assertTrue(running());
        // With the source gone, the second reset can only succeed from the ROM already in the roms
        // folder, which opens at once with no thread, so one idle is enough.
        served.delete();
        activity.closeGame();
        activity.resetGame("downloaded.gb", served.toURI().toString());
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void aFailedDownloadOpensNothing() throws Exception {
        // The URI names a file that doesn't exist, so openStream throws and download returns
        // false.
        activity.resetGame("broken.gb", new File(activity.getCacheDir(), "none.gb").toURI().toString());
        // The failure is logged from the download thread, so the test waits for that log under the
        // NESDownMgr tag.
        waitFor(() -> !ShadowLog.getLogsForTag("NESDownMgr").isEmpty());
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Bytes go to the part file and only the final rename makes the ROM, so a failed download
        // leaves no ROM.
        assertFalse(new File(new File(activity.getFilesDir(), "roms"), "broken.gb").exists());
    }

    @Test
    public void saveGameWritesScreenshotAndStateThatLoadGameRestores() throws Exception {
        openRom();
        // Key state 9 goes into the saved state and proves later that loading restored it.
        activity.emulatorAction(9);
        activity.saveGame("game", "1");
        idle();
        assertEquals("Save Game Success !", ShadowToast.getTextOfLatestToast());
        // The slot file is a zip whose first entry is the screenshot; Emulator.saveState then
        // appends its state after the zip, ending with the state's length. For a 20-character ROM
        // path that is 2 + 20 + 4 + 4 = 30 bytes, so loadState reads 30 from the last four bytes
        // and seeks 30 back from the end.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(NESDownMgr.instance().getGameSlotPath("game", "1")))) {
            assertEquals("screenshot.png", zip.getNextEntry().getName());
            Bitmap screenshot = BitmapFactory.decodeStream(zip);
            assertEquals(160, screenshot.getWidth());
            assertEquals(144, screenshot.getHeight());
        }
        // Clearing the keys first makes the restored 9 visible.
        activity.emulatorAction(0);
        activity.loadGame("game", "1");
        idle();
        assertEquals(9, (int) field(emulator, "keyStates"));
        // Slot 2 was never saved, so its load must leave the keys and the running emulator as they
        // were.
        activity.loadGame("game", "2");
        idle();
        assertEquals(9, (int) field(emulator, "keyStates"));
        assertTrue(running());
        File saves = new File(NESDownMgr.instance().getGameSlotPath("game", "1")).getParentFile();
        // With the saves folder removed the slot file can't be written, so the save must report
        // failure yet keep the game running.
        for (File slot : saves.listFiles()) slot.delete();
        saves.delete();
        activity.saveGame("game", "1");
        idle();
        assertEquals("Save Game Failed !", ShadowToast.getTextOfLatestToast());
        assertTrue(running());
    }

    @Test
    public void slotIsAvailableFromSaveUntilDelete() throws Exception {
        openRom();
        // Slot 3 is free at first; only saving makes it available and deleting frees it again.
        assertFalse(activity.checkGameSlotAvailable("game", "3"));
        activity.saveGame("game", "3");
        idle();
        assertTrue(activity.checkGameSlotAvailable("game", "3"));
        activity.deleteSlot("game", "3");
        idle();
        assertFalse(activity.checkGameSlotAvailable("game", "3"));
    }

    @Test
    public void buttonsAndSoundReachTheEmulator() throws Exception {
        activity.emulatorAction(0x41);
        activity.enableSound(0);
        idle();
        // The value 0x41 reaches Emulator.setKeyStates unchanged.
        assertEquals(0x41, (int) field(emulator, "keyStates"));
        Map<String, Boolean> options = field(emulator, "options");
        assertEquals(false, options.get("soundEnabled"));
        activity.enableSound(1);
        idle();
        assertEquals(true, options.get("soundEnabled"));
    }

    @Test
    public void resizeScreenCyclesScalingThreeThenTwo() throws Exception {
        openRom();
        // The first resize moves to scaling 3, giving 3 x 160 by 3 x 144; the second goes back to
        // 2.
        activity.resizeScreen();
        idle();
        assertMeasured(480, 432);
        activity.resizeScreen();
        idle();
        assertMeasured(320, 288);
    }

    @Test
    public void pauseAndFocusStopAndResumeTheEmulator() throws Exception {
        openRom();
        // A value of 1 pauses the emulator and 0 resumes it.
        activity.doPauseEmulator(1);
        idle();
        assertFalse(running());
        activity.doPauseEmulator(0);
        idle();
        assertTrue(running());
        controller.pause();
        assertFalse(running());
        controller.resume();
        // Keys pressed before focus is lost must read 0 once focus returns, as the last check
        // expects.
        activity.emulatorAction(5);
        controller.windowFocusChanged(false);
        assertFalse(running());
        controller.windowFocusChanged(true);
        assertTrue(running());
        assertEquals(0, (int) field(emulator, "keyStates"));
    }

    @Test
    public void surfaceCallbacksReachTheEmulatorWithTheFrameCentred() throws Exception {
        openRom();
        SurfaceHolder holder = view.getHolder();
        activity.surfaceCreated(holder);
        assertSame(holder, field(emulator, "surface"));
        // Centring the 160 x 144 frame on 1080 x 1920 gives left (1080 - 160) / 2 = 460 and top
        // (1920 - 144) / 2 = 888; setSurfaceRegion adds the size, making the right edge 620 and
        // the bottom 1032.
        activity.surfaceChanged(holder, 0, 1080, 1920);
        assertEquals(new Rect(460, 888, 620, 1032), field(emulator, "surfaceRegion"));
        activity.surfaceDestroyed(holder);
        assertNull(field(emulator, "surface"));
    }

    @Test
    public void admobKeysBannerAndInterstitialTellJS() throws Exception {
        // Empty keys fall back to the ad unit ids in the string resources.
        activity.setKeyBanner("");
        activity.setKeyPage("");
        assertEquals(activity.getString(R.string.ad_baner_unit_id), activity.getBannerAd());
        assertEquals(activity.getString(R.string.ad_pager_unit_id), activity.getPageAd());
        activity.setKeyBanner("banner-key");
        assertEquals("banner-key", activity.getBannerAd());
        AdView banner = field(activity, "mAdView");
        // Show and hide are both queued before one idle, and the banner ends hidden, so the later
        // call wins.
        activity.visibleAds(1, true);
        activity.visibleAds(1, false);
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        activity.visibleAds(1, true);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertInterstitialShowsOnSecondAsk(false);
    }

    @Test
    public void admobInterstitialWithoutUnitIdClosesAndLoadsAgainOnceKeyed() {
        // This ask comes before a page key is set, and the expected JS records a load failure and
        // a close. After setKeyPage falls back to the resource id, the next ask loads.
        activity.visibleAds(2, true);
        idle();
        activity.setKeyPage("");
        activity.visibleAds(2, true);
        idle();
        assertEquals(asList("onAdPageState(\"false\");", "onAdPageClosed(\"\");", "onAdPageState(\"false\");",
                "onAdPageLoaded(\"\");"), js());
    }

    @Test
    public void adManagerBannerAndInterstitialUseTheirUnitsAndTellJS() throws Exception {
        AdView banner = field(activity, "xAdView");
        InterstitialAd page = field(activity, "xInterstitial");
        // The ad manager banner and interstitial take the separate vi_ unit ids from resources.
        assertEquals(activity.getString(R.string.vi_ad_baner_unit_id), banner.getAdUnitId());
        assertEquals(activity.getString(R.string.vi_ad_pager_unit_id), page.getAdUnitId());
        activity.visibleAdsX(1, true);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.visibleAdsX(1, false);
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertInterstitialShowsOnSecondAsk(true);
    }

    @Test
    public void callJSEvaluatesTheCallWithTheValueUrlEncoded() {
        // The value is form-encoded, space to + and quote to %22, then wrapped in quotes as the
        // single argument.
        activity.callJS("onBuy", "a \"b\"");
        idle();
        assertEquals(asList("onBuy(\"a+%22b%22\");"), js());
    }

    @Test
    public void openURLAndOpenInStoreStartViewIntents() {
        activity.openURL("https://example.org/help");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.org/help", page.getDataString());
        activity.openInStore();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        // The market intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, market.getFlags());
    }

    @Test
    public void openInStoreFallsBackToTheWebPageWithoutAMarketApp() {
        String storePage = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // Only the web page resolves to an activity; with checkActivities on, starting the market
        // intent fails, so openInStore must fall back to the page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.openInStore();
        assertEquals(storePage, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void hashKeyIsPackageAndSignatureSha1AndIapKeyIsTheResource() throws Exception {
        String packageName = activity.getPackageName();
        // With no signatures the hash key is just the package name twice.
        assertEquals(packageName + packageName, activity.generateHashKey());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(packageName).signatures =
                new Signature[] {new Signature("0a0b")};
        // The signature hex 0a0b is the bytes 10 and 11; the expected key is the package name, the
        // Base64 of their SHA-1 digest and a trailing newline.
        String sha1 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[] {10, 11}));
        assertEquals(packageName + sha1 + "\n", activity.generateHashKey());
        assertEquals(activity.getString(R.string.google_iap_basecode), activity.getIAPBaseCode());
    }

    @Test
    public void billingHooksTakeTheResultAndTheDestroy() {
        // This result belongs to no purchase flow, so the call and the full teardown need only
        // finish without throwing.
        activity.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent());
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    /**
     * Asks twice for the interstitial, of visibleAdsX when adManager is set, else of visibleAds: the
     * first ask loads it, the second shows it, and JS hears each step.
     */
    private void assertInterstitialShowsOnSecondAsk(boolean adManager) {
        // The first ask makes AdListener.answerLoad post the load, which idle runs; the second
        // finds the ad loaded and shows it, and show posts onAdClosed, which the next idle runs.
        for (int i = 0; i < 2; i++) {
            if (adManager) activity.visibleAdsX(2, true);
            else activity.visibleAds(2, true);
            idle();
        }
        assertEquals(asList("onAdPageState(\"false\");", "onAdPageLoaded(\"\");", "onAdPageState(\"true\");",
                "onAdPageClosed(\"\");"), js());
    }

    private void openRom() throws Exception {
        // Three bytes are enough, as Emulator.loadROM only needs a non-empty file.
        File rom = new File(activity.getFilesDir(), "game.gb");
        Files.write(rom.toPath(), new byte[] {1, 2, 3});
        activity.openGame(rom.getPath());
        idle();
    }

    private void assertMeasured(int width, int height) {
        // An unspecified spec makes EmulatorView.fit return the full scaled size with no cap.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        assertEquals(width, view.getMeasuredWidth());
        assertEquals(height, view.getMeasuredHeight());
    }

    private boolean running() throws Exception {
        return field(emulator, "running");
    }

    private static List<String> js() {
        List<String> scripts = new ArrayList<>();
        // Bridge evalString logs each script under its TAG, so this list is every JS call in the
        // order sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) scripts.add(item.msg);
        return scripts;
    }

    private static void idle() {
        // Tasks posted to the main looper run only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times 10 ms, about 5 seconds, then returns quietly, leaving the next
        // assertion to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
