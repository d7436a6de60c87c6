/*
 * Stand-in for the ad SDK's AdRequest, which the package registries here do not serve. It carries
 * nothing: there is no ad network to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
