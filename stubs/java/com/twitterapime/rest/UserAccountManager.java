// Stand-in for Twitter API ME (com.twitterapime), a sign-in service that is not rebuilt here: a
// credential counts as verified when its user and password are both non-empty.
package com.twitterapime.rest;

public class UserAccountManager {
	private final Credential credential;

	private UserAccountManager(Credential credential) {
		this.credential = credential;
	}

	public static UserAccountManager getInstance(Credential credential) {
		return new UserAccountManager(credential);
	}

	public boolean verifyCredential() {
		return credential.username != null && credential.username.length() > 0
				&& credential.password != null && credential.password.length() > 0;
	}
}
