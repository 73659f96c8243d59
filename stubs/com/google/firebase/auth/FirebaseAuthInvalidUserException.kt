// Stand-in for Firebase Auth's exception for an email with no account.
package com.google.firebase.auth

class FirebaseAuthInvalidUserException(message: String) : FirebaseAuthException(message)
