// Stand-in for Google Mobile Ads: ad services are not rebuilt, and the real SDK loads nothing
// without its network. The stand-in's loads do not fail, so nothing creates this.
package com.google.android.gms.ads;

public class LoadAdError {
}
