/*
 * Permission name strings, scoped to the app package, exposed as constants.
 */
package com.alvotra.android.fitapp4you;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alvotra.android.fitapp4you.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.alvotra.android.fitapp4you.permission.MAPS_RECEIVE";
    }
}
