// Stand-in for Firebase Auth's profile change request: carries the new display name.
package com.google.firebase.auth

class UserProfileChangeRequest private constructor(internal val displayName: String?) {

    class Builder {
        private var displayName: String? = null

        fun setDisplayName(displayName: String?): Builder = apply { this.displayName = displayName }

        fun build() = UserProfileChangeRequest(displayName)
    }
}
