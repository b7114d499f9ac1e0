/*
 * Runs a Cocos2d-x activity that hosts a game emulator view over the GL scene, two parallel banner
 * and interstitial ad stacks, store and URL links, and save slots for each game. Public methods
 * are reached through the static instance, and most of them post their work to the UI thread with
 * runOnUiThread, while callJS posts to the GL thread. Ad results go out through JSConnect
 * callbacks. The emulator, its view, the scale index and the ad flags are shared fields that these
 * methods read and change. onCreate must run first, since it builds the emulator, the emulator
 * view and both ad stacks that every other method uses.
 */
package gbc.game;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.androidemu.Emulator;
import com.androidemu.EmulatorView;
import com.emu.download.NESDownMgr;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import emulator.classic.games.snes.nes.gba.gbc.R;

import gbc.billing.NESBilling;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

@SuppressLint("SdCardPath")
public class NESActivity extends Cocos2dxActivity implements SurfaceHolder.Callback {
    /**
     * Log tag used by the key, store and hash methods.
     */
    public static final String TAG_GAME = "GBC";
    private static final String deviceTest1 = "";
    /**
     * Set in onCreate, so it stays null until the first activity is created and then points at the
     * newest one.
     */
    public static NESActivity instance;
    static {
        // Loads the native library when the class is first initialised, before onCreate or any
        // native call can run.
        System.loadLibrary("cocos2djs");
    }
    /**
     * Scaling modes that resizeScreen cycles through; the array value, not the index, is passed to
     * EmulatorView.setScalingMode.
     */
    private static final int[] SCREEN_SCALE_SIZE = {2, 3};
    private AdView mAdView;
    private InterstitialAd mInterstitial;
    private PublisherAdView xAdView;
    private PublisherInterstitialAd xInterstitial;
    private EmulatorView emulatorView;
    private Emulator emulator;
    /**
     * Index into SCREEN_SCALE_SIZE. It starts at 0 and is only changed by resizeScreen.
     */
    private int emulatorSize = 0;
    private boolean emulatorFlip = false;
    /**
     * Wanted banner visibility; the banner's onAdLoaded listener reads it so that an ad finishing
     * its load after a hide stays invisible.
     */
    private boolean isBanerShow;
    /**
     * True while an interstitial request is in flight; visibleAds checks it so repeated show
     * requests don't start more than one load.
     */
    private boolean isPageLoading;
    private boolean isXBanerShow;
    private boolean isXPageLoading;
    /**
     * Reused by every surfaceChanged call, so no new Rect is built on each resize.
     */
    private Rect surfaceRegion = new Rect();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any view is built, so static callers can reach the activity once
        // onCreate has started.
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The emulator view is added to the content frame before the ad views, so the banners,
        // added later and brought to front, draw above it.
        initEmulatorView();
        initAdMob();
        initAdX();
        // Both banners start hidden and unloaded; type 1 with false sets the flag and visibility
        // and sends no ad request.
        visibleAds(1,false);
        visibleAdsX(1,false);
        NESDownMgr.instance().init();
    }

    // MARK: ADS
    protected void initAdMob(){
        // The banner overlays the content frame, centred at the top, and is not put into a
        // separate layout.
        FrameLayout parent = findViewById(android.R.id.content);
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, // width
                FrameLayout.LayoutParams.WRAP_CONTENT, // height
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        parent.addView(mAdView);
        mAdView.bringToFront();
        // baner
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Checks the flag at load time, not at request time, so the latest show or hide
                // call wins.
                mAdView.setVisibility(isBanerShow?View.VISIBLE:View.INVISIBLE);
                Log.i("Admob","Load banner");
            }
        });
        isBanerShow = false;
        // pagers
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
                // Tells the JS side that the interstitial is ready, so a later visibleAds(2, true)
                // finds isLoaded() true and shows it.
                JSConnect.onAdPageLoaded();
            }
            @Override
            public void onAdClosed() {
                // Fires after the user dismisses a shown interstitial.
                JSConnect.onAdPageClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is reported to JS the same way as a close, and no load is pending.
                isPageLoading = false;
                JSConnect.onAdPageClosed();
            }
        });
    }

    protected void initAdX(){
        // Mirrors initAdMob with the publisher ad classes, but takes its unit ids straight from
        // resources and adds no banner load listener.
        FrameLayout parent = findViewById(android.R.id.content);
        xAdView = new PublisherAdView(this);
        xAdView.setAdSizes(AdSize.BANNER);
        xAdView.setAdUnitId(getResources().getString(R.string.vi_ad_baner_unit_id));
        xAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, // width
                FrameLayout.LayoutParams.WRAP_CONTENT, // height
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        parent.addView(xAdView);
        xAdView.bringToFront();
        isBanerShow = false;
        // pagers
        xInterstitial = new PublisherInterstitialAd(this);
        xInterstitial.setAdUnitId(getResources().getString(R.string.vi_ad_pager_unit_id));
        xInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
                // Clears the shared isPageLoading flag, which visibleAds also uses to guard loads
                // of the other interstitial.
                isPageLoading = false;
                JSConnect.onAdPageLoaded();
            }
            @Override
            public void onAdClosed() {
                JSConnect.onAdPageClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                JSConnect.onAdPageClosed();
            }
        });
    }

    public void setKeyBanner(final String key){
        String keyTmp = key;
        // Key must not be null, since equals is called on it; an empty key falls back to the
        // banner unit id in resources.
        if(key.equals("")){
            keyTmp = getResources().getString(R.string.ad_baner_unit_id);
        }
        Log.i(TAG_GAME,"setKeyBanner " + keyTmp);
        // Does nothing if called before initAdMob has built the banner.
        if(mAdView !=null) mAdView.setAdUnitId(keyTmp);
    }

    public void setKeyPage(final String key){
        String keyTmp = key;
        // An empty key selects the interstitial unit id from resources; a null key throws from
        // equals.
        if(key.equals("")){
            keyTmp = getResources().getString(R.string.ad_pager_unit_id);
        }
        Log.i(TAG_GAME,"setKeyPage " + keyTmp);
        if(mInterstitial!=null)  mInterstitial.setAdUnitId(keyTmp);
    }

    public String getBannerAd(){
        try {
            // If the view is missing or the read throws, control falls through to the resource
            // default.
            if (mAdView != null) return mAdView.getAdUnitId();
        }catch (Exception er){}
            return getResources().getString(R.string.ad_baner_unit_id);
    }

    public String getPageAd(){
        try {
            // Same fallback as getBannerAd: any exception or a null interstitial returns the
            // resource unit id.
            if (mInterstitial != null) return mInterstitial.getAdUnitId();
        }catch (Exception er){}
        return getResources().getString(R.string.ad_pager_unit_id);
    }

    // MARK: IAP
    public String getIAPBaseCode(){
        return getResources().getString(R.string.google_iap_basecode);
    }

    // MARK: TrackGame
    public void sendTrackGame(final String way){
    }

    protected void initEmulatorView() {
        Log.i("NES", "Init Emulator View ");
        FrameLayout parent = findViewById(android.R.id.content);

        // Built before the view registers its surface callback, but each surface callback still
        // checks for null.
        emulator = Emulator.createInstance(getApplicationContext(), "gbc");
        // Sound and SRAM are switched on at start; enableSound can later change the sound option.
        emulator.setOption("soundEnabled", true);
        emulator.setOption("enableSRAM", true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        ViewGroup.LayoutParams view_params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Add surface
        emulatorView = new EmulatorView(this);
        emulatorView.setLayoutParams(view_params);
        // Registers this activity, so surfaceCreated, surfaceChanged and surfaceDestroyed pass the
        // view's surface to the emulator.
        emulatorView.getHolder().addCallback(this);
        emulatorView.requestFocus();
        // Stays hidden until loadROM succeeds; openGame and closeGame hide it again.
        emulatorView.setVisibility(View.INVISIBLE);
        parent.addView(emulatorView);
    }

    public void emulatorAction(int action) {
        // Forwards a whole key bitmask in one call; passing 0 releases every key.
        if (emulator != null) emulator.setKeyStates(action);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Billing cleanup runs after the superclass teardown.
        NESBilling.instance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the billing helper handle purchase results that come back to this activity.
        NESBilling.instance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here covers the case where the window keeps focus while the activity is paused.
        if (emulator != null) emulator.pause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (emulator != null) {
            if (hasFocus) {
                // Clears key states before resuming, so a key held when focus was lost does not
                // stay pressed.
                emulator.setKeyStates(0);
                emulator.resume();
            } else {
                emulator.pause();
            }
        }
    }

    public void requestAdPage(){
    }

    /**
     * Type 1 is the banner and type 2 the interstitial; any other type is ignored. For type 2,
     * isShow false does nothing.
     */
    public void visibleAds(final int type, final boolean isShow){
        Log.i("GameActivity", "visibleAds "+type+"/"+isShow);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type ){
                    case 1:
                        // Sets the flag before the load request, so the onAdLoaded listener sees
                        // the new value.
                        isBanerShow = isShow;
                        if(isShow){
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addTestDevice(deviceTest1)
                                    .build();
                            mAdView.loadAd(adRequest);
                        }
                        mAdView.setVisibility(isShow?View.VISIBLE: View.INVISIBLE);
                        break;
                    case 2:
                        if (isShow) {
                            // A ready ad is shown at once and JS is told true; otherwise JS is
                            // told false and, at most once until a failure or show clears the
                            // flag, a load starts.
                            if(mInterstitial.isLoaded()){
                                isPageLoading = false;
                                mInterstitial.show();
                                JSConnect.onAdPageState(true);
                            } else {
                                if (!isPageLoading) {
                                    isPageLoading = true;
                                    AdRequest adIRequest = new AdRequest.Builder()
                                            .addTestDevice(deviceTest1)
                                            .build();
                                    mInterstitial.loadAd(adIRequest);
                                }
                                // Sent even when a load is already pending, so each call gets
                                // exactly one state reply.
                                JSConnect.onAdPageState(false);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Same as visibleAds for the publisher ad stack, except that the interstitial branch sends a
     * new load request on each call while no ad is ready.
     */
    public void visibleAdsX(final int type, final boolean isShow){
        Log.i("GameActivity", "visibleAdsX "+type+"/"+isShow);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type ){
                    case 1:
                        // Sets the publisher banner's own flag, which no load listener reads.
                        isXBanerShow = isShow;
                        if(isShow){
                            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                    .addTestDevice(deviceTest1)
                                    .build();
                            xAdView.loadAd(adRequest);
                        }
                        xAdView.setVisibility(isShow?View.VISIBLE: View.INVISIBLE);
                        break;
                    case 2:
                        if (isShow) {
                            if(xInterstitial.isLoaded()){
                                xInterstitial.show();
                                JSConnect.onAdPageState(true);
                            } else {
                                PublisherAdRequest adIRequest = new PublisherAdRequest.Builder()
                                    .addTestDevice(deviceTest1)
                                    .build();
                                xInterstitial.loadAd(adIRequest);
                                JSConnect.onAdPageState(false);
                            }
                        }
                        break;
                }
            }
        });
    }

    public void openURL(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unresolvable URL throws ActivityNotFoundException here, because this intent
                // has no fallback.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    public void openInStore() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // no market app, open the store page in the browser
                    String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    // openURL posts one more runnable, so the browser opens on a later UI-thread
                    // pass.
                    openURL(url);
                }
            }
        });
    }

    public void openGame(final String game) {
        // Puts the inherited GL surface on top before the emulator view is shown; closeGame
        // reverses this.
        mGLSurfaceView.setZOrderOnTop(true);
        if (emulator != null && emulatorView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Pauses and hides first, so a failed load leaves the view hidden and the
                    // emulator paused rather than showing the old game.
                    emulator.pause();
                    emulatorView.setVisibility(View.INVISIBLE);
                    loadROM(game);
                }
            });
        }
    }

    public void closeGame() {
        // Hands the top z-order back so the emulator view, hidden just after, no longer covers the
        // GL scene.
        mGLSurfaceView.setZOrderOnTop(false);
        if (emulator != null && emulatorView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emulator.pause();
                    emulatorView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public void resetGame(final String game, final String url) {
        if (emulator != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unloads the current ROM before handing the game and url to
                    // NESDownMgr.openGame.
                    emulator.unloadROM();
                    NESDownMgr.instance().openGame(game, url);
                }
            });
        }
    }


    public void saveGame(final String game, final String slot) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because saveState shows a Toast and reads the emulator
                // frame.
                saveState(game, slot);
            }
        });
    }

    public void loadGame(final String game, final String slot) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadState(game, slot);
            }
        });
    }

    public void deleteSlot(final String game, final String slot) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same path rule as save and load, so the slot deleted is the one
                // saveGame wrote; a missing file is left alone and the delete result is ignored.
                String slotFile = NESDownMgr.instance().getGameSlotPath(game, slot);
                File file = new File(slotFile);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    public boolean checkGameSlotAvailable(String game, String slot) {
        // Runs on the caller's thread with no UI-thread hop; it only checks that the file exists.
        String slotFile = NESDownMgr.instance().getGameSlotPath(game, slot);

        File file = new File(slotFile);
        return file.exists();
    }

    public void enableSound(final int enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (emulator != null) {
                    // An enable of 1 turns sound on and any other value turns it off. The emulator
                    // is then paused and resumed at once; this resume does not check window focus.
                    emulator.setOption("soundEnabled", enable==1);
                    emulator.pause();
                    emulator.resume();
                }
            }
        });
    }

    public void resizeScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Advances and wraps the index: from 0 it goes to 1 (mode 3), then back to 0 (mode
                // 2), and so on.
                emulatorSize++;
                if (emulatorSize >= SCREEN_SCALE_SIZE.length) {
                    emulatorSize = 0;
                }
                emulatorView.setScalingMode(SCREEN_SCALE_SIZE[emulatorSize]);
            }
        });
    }

    public void doPauseEmulator(final int pause){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A pause of 1 pauses; any other value resumes, but only while the window has
                // focus.
                if (pause==1) pauseEmulator();
                else resumeEmulator();
            }
        });
    }

    private void loadROM(String fileName) {
        if (emulator != null) {
            // Load ROM
            Log.i("NES", "Load room " + fileName);
            // The view is sized and shown only after a successful load, using the new ROM's video
            // size.
            if (emulator.loadROM(fileName)) {
                // Resize screen
                Log.i("NES", "Load room success " + emulator.getVideoWidth() + " x " + emulator.getVideoHeight());
                emulatorView.setActualSize(emulator.getVideoWidth(), emulator.getVideoHeight());
                emulatorView.setVisibility(View.VISIBLE);
                emulator.resume();
            }
        }
    }

    private void saveState(String fileName, String slot) {
        if (emulator != null) {
            // The emulator is paused so that the screenshot and the state are taken from the same
            // stopped frame.
            pauseEmulator();
            String filePathFull = "";
            ZipOutputStream zipOutput = null;
            try {
                filePathFull = NESDownMgr.instance().getGameSlotPath(fileName, slot);
                // Opens or truncates the slot file and writes a zip archive with one
                // screenshot.png entry.
                zipOutput = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(filePathFull)));
                // Add screenshot to archive
                ZipEntry thumbEntry = new ZipEntry("screenshot.png");
                zipOutput.putNextEntry(thumbEntry);
                Bitmap bitmap = getScreenshot();
                // Quality 100 is passed, but PNG compression is lossless, so the value has no
                // effect on the image.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, zipOutput);
                bitmap.recycle();
                Log.i("NES", "--save file");
            } catch (Exception er) {
                Log.i("NES", "---error read file " + er.getMessage());
            } finally {
                try {
                    // Closing the zip here writes its central directory before emulator.saveState
                    // is given the same path.
                    if (zipOutput != null) zipOutput.close();
                } catch (Exception er) {
                    Log.i("NES", "---error read file " + er.getMessage());
                }
            }

            Log.i("NES", "---do save file " + filePathFull);
            // Nothing is saved, and failure is shown, when the slot file could not be opened.
            boolean saved = zipOutput != null && emulator.saveState(filePathFull);
            Toast.makeText(this, saved ? "Save Game Success !" : "Save Game Failed !", Toast.LENGTH_SHORT).show();
            // Resumes only if the window has focus, so a save made while the app is in the
            // background leaves the emulator paused.
            resumeEmulator();
        }

    }

    private void loadState(String fileName, String slot) {
        if (emulator != null) {
            String filePathFull = NESDownMgr.instance().getGameSlotPath(fileName, slot);
            File file = new File(filePathFull);
            // A missing slot file means no pause, no load and no resume.
            if (file.exists()) {
                pauseEmulator();
                try {
                    Log.i("NES", "---load state file  ");
                    emulator.loadState(filePathFull);
                } catch (Exception er) {
                    Log.i("NES", "---load file state fail  " + er.getMessage());
                }
                // Resumes even after a failed load, so a bad slot leaves the current game running.
                resumeEmulator();
            }
        }
    }

    private void pauseEmulator() {
        if (emulator != null) emulator.pause();
    }

    private void resumeEmulator() {
        // Focus is checked so a resume never starts the emulator while another window covers it;
        // onWindowFocusChanged resumes it when focus returns.
        if (emulator != null && hasWindowFocus()) emulator.resume();
    }

    private Bitmap getScreenshot() {
        final int w = emulator.getVideoWidth();
        final int h = emulator.getVideoHeight();
        // Two bytes per pixel to match RGB_565; for example, a 160 by 144 frame needs 160*144*2 =
        // 46080 bytes.
        final ByteBuffer buffer = ByteBuffer.allocateDirect((w * h) * 2);
        emulator.getScreenshot(buffer);
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // Reads from the buffer's position, which is still 0 if getScreenshot does not move it;
        // the bitmap must be recycled by the caller, as saveState does.
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * Returns the package name followed by the Base64 SHA-1 of the signing certificate. If any
     * step throws, the package name is used twice instead.
     */
    public String generateHashKey() {
        String signatureHash = "";
        try {
            // This is the package to be hashed
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_SIGNATURES);
            // Signatures
            Signature[] signatures = info.signatures;
            // SHA-1
            MessageDigest md;
            // Each signature overwrites the hash, so with several signatures only the last one
            // counts.
            for (Signature signature : signatures) {
                // The name "SHA" selects SHA-1 in the standard Java security providers, giving a
                // 20-byte digest.
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the output with a newline, so the returned key carries one.
                signatureHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            signatureHash = getPackageName();
        }
        Log.i(TAG_GAME, "HashKey : (" + signatureHash + ")");
        return getPackageName()+signatureHash;
    }

    /*****************************
     * Callback SurfaceView methods
     ******************************/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (emulator != null) {
            // Hands the surface to the emulator; until this runs, the emulator has no surface to
            // draw to.
            emulator.setSurface(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (emulator != null) {
            // Clears the surface so the emulator stops using a surface that is being destroyed.
            emulator.setSurface(null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (emulator != null) {
            int w = emulator.getVideoWidth();
            int h = emulator.getVideoHeight();
            // Centres the native-size frame. For example, a 1080 by 1920 surface with a 160 by 144
            // frame gives left (1080-160)/2 = 460 and top (1920-144)/2 = 888.
            surfaceRegion.left = (width - w) / 2;
            surfaceRegion.top = (height - h) / 2;

            // right/bottom is 1 past surface width/height
            surfaceRegion.right = surfaceRegion.left + w;
            // With the numbers above, right is 620 and bottom is 1032. Only left, top, width and
            // height are passed on.
            surfaceRegion.bottom = surfaceRegion.top + h;

            emulator.setSurfaceRegion(surfaceRegion.left, surfaceRegion.top, w, h);
        }
    }

    /*
    The method invoke js function from cocos thread
     */
    public void callJS(final String func, final String obj) {
        // The JS engine is driven from the GL thread, so the call is posted there, not run on the
        // caller's thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // URL encoding leaves no double quote or backslash in the argument, so it
                    // cannot break the string literal. For example, func cb and obj a b give
                    // cb("a+b");, and the JS side must decode it.
                    String newObj = URLEncoder.encode(obj, "UTF-8");
                    String methodBack = func + "(\"" + newObj + "\");";
                    Cocos2dxJavascriptJavaBridge.evalString(methodBack);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
