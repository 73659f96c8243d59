// Stand-in for Firebase Auth's sign-in result: the user that was signed in.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
