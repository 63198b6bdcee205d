// Stand-in for the Facebook SDK's com.facebook.AccessToken (not served here): the grant a Facebook
// login gives, with the permissions the user allowed. It also holds the profile of the account the
// user logged in with, which GraphRequest answers "me" requests from.
package com.facebook;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    /**
     * Unlike the SDK's token, this holds no token string or user ID.
     */
    private final Set<String> permissions;
    private final JSONObject profile;

    public AccessToken(Set<String> permissions, JSONObject profile) {
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    JSONObject getProfile() {
        return profile;
    }
}
