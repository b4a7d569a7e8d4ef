/* Stand-in for Facebook Audience Network (an ad service, not rebuilt here): called members only. */
package com.facebook.ads;

public interface Ad {
}
