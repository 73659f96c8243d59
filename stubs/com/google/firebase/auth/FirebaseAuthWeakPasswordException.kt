// Stand-in for Firebase Auth's exception for a password under 6 characters at registration.
package com.google.firebase.auth

class FirebaseAuthWeakPasswordException(message: String) : FirebaseAuthException(message)
