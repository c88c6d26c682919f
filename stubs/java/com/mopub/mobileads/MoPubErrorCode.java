// Stand-in for the MoPub SDK: ad services are not rebuilt, and the real SDK loads nothing
// without its network. The stand-in's loads do not fail, so nothing reports these.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_FAILURE;

    public int getIntCode() {
        return ordinal();
    }
}
