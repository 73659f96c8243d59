// Stand-in for Firebase Realtime Database's error passed to ValueEventListener.onCancelled; the local tree of
// this stand-in raises none.
package com.google.firebase.database

class DatabaseError internal constructor(private val message: String) {
    override fun toString() = "DatabaseError: $message"
}
