package com.mopub.mobileads;

/**
 * Present only in the tests, so the MoPub network counts as available there.
 */
public class MoPubView {
}
