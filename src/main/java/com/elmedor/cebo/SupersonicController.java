/*
 * Bridges the Supersonic mediation SDK's rewarded video ads to native code. Native init() runs
 * from initLinker. onMainActivityCreate then gets the SDK instance, sends its logs to logcat and
 * installs the listener built by createRewardedVideoListener. That listener logs every SDK event,
 * and for ad opened, ad closed, availability change and reward it forwards the event to the
 * matching native method on the main activity's UI thread. isRewardedVideoAvailable,
 * initRewardedVideo and showRewardedVideo do nothing, or report false, until onMainActivityCreate
 * has set the SDK instance.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class SupersonicController extends NativeInvoker {

    private static final String TAG = "SupersonicController";

    private Supersonic supersonic;
    private RewardedVideoListener rewardedVideoListener;
    /**
     * Makes initRewardedVideo start the SDK only on its first call; later calls only change the
     * user ID.
     */
    private boolean m_isRewardedVideoInitialized = false;

    /**
     * Native receivers for the events the listener forwards; they are always called on the UI
     * thread.
     */
    public native void onRewardedVideoAdRewarded(String placementName, int rewardAmount);

    public native void onRewardedVideoAdOpened();

    public native void onRewardedVideoAdClosed();

    public native void onVideoAvailabilityChanged(boolean canShowAd);

    /**
     * Native-side setup, reached through initLinker when the application links its workers.
     */
    public native void init();

    public SupersonicController(CEBOApplication app) {
        super(app);
    }

    @Override
    public void initLinker() {
        init();
    }

    @Override
    public void onMainActivityCreate(Bundle savedInstanceState) {
        // Every other method tests this instance for null, so none of them act before this line
        // runs.
        supersonic = SupersonicFactory.getInstance();
        // Register LogListener to receive log events from the Supersonic SDK
        supersonic.setLogListener(new LogListener() {
            @Override
            public void onLog(SupersonicLogger.SupersonicTag tag, String message, int logLevel) {
                Log.d(TAG, tag + " " + message);
            }
        });

        // The listener must be built before the next line hands it to the SDK.
        createRewardedVideoListener();
        supersonic.setRewardedVideoListener(rewardedVideoListener);
    }

    @Override
    public void onMainActivityPause(Activity activity)
    {
        if (supersonic != null)
        {
            // call onPause to inform that the app is in paused mode (app not in focus)
            supersonic.onPause(activity);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity)
    {
        if (supersonic != null)
        {
            // call onResume to inform that the app is back in focus
            supersonic.onResume(activity);
        }
    }

    private void createRewardedVideoListener() {
        // The anonymous listener declares methods with the same names as the native ones, which
        // shadow them inside it, so the Runnables call through this reference to reach the
        // controller's native methods.
        final SupersonicController controller = this;
        rewardedVideoListener = new RewardedVideoListener() {
            // Called when the initialization of the Rewarded Video
            // ad units has finished successfully
            public void onRewardedVideoInitSuccess() {
                Log.d(TAG, "onRewardedVideoInitSuccess");
                // Runs the SDK's integration check against the main activity once the ad units are
                // ready.
                IntegrationHelper.validateIntegration(app.get().getMainActivity());
            }

            // Called when the initialization of the Rewarded Video
            // ad units has finished with error
            public void onRewardedVideoInitFail(SupersonicError se) {
                Log.d(TAG, "onRewardedVideoInitFail [" + se.getErrorMessage() + "]");
            }

            public void onRewardedVideoShowFail(SupersonicError se) {
                Log.d(TAG, "onRewardedVideoShowFail [" + se.getErrorMessage() + "]");
            }

            // The Rewarded Video ad view has been opened. Your activity will lose focus.
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "onRewardedVideoAdOpened");
                // With no main activity set, the event is only logged, because the UI thread is
                // reached through that activity.
                if (app.get().getMainActivity() != null) {
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.onRewardedVideoAdOpened();
                        }
                    });
                }
            }

            // The Rewarded Video ad view is about to be closed. Your activity will
            // come back in focus
            public void onRewardedVideoAdClosed() {
                Log.d(TAG, "onRewardedVideoAdClosed");
                if (app.get().getMainActivity() != null) {
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.onRewardedVideoAdClosed();
                        }
                    });
                }
            }

            // available is captured by the Runnable without being declared final, which relies on
            // Java 8 effectively-final capture.
            public void onVideoAvailabilityChanged(boolean available) {
                Log.d(TAG, "onVideoAvailabilityChanged [" + (available ? "YES" : "NO") + "]");
                if (app.get().getMainActivity() != null) {
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.onVideoAvailabilityChanged(available);
                        }
                    });
                }
            }

            // Indicates that the video has started
            public void onVideoStart() {
                Log.d(TAG, "onVideoStart");
            }

            // Invoked when the video ad finished playing.
            public void onVideoEnd() {
                Log.d(TAG, "onVideoEnd");
            }

            // The user completed watching the video and should be rewarded.
            // The placement parameter includes the reward data.
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.d(TAG, "onRewardedVideoAdRewarded [" +
                        (placement.getRewardName() != null ? placement.getRewardName() : "") + "; " +
                        placement.getRewardAmount() + "]");
                if (app.get().getMainActivity() != null) {
                    // Name and amount are read now, on the SDK callback's thread, so the Runnable
                    // carries plain values instead of the placement object.
                    final String placementName = placement.getPlacementName();
                    final int rewardAmount = placement.getRewardAmount();
                    app.get().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.onRewardedVideoAdRewarded(placementName, rewardAmount);
                        }
                    });
                }
            }
        };
    }

    boolean isRewardedVideoAvailable() {
        return supersonic != null && supersonic.isRewardedVideoAvailable();
    }

    void initRewardedVideo(String appKey, String userID) {
        if (supersonic != null) {
            // The first call initializes with the app key and user; any later call ignores appKey
            // and only updates the user ID. For example, ("k1","u1") then ("k2","u2") initializes
            // with k1, then sets the user to u2.
            if (!m_isRewardedVideoInitialized) {
                m_isRewardedVideoInitialized = true;
                supersonic.initRewardedVideo(app.get().getMainActivity(), appKey, userID);
            } else {
                supersonic.setDynamicUserId(userID);
            }
        }
    }

    void showRewardedVideo(String placement) {
        if (supersonic != null) {
            // placement must not be null; an empty string selects the SDK overload that takes no
            // placement name.
            if (placement.length() > 0) {
                supersonic.showRewardedVideo(placement);
            } else {
                supersonic.showRewardedVideo();
            }
        }
    }
}
