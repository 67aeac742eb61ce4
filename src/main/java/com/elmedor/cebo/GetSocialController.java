/*
 * Wraps the GetSocial SDK. initService fetches and initializes the SDK instance and forwards each
 * received referral entry to native code. sendInvite sends an invite through a named provider with
 * the same three referral keys. Until initService runs, getSocial is null. Pause and resume
 * forwarding and sendInvite then do nothing, and getSupportedProviders returns an empty array.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import im.getsocial.sdk.GetSocial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSocialController extends NativeInvoker
{
    private static final String TAG = GetSocialController.class.getName();
    /**
     * Null until initService; each method that uses it checks for null first.
     */
    private GetSocial getSocial;

    @Override
    public void onMainActivityCreate(Bundle savedInstanceState)
    {
        super.onMainActivityCreate(savedInstanceState);
    }

    public GetSocialController(CEBOApplication application)
    {
        super(application);
    }

    @Override
    public void onMainActivityPause(Activity activity)
    {
        super.onMainActivityPause(activity);
        // Lifecycle calls reach the SDK only after initService has set it up.
        if (getSocial != null)
            getSocial.onPause();
    }

    @Override
    public void onMainActivityResume(Activity activity)
    {
        super.onMainActivityResume(activity);
        if (getSocial != null)
            getSocial.onResume(activity);
    }

    private native void init();
    private native void getSocialReferralDataCallback(String psID, String provider, String userHash);

    @Override
    public void initLinker()
    {
        init();
    }

    private void initService()
    {
        // The owning application object must be an android Application for this cast to succeed.
        getSocial = GetSocial.getInstance((Application) app.get());
        getSocial.init();
        // Referral data carries the keys sendInvite puts in it.
        getSocial.setOnReferralDataReceivedListener(new GetSocial.OnReferralDataReceivedListener()
        {
            @Override
            public void onReferralDataReceived(List<Map<String, String>> referralData)
            {
                // Makes one native call per entry; a missing key is passed as null.
                for (Map<String, String> data : referralData)
                    getSocialReferralDataCallback(data.get("psId"), data.get("provider"), data.get("userHash"));
            }
        });
    }

    private void updateSession()
    {
    }

    private void sendInvite(String provider, String psID, String userHash)
    {
        if (getSocial != null)
        {
            Map<String, String> referralData = new HashMap<String, String>();
            referralData.put("psId", psID);
            referralData.put("provider", provider);
            referralData.put("userHash", userHash);
            // The three nulls and the map go straight to the SDK, and nothing is reported back to
            // native code from here.
            getSocial.inviteFriendsUsingProvider(provider, null, null, null, referralData);
        }
    }

    private String[] getSupportedProviders()
    {
        // Empty rather than null before initService, so callers get an array even before
        // initialization.
        String providers[] = new String[0];
        if (getSocial != null)
            providers = getSocial.getSupportedInviteProviders();
        return providers;
    }
}
