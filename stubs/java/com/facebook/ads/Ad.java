// Stand-in for Facebook Audience Network: ad services are not rebuilt, and its 6.x API is not
// served here.
package com.facebook.ads;

public interface Ad {
}
