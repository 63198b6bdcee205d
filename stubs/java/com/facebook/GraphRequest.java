// Stand-in for the Facebook SDK's com.facebook.GraphRequest (not served here): a Graph API "me"
// request. It is answered from the profile of the account the access token belongs to (the one the
// user logged in with), keeping the fields the "fields" parameter asks for ("picture.type(large)"
// asks for "picture") and always "id". The answer comes on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The SDK sends this request over the network; here the answer is built from the token's
     * stored profile instead.
     */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        JSONObject profile = accessToken.getProfile();
        try {
            me.put("id", profile.opt("id"));
            String fields = parameters.getString("fields");
            if (fields != null) {
                for (String field : fields.split(",")) {
                    String name = field.trim().split("[.{]")[0];
                    if (profile.has(name)) {
                        me.put(name, profile.get(name));
                    }
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me.toString()));
            }
        });
    }
}
