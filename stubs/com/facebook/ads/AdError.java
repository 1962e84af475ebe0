/*
 * Stand-in for the unserved Facebook Audience Network ad library (com.facebook.ads): a plain ad
 * service that never serves an ad. Written from the app's callers.
 */
package com.facebook.ads;

/**
 * Handed to InterstitialAdListener.onError when no ad is served. The app reads nothing from it.
 */
public class AdError {
}
