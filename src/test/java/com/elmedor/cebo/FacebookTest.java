/*
 * Drives the Facebook worker the way the game does, and plays the part of the login and dialog
 * screens by answering each started activity with a result. start primes the SDK with a user,
 * friends and granted permissions, then launches the app. It also records the game log size, so
 * since() checks only what each test caused. The tests cover login with and without a token,
 * failed login, publish permission requests, invites and game requests.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class FacebookTest extends AppTestBase {
    private static final String FB = "FacebookController.";
    private Object fb;
    /**
     * The game log size at the end of start(); since() reads from this index on.
     */
    private int seen;

    private void start(String... friends) throws Exception {
        FacebookSdk.giveUser("u1", null, "Ann", "Lee");
        FacebookSdk.giveFriends(friends);
        FacebookSdk.giveGrantedPermissions("public_profile", "email", "user_friends", "publish_actions");
        FacebookSdk.giveInviteDialogCanShow(false);
        launch();
        fb = worker("facebook");
        seen = game().size();
    }

    /** The host's part: the screen started for code gives its result to the activity. */
    private Intent answer(int code, int result, Intent data) {
        // Fails unless the next screen started for a result used the expected request code. The
        // returned intent lets tests read what was asked for.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        activity.onActivityResult(code, result, data);
        idle();
        return started.intent;
    }

    /** The game calls since start(), without the permission lists it was asked for. */
    private List<String> since() {
        List<String> calls = new ArrayList<String>();
        // Lines ending in Permissions() are dropped, so the expected lists name only the calls
        // under test.
        for (String line : game().subList(seen, game().size()))
            if (!line.endsWith("Permissions()"))
                calls.add(line);
        return calls;
    }

    @Test
    public void loginWithoutTokenEndsInLoginWithFriends() throws Exception {
        start("f1", "f2");
        call(fb, "openSession", false);
        // A fresh login asks for read permissions only, without publish_actions.
        assertEquals("[public_profile, email, user_friends]",
                answer(FacebookSdk.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null).getStringExtra("permissions"));
        // The token is read after login so that the expected lines can include it.
        String token = AccessToken.getCurrentAccessToken().getToken();
        awaitGame(FB + "getFriendsCallback");
        assertTrue((Boolean) call(fb, "isSocialSessionAvailable"));

        FacebookSdk.giveFriends("f3");
        call(fb, "getFriends");
        awaitGame(FB + "getFriendsCallback([f3])");
        call(fb, "updateUserInfo");
        awaitGame(FB + "nativeUserInfoUpdated");
        // With a usable token, openSession reports nativeLogin at once and starts no login screen.
        call(fb, "openSession", true);
        assertNull("a usable token starts no screen", shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(FB + "nativeLoginWithFriends(" + token + ", u1, [f1, f2])",
                FB + "getFriendsCallback([f1, f2])", FB + "getFriendsCallback([f3])",
                FB + "nativeUserInfoUpdated(u1, , Ann, Lee)", FB + "nativeLogin(" + token + ", u1)"), since());
    }

    @Test
    public void cancelledOrFailedLoginReportsLoginFailed() throws Exception {
        start("f1");
        call(fb, "openSession", false);
        // Both a cancelled result and an OK result carrying an error extra end in
        // nativeLoginFailed.
        answer(FacebookSdk.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        call(fb, "openSession", false);
        answer(FacebookSdk.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(FacebookSdk.EXTRA_ERROR, "network"));
        call(fb, "getFriends");
        awaitGame(FB + "getFriendsCallback");
        // After the failed logins, getFriends answers with an empty list and reports no login.
        assertEquals("a later friend load reports no login", Arrays.asList(FB + "nativeLoginFailed()",
                FB + "nativeLoginFailed()", FB + "getFriendsCallback([])"), since());
        assertFalse((Boolean) call(fb, "isSocialSessionAvailable"));
    }

    @Test
    public void publishGrantIsKeptUntilLogout() throws Exception {
        start("f1");
        // The first publish request starts a login screen asking only for publish_actions. Once
        // that is granted, request 8 answers true without a screen.
        call(fb, "reauthorizePublish", 7);
        assertEquals("[publish_actions]",
                answer(FacebookSdk.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null).getStringExtra("permissions"));
        call(fb, "reauthorizePublish", 8);
        assertNull("granted answers at once", shadowOf(activity).getNextStartedActivityForResult());
        // After logout the earlier grant no longer counts, so request 9 opens the screen again,
        // and a cancel answers false.
        call(fb, "logout");
        call(fb, "reauthorizePublish", 9);
        answer(FacebookSdk.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // With publish_actions missing from the SDK's grants, even an OK result answers false for
        // request 10.
        FacebookSdk.giveGrantedPermissions("public_profile", "email", "user_friends");
        call(fb, "reauthorizePublish", 10);
        answer(FacebookSdk.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
        call(fb, "reauthorizePublish", 11);
        answer(FacebookSdk.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("no friends load, no login reported", Arrays.asList(FB + "requestCallback(7, true)",
                FB + "requestCallback(8, true)", FB + "requestCallback(9, false)",
                FB + "requestCallback(10, false)", FB + "requestCallback(11, false)"), since());
    }

    @Test
    public void inviteAndGameRequestReachTheGame() throws Exception {
        start();
        call(fb, "invite", "Join", "Play", "http://localhost/i.png", "http://localhost/app");
        // canInvite follows whether the SDK says the invite dialog can show; when it cannot,
        // invite starts no screen and reports that the request was cancelled.
        assertFalse((Boolean) call(fb, "canInvite", "http://localhost/i.png", "http://localhost/app"));
        assertNull("a dialog that can't show starts no screen", shadowOf(activity).getNextStartedActivityForResult());

        FacebookSdk.giveInviteDialogCanShow(true);
        assertTrue((Boolean) call(fb, "canInvite", "http://localhost/i.png", "http://localhost/app"));
        call(fb, "invite", "Join", "Play", "http://localhost/i.png", "http://localhost/app");
        answer(FacebookSdk.INVITE_REQUEST_CODE, Activity.RESULT_OK, null);
        // The recipient ids are joined with commas into the to extra, and request id 5 comes back
        // in requestCallback.
        call(fb, "sendRequestToUser", new String[] {"f1", "f2"}, "Gift", "For you", "obj", "filters", 5);
        assertEquals("f1,f2", answer(FacebookSdk.GAME_REQUEST_REQUEST_CODE, Activity.RESULT_OK, null)
                .getStringExtra("to"));
        assertEquals(Arrays.asList(FB + "inviteRequestCancelled()", FB + "inviteRequestSent()",
                FB + "requestCallback(5, true)"), since());
    }
}
