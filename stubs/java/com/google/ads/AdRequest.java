// Stand-in for AdMob (com.google.ads), an ad service that is not rebuilt here: a request for an ad.
package com.google.ads;

public class AdRequest {

	public AdRequest setTesting(boolean testing) {
		return this;
	}
}
