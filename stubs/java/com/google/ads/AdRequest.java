// Stand-in for AdMob (com.google.ads), an ad service that is not rebuilt here: a request for an ad.
package com.google.ads;

public class AdRequest {
	private boolean testing = false;

	public AdRequest setTesting(boolean testing) {
		this.testing = testing;
		return this;
	}

	public boolean isTesting() {
		return testing;
	}
}
