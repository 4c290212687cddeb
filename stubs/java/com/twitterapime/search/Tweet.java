// Stand-in for Twitter API ME (com.twitterapime): the text of a tweet.
package com.twitterapime.search;

public class Tweet {
	private final String text;

	public Tweet(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
