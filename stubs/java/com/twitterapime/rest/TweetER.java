// Stand-in for Twitter API ME (com.twitterapime), a posting service that is not rebuilt here: it
// keeps the texts posted and refuses one that was posted before, as the service does.
package com.twitterapime.rest;

import com.twitterapime.search.Tweet;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class TweetER {
	private static final Set<String> posted = new HashSet<String>();

	private TweetER() {
	}

	public static TweetER getInstance(UserAccountManager manager) {
		return new TweetER();
	}

	public Tweet post(Tweet tweet) throws IOException {
		synchronized (posted) {
			if (!posted.add(tweet.toString()))
				throw new IOException("Status is a duplicate.");
		}
		return tweet;
	}
}
