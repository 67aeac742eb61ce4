/* Stand-in for the Facebook SDK (sign-in, not reachable here): what a game request sends. */
package com.facebook.share.model;

import android.os.Bundle;

public class GameRequestContent {
    public enum ActionType { SEND }

    /** What the request screen receives as intent extras; "to" is the comma-separated ids. */
    public final Bundle extras = new Bundle();

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setActionType(ActionType actionType) { return put("action_type", actionType.name()); }

        public Builder setTitle(String title) { return put("title", title); }

        public Builder setMessage(String message) { return put("message", message); }

        public Builder setObjectId(String objectId) { return put("object_id", objectId); }

        public Builder setData(String data) { return put("data", data); }

        public Builder setTo(String to) { return put("to", to); }

        public GameRequestContent build() {
            return content;
        }

        private Builder put(String key, String value) {
            content.extras.putString(key, value);
            return this;
        }
    }
}
