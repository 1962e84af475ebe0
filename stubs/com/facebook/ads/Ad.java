/*
 * Stand-in for the unserved Facebook Audience Network ad library (com.facebook.ads): a plain ad
 * service that never serves an ad. Written from the app's callers.
 */
package com.facebook.ads;

/**
 * Any ad; the listener's callbacks name the ad they are about.
 */
public interface Ad {
}
