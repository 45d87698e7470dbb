package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import interfaces.QuoteItemClickListener;
import utils.AppConfig;

/**
 * Interstitial gate and banner. An action goes through showAd: if an interstitial is ready it is
 * shown first and the action runs when it closes; otherwise the action runs at once.
 */
public class AdManager {

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * One interstitial for the whole app, since every screen makes its own AdManager.
     */
    private static InterstitialAd interstitialAd;
    private static boolean isLoading = false;

    private final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
        loadInterstitial();
    }

    private void loadInterstitial() {
        if (!AppConfig.adsEnabled || activity == null || interstitialAd != null || isLoading) {
            return;
        }
        isLoading = true;
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        isLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoading = false;
                    }
                });
    }

    /**
     * Runs cb.onItemClick(pos, tag), after the interstitial if one is ready.
     */
    public void showAd(int pos, String tag, QuoteItemClickListener cb) {
        if (interstitialAd == null || activity == null) {
            cb.onItemClick(pos, tag);
            loadInterstitial();
            return;
        }
        InterstitialAd ad = interstitialAd;
        // An interstitial is shown once.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                cb.onItemClick(pos, tag);
                loadInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                cb.onItemClick(pos, tag);
                loadInterstitial();
            }
        });
        ad.show(activity);
    }

    /**
     * Puts a banner into the given container when ads are on; otherwise hides the container.
     */
    public void showBanner(View banner) {
        if (banner == null) {
            return;
        }
        if (!AppConfig.adsEnabled || !(banner instanceof ViewGroup)) {
            banner.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        ((ViewGroup) banner).removeAllViews();
        ((ViewGroup) banner).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
