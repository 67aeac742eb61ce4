/* Stand-in for the Facebook SDK (sign-in, not reachable here): what an app invite shows. */
package com.facebook.share.model;

import android.os.Bundle;

public class AppInviteContent {
    /** What the invite screen receives as intent extras. */
    public final Bundle extras = new Bundle();

    public static class Builder {
        private final AppInviteContent content = new AppInviteContent();

        public Builder setApplinkUrl(String url) {
            content.extras.putString("applink_url", url);
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            content.extras.putString("preview_image_url", url);
            return this;
        }

        public AppInviteContent build() {
            return content;
        }
    }
}
