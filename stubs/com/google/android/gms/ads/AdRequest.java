package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' request: carries nothing, the stand-in ads always fill. */
public class AdRequest extends adcore.AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
