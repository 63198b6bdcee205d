// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions (not
// served): what a Google sign-in asks of the account. The stand-in's account picker hands back the
// e-mail address its result carries, so the options carry nothing more.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Does nothing here, while Play services adds the email scope.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
