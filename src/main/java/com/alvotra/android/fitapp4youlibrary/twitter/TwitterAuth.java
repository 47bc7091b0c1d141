package com.alvotra.android.fitapp4youlibrary.twitter;

/**
 * The Twitter OAuth access token pair of the signed-in user, as LoginActivity receives it and
 * TwitterSessionStore saves, restores and clears it.
 */
public class TwitterAuth {

    private String mToken;
    private String mTokenSecret;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        mTokenSecret = tokenSecret;
    }

    /**
     * A session can sign requests only with both halves of the pair.
     */
    public boolean isSessionValid() {
        return mToken != null && mTokenSecret != null;
    }
}
