/*
 * Persists, reloads and wipes a TwitterAuth's token and token secret under TOKEN and TOKEN_SECRET
 * in the BDMConstant preferences file, the same entries TwitterFriends reads to sign its requests.
 */
package com.alvotra.android.fitapp4youlibrary.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvotra.android.fitapp4youlibrary.utils.Constants;

public class TwitterSessionStore {

    /**
     * Remember OAuth session
     */
    public static boolean save(TwitterAuth session, Context ctx) {
        SharedPreferences prefs =
                ctx.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.TOKEN, session.getToken());
        editor.putString(Constants.TOKEN_SECRET,
                session.getTokenSecret());

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Restore OAuth session
     */
    public static boolean restore(TwitterAuth session, Context ctx) {

        SharedPreferences savedSession =
                ctx.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

        // Absent keys give null, so a session that was never saved restores with null tokens, and
        // validity is left to isSessionValid.
        session.setToken(savedSession.getString(Constants.TOKEN,
                null));
        session.setTokenSecret(savedSession.getString(
                Constants.TOKEN_SECRET, null));

        if (session.isSessionValid()) {
            return true;
        }

        return false;
    }

    /**
     *  Clear saved session from memory and preferences
     */
    public static void clear(TwitterAuth session, Context ctx) {

        // The in-memory tokens are cleared first, so the object loses them even if the commit
        // below fails; that commit's result is ignored.
        session.setToken(null);
        session.setTokenSecret(null);

        SharedPreferences prefs =
                ctx.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Constants.TOKEN);
        editor.remove(Constants.TOKEN_SECRET);
        editor.commit();
    }
}
