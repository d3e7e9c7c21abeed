package com.google.android.gms.ads;

/**
 * Present only in the tests, so the AdMob network counts as available there.
 */
public class AdRequest {
}
