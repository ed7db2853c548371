/*
 * Stand-in for com.facebook.Profile (Facebook Android SDK): the signed-in test account's profile,
 * set by the login stand-in and cleared by LoginManager.logOut(). See FacebookSdk for why the SDK
 * is replaced.
 */
package com.facebook;

public final class Profile {
    private static volatile Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
