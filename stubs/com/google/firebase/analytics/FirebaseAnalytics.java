// Stand-in for Firebase Analytics' FirebaseAnalytics (an analytics service, not rebuilt): it
// prints each event it accepts and, like the service, drops events whose name is not valid.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CHARACTER = "character";
        public static final String CONTENT_TYPE = "content_type";
        public static final String GROUP_ID = "group_id";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String LEVEL = "level";
        public static final String SCORE = "score";
        public static final String SIGN_UP_METHOD = "sign_up_method";
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Names are 1 to 40 letters, digits or underscores, start with a letter and use no reserved prefix. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            System.out.println("[Firebase] logEvent dropped, invalid name: " + name);
            return;
        }
        // Params are printed as given and never checked. Firebase limits how many parameters an
        // event may have and how long their names and values may be.
        System.out.println("[Firebase] logEvent " + name + " " + params);
    }
}
