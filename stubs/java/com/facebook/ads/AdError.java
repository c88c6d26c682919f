// Stand-in for Facebook Audience Network: ad services are not rebuilt, and its 6.x API is not
// served here. The stand-in's loads do not fail, so nothing creates this.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
