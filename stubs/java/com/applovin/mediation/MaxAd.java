// Stand-in for AppLovin MAX: ad services are not rebuilt, and the real SDK loads nothing without
// its network.
package com.applovin.mediation;

public interface MaxAd {
}
