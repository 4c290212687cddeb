// Stand-in for Twitter API ME (com.twitterapime), a sign-in and posting service that is not rebuilt
// here: a user's name and password with the app's keys.
package com.twitterapime.rest;

public class Credential {
	final String username;
	final String password;

	public Credential(String username, String password, String consumerKey, String consumerSecret) {
		this.username = username;
		this.password = password;
	}
}
