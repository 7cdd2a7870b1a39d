/*
 * Stand-in for the Facebook SDK's ShareLinkContent.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {

    public String title;
    public String description;
    public Uri url;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.url = url;
            return this;
        }

        /**
         * Returns the one object the builder fills, so later setters still change it; the SDK's
         * build makes a new one.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
