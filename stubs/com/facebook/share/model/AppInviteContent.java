/*
 * Stand-in for the Facebook SDK's AppInviteContent: the app link and preview image of an invite.
 */
package com.facebook.share.model;

public class AppInviteContent {

    public String applinkUrl;
    public String previewImageUrl;

    public static class Builder {
        private final AppInviteContent content = new AppInviteContent();

        public Builder setApplinkUrl(String url) {
            content.applinkUrl = url;
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            content.previewImageUrl = url;
            return this;
        }

        public AppInviteContent build() {
            return content;
        }
    }
}
