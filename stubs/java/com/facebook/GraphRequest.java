/* Stand-in for the Facebook SDK (sign-in, not reachable here): /me and friends from FacebookSdk's data. */
package com.facebook;

import android.os.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }

    private final AccessToken token;
    private final Object callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, Object callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, callback);
    }

    /** "fields" (comma-separated) limits the /me answer to those fields. */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers later on the main thread; without a token, null and a response with an error. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::execute);
    }

    private void execute() {
        GraphResponse response = new GraphResponse((token == null) ? "no access token" : null);
        if (callback instanceof GraphJSONObjectCallback) {
            Map<String, String> fields = new HashMap<>(FacebookSdk.user);
            String wanted = parameters.getString("fields");
            // Without "fields" every given user field comes back, whereas the real Graph API
            // answers /me with only id and name by default.
            if (wanted != null)
                fields.keySet().retainAll(Arrays.asList(wanted.trim().split("\\s*,\\s*")));
            ((GraphJSONObjectCallback) callback).onCompleted((token == null) ? null : new JSONObject(fields), response);
        } else {
            // Each friend carries only an id here, whereas the real friends request also gives
            // each friend's name.
            JSONArray friends = new JSONArray();
            for (String id : FacebookSdk.friends)
                friends.put(new JSONObject(Collections.singletonMap("id", id)));
            ((GraphJSONArrayCallback) callback).onCompleted((token == null) ? null : friends, response);
        }
    }
}
