// Stand-in for Firebase Auth's signed-in user: uid, email, display name and profile update, kept by the
// FirebaseAuth stand-in's account file.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String, val email: String?) {

    var displayName: String? = null
        internal set

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> = auth.updateDisplayName(this, request.displayName)
}
