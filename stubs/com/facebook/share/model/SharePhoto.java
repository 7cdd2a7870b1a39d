/*
 * Stand-in for the Facebook SDK's SharePhoto.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {

    public Bitmap bitmap;

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            photo.bitmap = bitmap;
            return this;
        }

        /**
         * Returns the builder's own object, so later setters change it, unlike the SDK's build.
         */
        public SharePhoto build() {
            return photo;
        }
    }
}
