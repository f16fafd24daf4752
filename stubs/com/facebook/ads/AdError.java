package com.facebook.ads;

/** Stand-in for the Facebook Audience Network error; no error is ever reported here. */
public class AdError {
    private AdError() {
    }
}
