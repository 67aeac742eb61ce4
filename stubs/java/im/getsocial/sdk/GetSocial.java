/*
 * Stand-in for the GetSocial SDK (social service not reachable here): records init, pause/resume and
 * invites; supported providers and referral data are what the test gave.
 */
package im.getsocial.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One shared object, made by the first getInstance(context) call; the no-argument getInstance
 * gives null before then. Invites are only recorded, providers stay empty until given, and
 * referral data reaches the listener whichever arrives first.
 */
public class GetSocial {
    private static GetSocial instance;
    private boolean initialized, paused;
    private String[] providers = new String[0];
    private OnReferralDataReceivedListener referralListener;
    private List<Map<String, String>> referralData;
    private final List<String> inviteProviders = new ArrayList<String>();
    private final List<Map<String, String>> inviteReferralData = new ArrayList<Map<String, String>>();

    public interface OnReferralDataReceivedListener {
        void onReferralDataReceived(List<Map<String, String>> referralData);
    }

    public static GetSocial getInstance(Context context) {
        if (instance == null) {
            instance = new GetSocial();
        }
        return instance;
    }

    public void init() {
        initialized = true;
    }

    /** Referral data given before the listener is set reaches it once it is set. */
    public void setOnReferralDataReceivedListener(OnReferralDataReceivedListener listener) {
        referralListener = listener;
        if (referralData != null) {
            listener.onReferralDataReceived(referralData);
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume(Activity activity) {
        paused = false;
    }

    public void inviteFriendsUsingProvider(String provider, String subject, String text, Bitmap image,
            Map<String, String> referralData) {
        inviteProviders.add(provider);
        inviteReferralData.add(referralData);
    }

    public String[] getSupportedInviteProviders() {
        return providers;
    }

    public void giveReferralData(List<Map<String, String>> data) {
        referralData = data;
        if (referralListener != null) {
            referralListener.onReferralDataReceived(data);
        }
    }

    public static GetSocial getInstance() { return instance; }
    public void giveSupportedInviteProviders(String... p) { providers = p; }
    public boolean isInitialized() { return initialized; }
    public boolean isPaused() { return paused; }
    public List<String> getInviteProviders() { return inviteProviders; }
    public List<Map<String, String>> getInviteReferralData() { return inviteReferralData; }
}
