/*
 * Exposes Urban Airship push and inbox functions to native code through private methods, once
 * native init() has run from initLinker. Every method reaches the SDK through UAirship.shared(),
 * so all of them rely on the airship that the application sets up at start. Tags, registration,
 * message lists, read marks, the inbox user and push tokens pass between the two sides as arrays,
 * strings and SDK objects.
 */
package com.elmedor.cebo;

import android.util.Log;

import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.richpush.RichPushUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UAController extends NativeInvoker {

    private static final String TAG = "UAController";

    public UAController(CEBOApplication app) {
        super(app);
    }

    private native void init();

    @Override
    public void initLinker() {
        init();
    }

    /**
     * Empty strings are dropped and duplicates collapse in the set, and the result replaces the
     * current tags; for example, {"a","","a","b"} sets {"a","b"}.
     */
    private void setTags(String[] tags) {
        Set<String> tagList = new HashSet<String>();

        for (String s : tags)
            if (!s.isEmpty()) tagList.add(s);

        UAirship.shared().getPushManager().setTags(tagList);
    }

    private String[] getCurrentTags() {

        Set<String> tagsSet = UAirship.shared().getPushManager().getTags();
        return tagsSet.toArray(new String[tagsSet.size()]);
    }

    private RichPushMessage[] getMessages() {

        List<RichPushMessage> messageList = UAirship.shared().getInbox().getMessages();
        return messageList.toArray(new RichPushMessage[messageList.size()]);
    }

    private RichPushMessage[] getUnreadMessages() {

        List<RichPushMessage> messageList = UAirship.shared().getInbox().getUnreadMessages();
        return messageList.toArray(new RichPushMessage[messageList.size()]);
    }

    /**
     * Wraps the single ID in a set, because the inbox call marks messages as a set.
     */
    private void markMessageAsRead(String messageId) {

        Set<String> messageIds = new HashSet<String>();
        messageIds.add(messageId);

        UAirship.shared().getInbox().markMessagesRead(messageIds);
    }

    private RichPushUser getUser() {

        return UAirship.shared().getInbox().getUser();
    }

    private void updateRegistration(String[] tags) {
        // Tags are set first so the registration update that follows carries them.
        this.setTags(tags);
        UAirship.shared().getPushManager().updateRegistration();
    }

    /**
     * Sets the Urban Airship named user ID.
     * @param userHash user ID hashed
     */
    public static void trackUrbanAirshipUserByHash(String userHash)
    {
        if (UAirship.shared().getPushManager() != null)
        {
            Log.d(TAG, "trackUrbanAirshipUserByHash [" + (userHash != null ? userHash : "") + "]");
            UAirship.shared().getPushManager().getNamedUser().setId(userHash);
        }
    }

    /**
     * Returns an empty string instead of null when there is no push manager or no token, so
     * callers always get a string.
     */
    private String gcmToken() {
        String token = "";
        if (UAirship.shared().getPushManager() != null)
            token = UAirship.shared().getPushManager().getGcmToken();
        return token != null ? token : "";
    }

    /**
     * Follows the same null-to-empty rule for the ADM ID.
     */
    private String admToken() {
        String token = "";
        if (UAirship.shared().getPushManager() != null)
            token = UAirship.shared().getPushManager().getAdmId();
        return token != null ? token : "";
    }

}
