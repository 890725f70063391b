// Stand-in for Firebase Auth (com.google.firebase.auth), which no registry serves: only the members
// SplashActivity calls. Sign-in services are not rebuilt here: nobody is signed in with Firebase.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Unlike Firebase, needs no initialized FirebaseApp here.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
