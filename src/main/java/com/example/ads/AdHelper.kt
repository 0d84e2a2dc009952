/*
 * Loads and shows three kinds of full-screen AdMob ads (app open, interstitial and rewarded),
 * keeping at most one ready ad of each kind in mutable fields shared through a single object. init
 * starts the SDK and the first loads. Each loader tries the real unit id first; on failure it
 * loads the test id at once and posts a retry of the real id a minute later. Show methods attach a
 * full-screen callback, clear the held ad once it is dismissed or fails to show, and start the
 * next load. Callers of showInterstitial and showRewarded get onAdDismissed whether or not an ad
 * was ready, so their flow continues.
 */
package com.example.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object AdHelper {

    // 🔹 Real AdMob IDs
    const val REAL_BANNER_ID = "REPLACE_WITH_BANNER_AD_UNIT_ID"
    const val REAL_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
    const val REAL_REWARDED_ID = "REPLACE_WITH_REWARDED_AD_UNIT_ID"
    const val REAL_APP_OPEN_ID = "ca-app-pub-3940256099942544/3419835294"

    // 🔹 Test AdMob IDs
    const val TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
    const val TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
    const val TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917"
    const val TEST_APP_OPEN_ID = "ca-app-pub-3940256099942544/3419835294"

    /**
     * One minute between a failed real load and the next real attempt.
     */
    private const val RETRY_DELAY_MS = 60_000L
    /**
     * Bound to the main looper, so every scheduled retry runs on the main thread whichever thread
     * delivered the failure.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each slot holds the one ready ad of its kind; null means nothing is ready, and a show call
     * then takes its no-ad path.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set when the SDK reports the app open ad on screen, not when show is called, and cleared on
     * dismissal or a failed show; while true, further show requests return at once.
     */
    var isAppOpenAdShowing = false
    private var isAppOpenReal = false
    private var isInterstitialReal = false
    private var isRewardedReal = false

    /**
     * Initializes the Mobile Ads SDK and loads all ads.
     */
    fun init(context: Context) {
        // The completion listener is empty, so the loads below start without waiting for
        // initialization to finish.
        MobileAds.initialize(context) {}

        // All three start with real unit ids; the switch to test ids happens only inside each
        // load's failure callback.
        loadInterstitial(context, tryReal = true)
        loadRewarded(context, tryReal = true)
        loadAppOpenAd(context, tryReal = true)
    }

    // ---------------- App Open Ads ----------------

    /**
     * Loads an App Open Ad, falling back to a test ad if the real one fails.
     */
    fun loadAppOpenAd(context: Context, tryReal: Boolean) {
        val adId = if (tryReal) REAL_APP_OPEN_ID else TEST_APP_OPEN_ID

        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                // A later successful load overwrites any ad already held, so a real ad arriving
                // from a retry replaces a test ad loaded in the meantime.
                appOpenAd = ad
                isAppOpenReal = tryReal

                Log.d("AdMob", if (tryReal) "Real App Open Ad Loaded" else "Test App Open Ad Loaded")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.d("AdMob", "App Open Ad Failed: ${error.message}")

                // If real ad failed, try test ad and schedule a retry for the real one
                if (tryReal) {
                    // Example: the real load fails at t = 0, so a test load starts now and a real
                    // load is posted for t = 60 s; if that fails too, the same repeats and the
                    // next real try is at t = 120 s.
                    loadAppOpenAd(context, false)
                    scheduleRetry(context) { loadAppOpenAd(it, true) }
                } else {
                    // A failed test load empties the slot even if an earlier load had filled it,
                    // and schedules nothing further.
                    appOpenAd = null
                }
            }
        }

        // Loading is asynchronous: this returns before either callback above has changed the slot.
        AppOpenAd.load(context, adId, AdRequest.Builder().build(), loadCallback)
    }

    /**
     * Shows the App Open Ad if it's available.
     */
    fun showAppOpenAdIfAvailable(activity: Activity) {
        if (isAppOpenAdShowing) return

        // With an empty slot this method does nothing and starts no load, unlike the interstitial
        // and rewarded show methods.
        if (appOpenAd != null) {
            // The callback is attached before show so no show event is missed; both exit paths
            // clear the slot and the flag before reloading, leaving the slot empty until the new
            // load arrives.
            appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null
                    isAppOpenAdShowing = false
                    // Load the next ad
                    loadAppOpenAd(activity, true)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    isAppOpenAdShowing = false
                    // Load the next ad
                    loadAppOpenAd(activity, true)
                }

                override fun onAdShowedFullScreenContent() {
                    isAppOpenAdShowing = true
                }
            }
            appOpenAd?.show(activity)
        }
    }

    // ---------------- Interstitial Ads ----------------

    private fun loadInterstitial(context: Context, tryReal: Boolean) {
        val adId = if (tryReal) REAL_INTERSTITIAL_ID else TEST_INTERSTITIAL_ID

        InterstitialAd.load(
            context,
            adId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.d("AdMob", "Interstitial Ad Failed: ${error.message}")
                    // Same fallback as the app open loader: test id now, real id again after one
                    // minute.
                    if (tryReal) {
                        loadInterstitial(context, false)
                        scheduleRetry(context) { loadInterstitial(it, true) }
                    } else {
                        interstitialAd = null
                    }
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    isInterstitialReal = tryReal

                    Log.d("AdMob", if (tryReal) "Real Interstitial Ad Loaded" else "Test Interstitial Ad Loaded")
                }
            }
        )
    }

    /**
     * Shows the Interstitial Ad.
     */
    fun showInterstitial(activity: Activity, onAdDismissed: () -> Unit) {
        // The safe call skips attaching when no ad is held; that case is handled by the run block
        // below.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Order on dismissal: drop the used ad, start the next load, then hand control
                // back to the caller.
                interstitialAd = null
                loadInterstitial(activity, true)
                onAdDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Log.d("AdMob", "Interstitial Ad Failed to Show: ${error.message}")
                interstitialAd = null
                loadInterstitial(activity, true)
                onAdDismissed() // Proceed even if ad fails to show
            }
        }

        // show returns Unit when an ad exists, so the elvis branch runs only when the slot is
        // null; there the caller continues first and the load starts afterwards.
        interstitialAd?.show(activity) ?: run {
            // If the ad is not ready, proceed immediately.
            onAdDismissed()
            loadInterstitial(activity, true) // Try to load a new one for next time
        }
    }

    // ---------------- Rewarded Ads ----------------

    private fun loadRewarded(context: Context, tryReal: Boolean) {
        val adId = if (tryReal) REAL_REWARDED_ID else TEST_REWARDED_ID

        RewardedAd.load(
            context,
            adId,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.d("AdMob", "Rewarded Ad Failed: ${error.message}")
                    // Same fallback as the other loaders: test id now, real id again after one
                    // minute.
                    if (tryReal) {
                        loadRewarded(context, false)
                        scheduleRetry(context) { loadRewarded(it, true) }
                    } else {
                        rewardedAd = null
                    }
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    isRewardedReal = tryReal

                    Log.d("AdMob", if (tryReal) "Real Rewarded Ad Loaded" else "Test Rewarded Ad Loaded")
                }
            }
        )
    }

    /**
     * Shows the Rewarded Ad and grants the reward.
     */
    fun showRewarded(activity: Activity, onRewardEarned: () -> Unit, onAdDismissed: () -> Unit) {
        // Attached only when an ad is held, with the same drop, reload, then notify order as the
        // interstitial.
        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                rewardedAd = null
                loadRewarded(activity, true)
                onAdDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Log.d("AdMob", "Rewarded Ad Failed to Show: ${error.message}")
                rewardedAd = null
                loadRewarded(activity, true)
                onAdDismissed() // Proceed even if ad fails to show
            }
        }

        // The lambda is the reward listener, separate from dismissal: a user who earns the reward
        // gets onRewardEarned and later onAdDismissed, while one who closes early gets only
        // onAdDismissed.
        rewardedAd?.show(activity) {
            // This block is called when the user has earned the reward
            onRewardEarned()
        } ?: run {
            // If the ad is not ready, proceed immediately.
            onAdDismissed()
            loadRewarded(activity, true) // Try to load a new one for next time
        }
    }

    // The retry gets the application context, so a queued retry never holds an activity
    private fun scheduleRetry(context: Context, retryAction: (Context) -> Unit) {
        // Every load and further retry triggered from this retry also runs with the application
        // context.
        val appContext = context.applicationContext
        // Each failed real load posts its own retry, and posted retries are not cancelled when an
        // ad loads later.
        handler.postDelayed({ retryAction(appContext) }, RETRY_DELAY_MS)
    }
}
