package com.alvotra.android.fitapp4youlibrary.bdmsocialmedia;

public class SocialMediaFactory {

	public static String FACEBOOK = "facebook";
	public static String TWITTER = "twitter";
	public static String EMAIL = "email";

	public static String EMPTY = "";

	/**
	 * Only "facebook" and "twitter" map to an implementation; anything else, including EMAIL and
	 * EMPTY, returns null. type must not be null.
	 */
	public static SocialMedia getMedia(String type) {

		if (type.equals(FACEBOOK)) {
			return new SocialMediaFacebook();
		} else if (type.equals(TWITTER)) {
			return new SocialMediaTwitter();
		} else {
			return null;
		}

	}

}
