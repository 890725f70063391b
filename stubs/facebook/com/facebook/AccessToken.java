// Stand-in for facebook-core's AccessToken (com.facebook): the real 5.15.3 fails under Robolectric at
// the call SplashActivity makes (it throws until the SDK is started, and starting it needs a Facebook
// app id, which the app has none of). Only that call: nobody is signed in with Facebook.
package com.facebook;

public class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
