// Stand-in for Firebase Auth (not served by any registry): see FirebaseAuth.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
