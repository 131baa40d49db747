package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** Stand-in for Google Mobile Ads' native ad: its texts and icon. */
public class NativeAd {
    public final String headline;
    public final String body;
    public final String callToAction;
    public final Image icon;

    public NativeAd(String headline, String body, String callToAction, Image icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Always null in this stub; the real ad gives the advertiser's name when it has one.
     */
    public String getAdvertiser() {
        return null;
    }

    public Image getIcon() {
        return icon;
    }

    public static class Image {
        public final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
