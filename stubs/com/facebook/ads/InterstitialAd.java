/*
 * Stand-in for the unserved Facebook Audience Network ad library (com.facebook.ads): a plain ad
 * service that never serves an ad. Written from the app's callers.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad for a placement id. loadAd() serves no ad and tells the listener so through
 * onError, at once; show() shows nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public void show() {
    }
}
