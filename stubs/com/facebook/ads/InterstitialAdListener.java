/*
 * Stand-in for the unserved Facebook Audience Network ad library (com.facebook.ads): a plain ad
 * service that never serves an ad. Written from the app's callers.
 */
package com.facebook.ads;

/**
 * The six callbacks the screens implement. The stand-in only ever calls onError.
 */
public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
