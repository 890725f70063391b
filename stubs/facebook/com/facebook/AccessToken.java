// Stand-in for facebook-core's AccessToken (com.facebook): the real 5.15.3 fails under Robolectric at
// the call SplashActivity makes (its SDK is started by a manifest ContentProvider, which Robolectric
// does not run, and it needs the old support library's LocalBroadcastManager, which no registry
// here serves). Only that call: nobody is signed in with Facebook.
package com.facebook;

public class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
