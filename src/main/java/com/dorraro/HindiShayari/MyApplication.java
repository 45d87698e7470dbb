/*
 * Sets up process-wide services when the app process starts, and shows an app-open ad each time
 * the whole app comes back to the foreground. onCreate starts OneSignal, the local database, the
 * Facebook SDK, night mode and the device and API helpers, then registers the class for
 * per-activity callbacks and for process lifecycle events. onActivityStarted keeps currentActivity
 * on the last app screen that started, and the process onStart passes that activity to the nested
 * AppOpenAdManager. The manager owns the one cached ad and its loading, showing and age state, and
 * it loads an ad only after a show attempt finds none ready.
 */
package com.dorraro.HindiShayari;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import utils.AppConfig;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.onesignal.OneSignal;

import helpers.ApiClient;
import utils.DBHelper;
import helpers.DeviceInfo;

import java.util.Date;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private AppOpenAdManager appOpenAdManager;
    /**
     * Last activity seen starting while no ad was on screen, and the one the ad is shown over. It
     * is null until the first activity starts.
     */
    private Activity currentActivity;

    @Override
    public void onActivityStarted(Activity activity) {
        // While the ad is up, its own full-screen activity also starts, so skipping the update
        // here keeps currentActivity on the app's own screen.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));
        // A VmPolicy from a fresh builder has no detections or penalties, so installing it
        // replaces any earlier VM policy with an empty one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        DBHelper dbHelper = new DBHelper(getApplicationContext());
        // Calls the helper's onCreate directly with the writable database, so that code runs at
        // every process start.
        dbHelper.onCreate(dbHelper.getWritableDatabase());
        FacebookSdk.sdkInitialize(getApplicationContext());
        DeviceInfo deviceInfo = new DeviceInfo(this);
        // Night mode is set before any activity exists, so the first screen already inflates with
        // the chosen mode. A value other than on, off or system leaves the default mode untouched.
        switch (deviceInfo.getDarkMode()) {
            case "on":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
        deviceInfo.init();
        new ApiClient(getApplicationContext()).init();

        // Register activity lifecycle to detect current activity
        registerActivityLifecycleCallbacks(this);

        // Ads Initialization
        MobileAds.initialize(this, MyApplication::onAdsInitialized);

        // The process lifecycle sends onStart once when the app as a whole comes to the
        // foreground, not once per activity, and that is what triggers the app-open ad.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Activities start only after Application.onCreate returns, so onActivityStarted still
        // finds the manager set even though it is created last.
        appOpenAdManager = new AppOpenAdManager();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // On the first foreground no ad is cached yet, so the manager only starts a load. The ad
        // then appears on a later return to the foreground, if it loaded and is under four hours
        // old.
        if (AppConfig.adsEnabled && AppConfig.openAdFlag) {
            appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }

    /**
     * The initialization status is not examined, and ad loading does not wait for this callback.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    /**
     * The listener runs once the ad is dismissed or fails to show, or right away when none is
     * ready. If an ad is already showing, nothing is called.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    public interface OnShowAdCompleteListener { // A callback to track the ad state
        void onShowAdComplete();
    }

    /**
     * Holds at most one loaded ad. isLoadingAd blocks overlapping loads, isShowingAd blocks a
     * second show, and loadTime stamps when the held ad arrived so that a stale ad counts as
     * absent.
     */
    private static class AppOpenAdManager {
        private final String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;

        private long loadTime = 0;

        public AppOpenAdManager() {
        }

        private void loadAd(Context context) {
            if (AppConfig.adsEnabled && AppConfig.openAdFlag) {
                // Do not load ad if there is an unused ad or one is already loading.
                if (isLoadingAd || isAdAvailable()) {
                    return;
                }

                // Set before the asynchronous load starts. Both load callbacks clear it, so a
                // later call can try again, including after a failure.
                isLoadingAd = true;

                AdRequest request = new AdRequest.Builder().build();
                AppOpenAd.load(
                        context, adUnitId, request,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(AppOpenAd ad) {
                                appOpenAd = ad;
                                isLoadingAd = false;
                                // Milliseconds since the epoch, compared against the four-hour
                                // limit in isAdAvailable.
                                loadTime = (new Date()).getTime();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                isLoadingAd = false;
                            }
                        });
            }
        }

        private void showAdIfAvailable(final Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                // The listener is told at once so the caller is not left waiting, and then a load
                // starts with the activity as its context.
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }

            // Dismissal and failure both drop the ad, clear the showing flag, notify the listener
            // and start a fresh load, so each loaded ad is shown at most once.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                        }
                    });
            // Set before show(), so onActivityStarted ignores the ad's own activity and any show
            // request that arrives meanwhile returns early.
            isShowingAd = true;
            appOpenAd.show(activity);
        }

        /**
         * An ad still held after four hours counts as missing, so loadAd will load a new one to
         * replace it.
         */
        private boolean isAdAvailable() {
            // Check if ad exists and can be shown.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        /**
         * Foreground entry point, passing a listener that does nothing.
         */
        private void showAdIfAvailable(final Activity activity) {
            showAdIfAvailable(
                    activity,
                    new OnShowAdCompleteListener() {
                        @Override
                        public void onShowAdComplete() {
                        }
                    });
        }

        /**
         * With four hours the limit is 3,600,000 × 4 = 14,400,000 ms. An ad loaded 3 hours ago
         * (10,800,000 ms) passes, and one loaded 5 hours ago (18,000,000 ms) fails.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }
}
