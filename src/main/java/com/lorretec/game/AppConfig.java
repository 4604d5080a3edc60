/*
 * Keeps the application's manifest meta-data Bundle in a static field and reads typed keys from
 * it. init must run before any getter, since every getter reads the stored Bundle.
 */
package com.lorretec.game;

import android.os.Bundle;

public class AppConfig {

    private static Bundle mMetaData;

    public static Bundle getMetaData() {
        return mMetaData;
    }

    public static void init(Bundle metaData) {
        mMetaData = metaData;
    }

    /**
     * Getters given a default return it when the key is absent; getBoolean without one gives
     * false, and getString without one gives null.
     */
    public static boolean isTestEnv() {
        return mMetaData.getBoolean("is_test_env", false);
    }

    public static int agentID() {
        return mMetaData.getInt("agent_id", 0);
    }

    public static String firstName() {
        return mMetaData.getString("first_name", "");
    }

    public static int infullType() {
        return mMetaData.getInt("infull_type", 0);
    }

    public static String nativeLogo() {
        return mMetaData.getString("native_logo");
    }

    public static String nativeCopyright() {
        String copyright = mMetaData.getString("native_copyright");
        return copyright.equals("null") ? null : copyright;
    }

    public static String nativeBg() {
        return mMetaData.getString("native_bg");
    }

    public static boolean showLoginBtn() {
        return mMetaData.getBoolean("show_login_btn", false);
    }

    public static boolean inChina() {
        return mMetaData.getBoolean("in_china");
    }

    public static String domain() {
        return mMetaData.getString("domain");
    }
}
