// Stand-in for Google Mobile Ads: ad services are not rebuilt, and the real SDK loads nothing
// without its network. A request carries nothing here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
