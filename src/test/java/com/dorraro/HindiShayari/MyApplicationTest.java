/*
 * Checks two start-up behaviours under Robolectric. The "dark_mode" value in the "device_info"
 * preferences picks the default night mode when the application's onCreate runs. With ads and the
 * open-ad flag on, bringing the main screen to the foreground requests an app-open ad and still
 * reaches the resumed home screen. The AppConfig fields are static, so tearDown turns ads off and
 * stops the server that the ad test starts, keeping later tests unaffected.
 */
package com.dorraro.HindiShayari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import org.robolectric.RuntimeEnvironment;

import com.dorraro.HindiShayari.quotesdiary.MainActivity;
import com.google.android.gms.ads.appopen.AppOpenAd;

import apistub.ApiServer;
import app.gallery.HomeFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import testsupport.Env;
import utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private ApiServer server;

    @After
    public void tearDown() {
        // Static field: without this reset, ads stay on for every test that runs after this one in
        // the same process.
        AppConfig.adsEnabled = false;
        // Only the ad test starts a server; after the dark-mode test this is still null.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void darkModeSettingIsAppliedAtStart() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String[] settings = {"on", "off", "system"};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO,
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        for (int i = 0; i < settings.length; i++) {
            // commit() writes synchronously, so the onCreate call just below already reads the new
            // value.
            app.getSharedPreferences("device_info", Context.MODE_PRIVATE).edit()
                    .putString("dark_mode", settings[i]).commit();
            // onCreate is called again by hand for each setting. For example, i = 0 writes "on"
            // and expects MODE_NIGHT_YES; i = 2 writes "system" and expects
            // MODE_NIGHT_FOLLOW_SYSTEM.
            app.onCreate();
            assertEquals(settings[i], modes[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void comingToTheForegroundWithAdsOnGoesOnWithoutAnAd() throws Exception {
        server = Env.startServer();
        AppConfig.adsEnabled = true;
        AppConfig.openAdFlag = true;
        // Setting up this provider lets ProcessLifecycleOwner receive activity callbacks, so the
        // process-level STARTED check below can pass.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Cleared so the wait below passes only once an app-open ad is requested during this test.
        AppOpenAd.lastAdUnitId = null;

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Env.waitUntil(() -> AppOpenAd.lastAdUnitId != null);
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        assertTrue(controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        // Even with the ad request made, the screen goes on to show the home fragment under the
        // tag "home".
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
    }
}
