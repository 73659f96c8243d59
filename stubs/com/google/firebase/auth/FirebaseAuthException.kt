// Stand-in for Firebase Auth's base exception (on the served FirebaseException); also raised for an email that
// already has an account.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(message: String) : FirebaseException(message)
