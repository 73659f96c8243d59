// Stand-in for Firebase Auth's exception for a wrong password.
package com.google.firebase.auth

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseAuthException(message)
