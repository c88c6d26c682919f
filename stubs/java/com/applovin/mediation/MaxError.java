// Stand-in for AppLovin MAX: ad services are not rebuilt, and the real SDK loads nothing without
// its network. The stand-in's loads do not fail, so nothing reports this.
package com.applovin.mediation;

public interface MaxError {

    String getMessage();
}
