/*
 * Bridges the Facebook SDK and native code: native methods supply the permission lists and receive
 * every result, while the private methods run logins, Graph requests and dialogs. A single
 * CallbackManager is created when the main activity is created. It holds the login callback and
 * every dialog callback, so results arrive only after handleActivityResult passes activity results
 * into it. The one login callback serves two flows, told apart by pendingReauthorizeCallbackId. A
 * publish reauthorization answers through requestCallback, while an ordinary read login goes on to
 * load the friend list. isLoginning marks a read login in progress, so the friend load can report
 * it as a login through nativeLoginWithFriends.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookController extends NativeInvoker
{


    private static final String TAG = FacebookController.class.getName();
    /**
     * Created in onMainActivityCreate and shared by the login callback and every invite and
     * game-request dialog, so one handleActivityResult call reaches them all.
     */
    private CallbackManager callbackManager;
    /**
     * Callback id of the publish reauthorization in flight, or -1 when there is none. The login
     * callbacks test it to pick the reauthorization branch and reset it to -1 after answering.
     */
    private int pendingReauthorizeCallbackId = -1;
    /**
     * Cached publish state read by isPublishGranted(). It starts false, so the first
     * reauthorizePublish call always goes through the login dialog.
     */
    private boolean isPublishGranted = false;

    public FacebookController(CEBOApplication application)
    {
        super(application);
    }

    @Override
    public void onMainActivityCreate(Bundle savedInstanceState)
    {
        // Any login or dialog must run after this line, since they register on this manager. The
        // manager is rebuilt and the login callback re-registered each time the main activity is
        // created.
        callbackManager = CallbackManager.Factory.create();
        // On the AmazonTV platform, login switches to device-auth behavior before the callback is
        // registered or any login starts.
        if (InAppPurchasesUtils.PlatformType == Platforms.AmazonTV)
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.DEVICE_AUTH);
        // One callback for every login started through LoginManager: both the read login from
        // openSession and the publish login from reauthorizePublish.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // A pending id means this success answers reauthorizePublish. The id is reset to
                // -1 so that a later read login takes the other branch.
                if (pendingReauthorizeCallbackId != -1)
                {
                    // The user may finish the dialog without granting every publish permission.
                    isPublishGranted = AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList(publishPermissions()));
                    // Reports whether all publish permissions were granted, for example false when
                    // only some of them were.
                    requestCallback(pendingReauthorizeCallbackId, isPublishGranted);
                    pendingReauthorizeCallbackId = -1;
                }
                else
                {
                    // A read login succeeded. The friend load that follows sees isLoginning still
                    // true and finishes the login through nativeLoginWithFriends.
                    loadListOfFriends();
                }
            }

            @Override
            public void onCancel()
            {
                // Cancel and error are handled alike. A pending reauthorization is answered false
                // and cleared; otherwise the read login ends and native code gets an empty error
                // string.
                if (pendingReauthorizeCallbackId != -1)
                {
                    isPublishGranted = false;
                    requestCallback(pendingReauthorizeCallbackId, false);
                    pendingReauthorizeCallbackId = -1;
                }
                else
                {
                    // Cleared so that a later friend load is not reported as a login.
                    isLoginning = false;
                    nativeLoginFailed("");
                }
            }

            @Override
            public void onError(FacebookException e)
            {
                // Same handling as onCancel; the exception's details are not passed on to native
                // code.
                if (pendingReauthorizeCallbackId != -1)
                {
                    isPublishGranted = false;
                    requestCallback(pendingReauthorizeCallbackId, false);
                    pendingReauthorizeCallbackId = -1;
                }
                else
                {
                    isLoginning = false;
                    nativeLoginFailed("");
                }
            }
        });
    }

    @Override
    public void onMainActivitySaveInstanceState(Bundle savedInstanceState) { }

    @Override
    public void onMainActivityPause(Activity activity) { }

    @Override
    public void onMainActivityResume(Activity activity) { }

    @Override
    public void onMainActivityDestroy() { }

    /***********************************************************************************************
     * VARIABLES
     **********************************************************************************************/
    private boolean isLoginning = false;

    /***********************************************************************************************
     * UTILS
     **********************************************************************************************/
    private String getUserInfoParameter(JSONObject userInfo, String key)
    {
        // Returns the key's string value, or an empty string when the object is null or lacks the
        // key. For example, key "email" on {"id":"42"} throws JSONException inside and yields "".
        String result = "";
        if (userInfo != null)
        {
            try
            {
                result = userInfo.getString(key);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    private void updateUserInfo()
    {
        // Asks the Graph API for the current user's own record. The callback turns each field into
        // a string that is empty when missing, so a null object gives four empty strings.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                String fbID       = getUserInfoParameter(user, "id");
                String email      = getUserInfoParameter(user, "email");
                String first_name = getUserInfoParameter(user, "first_name");
                String last_name  = getUserInfoParameter(user, "last_name");

                nativeUserInfoUpdated(fbID, email, first_name, last_name);
            }
        });
        Bundle parameters = new Bundle();
        // Only these four fields are requested, so any field read in the callback must be listed
        // here or it comes back as an empty string.
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        // Runs in the background, so nativeUserInfoUpdated is called later from the callback, not
        // before this method returns.
        request.executeAsync();
    }

    /***********************************************************************************************
     * LOGIN/LOGOUT
     **********************************************************************************************/

    private void logout()
    {
        // Clears both flags along with the SDK session. The next openSession then finds no token
        // and starts a fresh read login, and the next reauthorizePublish shows the dialog.
        isLoginning = false;
        isPublishGranted = false;
        LoginManager.getInstance().logOut();
    }

    private void openSession(boolean isPublish)
    {
        // With a usable token, native code gets the token and user id at once and no friend list
        // is loaded. Otherwise a read login starts and the result arrives through the login
        // callback.
        if (isSessionAvailable(isPublish))
        {
            nativeLogin(AccessToken.getCurrentAccessToken().getToken(), AccessToken.getCurrentAccessToken().getUserId());
        }
        else
        {
            // Set before the login so that the friend load after a success reports through
            // nativeLoginWithFriends.
            isLoginning = true;
            LoginManager.getInstance().logInWithReadPermissions(
                    app.get().getMainActivity(), Arrays.asList(readPermissions()));
        }
    }

    private boolean isSessionAvailable(boolean ispublish)
    {
        // False without a token. With ispublish true, the token must also hold every permission
        // returned by readPermissions(), so a token missing one of them gives false and forces a
        // new login.
        boolean result = (AccessToken.getCurrentAccessToken() != null);
        if (result && ispublish)
        {
            result = AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList(readPermissions()));
        }
        return result;
    }

    /***********************************************************************************************
     * INVITE
     **********************************************************************************************/

    private void invite(String title, String message, String previewImageUrl, String url)
    {
        // With no main activity or no usable invite dialog, native code gets the cancelled
        // callback straight away, before this method returns.
        final Activity act = app.get().getMainActivity();
        if (act == null || !AppInviteDialog.canShow())
            inviteRequestCancelled();
        else
        {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog d = new AppInviteDialog(act);
            // Each outcome maps to one native call: success to sent, cancel to cancelled, error to
            // network error. The callback fires only once handleActivityResult passes the dialog
            // result on.
            d.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>()
            {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    inviteRequestSent();
                }

                @Override
                public void onCancel() {
                    inviteRequestCancelled();
                }

                @Override
                public void onError(FacebookException e) {
                    inviteRequestNetworkError();
                }
            });
            d.show(content);
        }
    }

    /***********************************************************************************************
     * SEND REQUEST | FB FRIENDS TO APP FRIENDS FOR NOTIFICATION
     **********************************************************************************************/

    private void sendRequestToUser(String[] friends, String title, String message, final String data, final String filters,
                                   final int callbackId)
    {
        // Answers callbackId through requestCallback on each path: false when there is no
        // activity; otherwise true on success and false on cancel or error.
        final Activity act = app.get().getMainActivity();
        if (act == null)
            requestCallback(callbackId, false);
        else
        {
            // data becomes the request's object id and filters its data payload. The friend ids
            // are joined with commas, so {"1","2"} becomes "1,2".
            GameRequestContent content = new GameRequestContent.Builder()
                    .setActionType(GameRequestContent.ActionType.SEND)
                    .setTitle(title)
                    .setMessage(message)
                    .setObjectId(data)
                    .setData(filters)
                    .setTo(TextUtils.join(",", friends))
                    .build();
            GameRequestDialog d = new GameRequestDialog(act);
            d.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
            {
                @Override
                public void onSuccess(GameRequestDialog.Result result)
                {
                    requestCallback(callbackId, true);
                }

                @Override
                public void onCancel()
                {
                    requestCallback(callbackId, false);
                }

                @Override
                public void onError(FacebookException e)
                {
                    requestCallback(callbackId, false);
                }
            });
            d.show(content);
        }
    }

    /***********************************************************************************************
     * RESEND PUBLISH PERMISSIONS
     **********************************************************************************************/

    private void reauthorizePublish(int callbackId)
    {
        // Relies on the cached flag, not on the token's permissions. The flag is set only by a
        // reauthorization that grants every publish permission and cleared by logout or a failed
        // one.
        if (isPublishGranted())
            requestCallback(callbackId, true);
        else
        {
            // Stored before the login so that the shared login callback answers this id. Only one
            // id is held, so a second call before the result replaces the first.
            pendingReauthorizeCallbackId = callbackId;
            LoginManager.getInstance().logInWithPublishPermissions(app.get().getMainActivity(), Arrays.asList(publishPermissions()));
        }
    }

    /***********************************************************************************************
     * GET FRIENDS
     **********************************************************************************************/

    private void getFriends() { loadListOfFriends(); }

    /**
     * Fetches the user's friends with the current token and hands native code an array of their
     * ids. After a read login, it first finishes the login with the same array.
     */
    private void loadListOfFriends()
    {

        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback()
        {

            @Override
            public void onCompleted(JSONArray array, GraphResponse response)
            {
                // Sized from the response so that indexes match: a null array gives an empty one,
                // and three friends give three slots.
                String friends[] = new String[(array != null)?array.length():0];
                if (array != null)
                {
                    Log.d(TAG, array.toString());

                    for(int index = 0; index < array.length(); index++)
                    {
                        // Defaults to "" so that an entry without an id still fills its slot;
                        // [{"id":"1"},{}] yields ["1",""].
                        String fbID = "";
                        try
                        {
                            fbID = array.getJSONObject(index).getString("id");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        friends[index] = fbID;
                    }
                }
                // Only the friend load that follows a read login reports the login. The flag is
                // cleared first so that later loads skip this step.
                if (isLoginning)
                {
                    isLoginning = false;
                    nativeLoginWithFriends(AccessToken.getCurrentAccessToken().getToken(), AccessToken.getCurrentAccessToken().getUserId(), friends);
                }
                // Called after every load, login or not, so native code also gets the friend list
                // on the login path.
                getFriendsCallback(friends);
            }
        });
        request.executeAsync();
    }

    /***********************************************************************************************
     * JNI
     **********************************************************************************************/
    public native void init();
    private native void nativeUserInfoUpdated(String fbID, String email, String first_name, String last_name);
    private native void nativeLoginFailed(String error);
    private native void nativeLogin(String fbToken, String fbID);
    private native void nativeLoginWithFriends(String fbToken, String fbID, String friends[]);
    private native void getFriendsCallback(String friends[]);
    private native void getCurrencyCallback(String currency, int callBackId);
    private native String[] readPermissions();
    private native String[] publishPermissions();
    private native void requestCallback(int requestID, boolean success);
    private native void inviteRequestSent();
    private native void inviteRequestCancelled();
    private native void inviteRequestNetworkError();

    /***********************************************************************************************
     * API
     **********************************************************************************************/
    private boolean canInvite(String pictureUrl, String inviteUrl)
    {
        Log.d(TAG, "canInvite");
        // Makes the same test as invite, so true means invite will not take its immediate
        // cancelled path at this moment.
        return (app.get().getMainActivity() != null && AppInviteDialog.canShow());
    }

    private boolean isSocialSessionAvailable()
    {
        // Any token counts here, whatever its permissions, unlike isSessionAvailable(true).
        return AccessToken.getCurrentAccessToken() != null;
    }

    private boolean isPublishGranted()
    {
        return isPublishGranted;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            // Routes the result to the login and dialog callbacks registered on callbackManager.
            // Any exception it throws is printed and dropped rather than reaching the caller.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void initLinker()
    {
        init();
    }
}
