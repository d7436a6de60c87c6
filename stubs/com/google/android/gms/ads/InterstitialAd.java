/*
 * Stand-in for the ad SDK's InterstitialAd, which the package registries here do not serve. There
 * is no ad network, so an ad never loads. Only a test sets loadedForTests, to make it report
 * loaded; show() then closes the ad through the listener as soon as the main thread is free, as
 * a player would close a real one after it was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static boolean loadedForTests = false;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Nothing is requested here, unlike the SDK, where loadAd fetches an ad and reports
     * onAdLoaded.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public boolean isLoaded() {
        return loadedForTests;
    }

    public void show() {
        if (isLoaded()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed();
                }
            });
        }
    }
}
