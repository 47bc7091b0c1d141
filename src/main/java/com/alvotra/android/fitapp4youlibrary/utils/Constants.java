/*
 * Holds the shared string constants. BDMConstant names the SharedPreferences file that
 * TwitterFriends, TwitterSessionStore and GymColor open, most other values are keys inside that
 * file, and the last block configures the Twitter OAuth client. A stored value is found only when
 * writer and reader use the same key string, so changing a value here orphans whatever was saved
 * under the old one.
 */
package com.alvotra.android.fitapp4youlibrary.utils;

/**
 * Every field above ACTIVITIES is public static but not final, so an assignment anywhere changes
 * the key that every later lookup uses.
 */
public class Constants {

	// Constantnames
	public static String BDMConstant = "com.alvotra.android.fitapp4you.bdmconstant";

	// Gymsettings
	public static String GYM_ID = "com.alvotra.android.fitapp4you.gymid";
	public static String GYM_NAME = "com.alvotra.android.fitapp4you.gymname";
	/**
	 * GymColor parses this entry as hex RGB digits with no leading sign and falls back to a fixed
	 * value when it is absent or empty.
	 */
	public static String GYM_COLOR_1 = "com.alvotra.android.fitapp4you.gymcolor";
	public static String GYM_COLOR_2 = "com.alvotra.android.fitapp4you.gymcolor2";
	public static String GYM_BACKGROUND = "com.alvotra.android.fitapp4you.gymbackground";
	public static String GYM_LOYALTY_BACKGROUND = "com.alvotra.android.fitapp4you.gymloyaltybackground";
	public static String GYM_CHECKING_BACKGROUND = "com.bluedeksmobile.android.fitapp4you.gymcheckinbackground";
	public static String GYM_LAT = "com.alvotra.android.fitapp4you.gymlat";
	public static String GYM_LONG = "com.alvotra.android.fitapp4you.gymlng";
	public static String GYM_EMAIL = "com.alvotra.android.fitapp4you.gymemail";
	public static String GYM_TWITTER = "com.alvotra.android.fitapp4you.twitter";
	public static String GYM_FACEBOOK = "com.alvotra.android.fitapp4you.facebook";
	public static String GYM_WEBSITE = "com.alvotra.android.fitap4you.gymwebsite";
	public static String GYM_FACEBOOK_ID = "com.alvotra.android.fitapp4you.gymwebsite";
	public static String GYM_SHOW_INSTRUCTORS = "com.alvotra.android.fitapp4you.show_instructors";



	// App status
	public static String FIRST_START = "com.alvotra.android.fitapp4you.firststart";
	public static String LOGGED_IN = "com.alvotra.android.fitapp4you.loggedin";

	// Coachclub available
	public static String COACH_CLUB = "com.alvotra.android.fitapp4you.coach_club";
	public static String COACH_ACTIVATED = "com.alvotra.android.fitapp4you.coach_activated";

	// Kliksschema available
	public static String KLIKSCHEMA_ACTIVATED = "com.alvotra.android.fitapp4you.klikschema_activated";
	public static String KLIKSCHEMA_MAP = "com.alvotra.android.fitapp4you.klikschema_map";
	public static String KLIKSCHEMA_MAP_PASSWORD = "com.alvotra.android.fitapp4you.klikschema_map_password";
	public static String KLIKSCHEMA_USER_APP_AID = "com.alvotra.android.fitapp4you.klikschema_user_app_aid";
	public static String KLIKSCHEMA_USER_APP_SID = "com.alvotra.android.fitapp4you.klikschema_user_app_sid";
	public static String KLIKSCHEMA_CODE_SENDED = "com.alvotra.android.fitapp4you.klikschema_code_sended";
	public static String KLIKSCHEMA_CODE_FILLEDIN = "com.alvotra.android.fitapp4you.klikschema_code_filledin";
	public static String KLIKSCHEMA_USER_APP_PASS = "com.alvotra.android.fitapp4you.klikschema_user_app_pass";
	public static String KLIKSCHEMA_USER_ID = "com.alvotra.android.fitapp4you.klikschema_user_app_id";

	// Bodysupport
	public static String BODYSUPPORT_AVAILABLE = "com.alvotra.android.fitapp4you.bodysupport_available";
	public static String BODYSUPPORTURL = "com.bluedesk.android.fitapp4you.bodysupport_available";

	// Facebook
	public static String FACEBOOK_USERNAME = "com.bluedeskmbobile.android.fitapp4you.facebook.name";
	public static String FACEBOOK_USER_ID = "com.bluedeskmbobile.android.fitapp4you.facebook.userid";

	// Securetoken
	public static String SECURE_TOKEN = "com.alvotra.android.fitapp4you.SECURE_TOKEN";
	public static String LOGIN_TYPE = "com.alvotra.android.fitapp4you.LOGIN_TYPE";
	public static String USER_ID = "com.alvotra.android.firapp4you.userid";
	public static String EMAIL_ADRES = "com.alvotra.android.fitapp4you.email";

	// Pushnotifications
	public static String SETTINGS_PUSH_INVITE = "com.alvotra.android.fitapp4you.invite";
	public static String SETTINGS_PUSH_FA4Y = "com.alvotra.android.fitapp4you.fa4y";
	public static String SETTINGS_PUSH_GENERAL = "com.alvotra.android.fitapp4you.general";
	public static String SETTINGS_PUSH_FITNESS = "com.alvotra.android.fitapp4you.fitness";
	public static String SETTINGS_PUSH_GROUP = "com.alvotra.android.fitapp4you.group";

	public static String TWITTER_USER_ID = "com.alvotra.android.twitter.id";

	/**
	 * From here down the fields are final compile-time constants. javac inlines them into the
	 * classes that use them, so after changing one those classes must be recompiled too.
	 */
	public static final String ACTIVITIES = "favorite";
	public static final String INSTRUCTORS = "instructors";
	public static final String FACILITIES = "facilities";


	//Chat
	public static final String UNREADMESSAGES = "com.alvotra.unreadmessages";
	public static final String USER_PROFILE_IMAGE = "com.alvotra.user.image";
    public static final String USER_FULL_NAME = "com.alvotra.user.fullname";

    // Google Developer API Key
    public static final String DEVELOPER_KEY = "YOUR_GOOGLE_API_KEY";


    //TWITTER
    public static final String TOKEN = "token";
    /**
     * This key and TOKEN are what TwitterSessionStore.save writes, and what restore, clear and
     * TwitterFriends read, inside the BDMConstant file.
     */
    public static final String TOKEN_SECRET = "tokenSecret";
    public static final String KEY = "twitter-session";
    public static final String CALLBACK_URL = "FITapp4you:///twitter";
    /**
     * The consumer key and the secret below go to twitter4j's ConfigurationBuilder in
     * TwitterFriends and sign every OAuth 1.0a request together with the stored user token pair.
     */
    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /**
     * Authorization endpoint of Twitter's OAuth 1.0a flow; the next two hold the request-token and
     * access-token endpoints, in that order.
     */
    public static final String URL_TWITTER_AUTH = "https://twitter.com/oauth/authorize";
    public static final String URL_TWITTER_OAUTH_VERIFIER = "https://twitter.com/oauth/request_token";
    public static final String URL_TWITTER_OAUTH_TOKEN = "https://twitter.com/oauth/access_token";


}
