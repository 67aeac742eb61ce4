/*
 * Stand-in for the Supersonic SDK (ad service not reachable here): records what the app hands it;
 * availability is what giveRewardedVideoAvailable set, events come from a test calling the listener.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.LogListener;

import java.util.ArrayList;
import java.util.List;

public class Supersonic {
    private LogListener logListener;
    private RewardedVideoListener rewardedVideoListener;
    private String appKey, userId;
    private boolean paused, available;
    /** Placement names shown; null for the default placement. */
    private final List<String> shown = new ArrayList<String>();

    public void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    public void setDynamicUserId(String userId) {
        this.userId = userId;
    }

    public boolean isRewardedVideoAvailable() {
        return available;
    }

    public void showRewardedVideo(String placement) {
        shown.add(placement);
    }

    public void showRewardedVideo() {
        shown.add(null);
    }

    public void onPause(Activity activity) {
        paused = true;
    }

    public void onResume(Activity activity) {
        paused = false;
    }

    public void giveRewardedVideoAvailable(boolean a) { available = a; }
    public LogListener getLogListener() { return logListener; }
    public RewardedVideoListener getRewardedVideoListener() { return rewardedVideoListener; }
    public String getAppKey() { return appKey; }
    public String getUserId() { return userId; }
    public boolean isPaused() { return paused; }
    public List<String> getShownPlacements() { return shown; }
}
