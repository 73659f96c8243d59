/*
 * Wraps Firebase Authentication for email and password sign-up, sign-in, sign-out and password
 * reset, and passes auth-state changes on to registered Boolean listeners. One AuthStateListener
 * is attached when the object is first used, and each Firebase auth change calls every registered
 * consumer. A successful register or login hands the task and the caller's callback to
 * FDFirebaseDatabase.updateLoggedInUser and switches the signatures data provider on. A failure
 * goes straight back to the callback.
 */
package com.zenmeren.firmadigital.model

import androidx.core.util.Consumer
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.utils.SignaturesManager
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

object LoginUtils {

    private var auth = Firebase.auth
    /**
     * Kept in registration order; a consumer added twice is called twice per change, and remove
     * drops only its first occurrence.
     */
    private val onUserStateChangedListeners = ArrayList<Consumer<Boolean>>()

    /**
     * Passes true when Firebase now has a signed-in user, false otherwise.
     */
    private val onAuthStateListener = FirebaseAuth.AuthStateListener { newAuth ->
        onUserStateChangedListeners.forEach {
            it.accept(newAuth.currentUser != null)
        }
    }

    /**
     * Runs once, when the object is first accessed, so the listener stays active from then until
     * clearListeners; useAppLanguage sets Firebase's language code to the app's locale.
     */
    init {
        auth.addAuthStateListener(onAuthStateListener)
        auth.useAppLanguage()
    }

    val currentUser: FirebaseUser? get() = auth.currentUser
    fun isUserLogged(): Boolean = auth.currentUser != null

    fun registerUser(email: String, pass: String, onRegisterFinished: Consumer<Task<AuthResult>>) {
        auth.createUserWithEmailAndPassword(email, pass)
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    // The callback is not called here on success; it travels with the task to
                    // updateLoggedInUser.
                    FDFirebaseDatabase.getInstance().updateLoggedInUser(it, onRegisterFinished)
                    SignaturesManager.getInstance().initDataValuesProvider(true)
                } else onRegisterFinished.accept(it)
            }
    }

    fun logInUser(email: String, pass: String, onLoginFinished: Consumer<Task<AuthResult>>) {
        auth.signInWithEmailAndPassword(email, pass)
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    FDFirebaseDatabase.getInstance().updateLoggedInUser(it, onLoginFinished)
                    SignaturesManager.getInstance().initDataValuesProvider(true)
                } else onLoginFinished.accept(it)
            }
    }

    fun logOutUser() {
        // Local components are shut down before signOut, so currentUser is still set while they
        // run.
        SignaturesManager.getInstance().initDataValuesProvider(false)
        FDFirebaseDatabase.getInstance().logOutUser()
        auth.signOut()
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        auth.sendPasswordResetEmail(email)

    /**
     * A missing subscription yields start date -1 and isAnual false, and a signed-out user yields
     * a null display name.
     */
    fun getFDUserFromLocalCache(): FDUser = FDApplicationCache.getInstance().let {
        currentUser.let { currentUser -> FDUser(currentUser?.displayName) }.apply {
            numAvailableSignatures = it.numAvailableSignatures
            numLastPayedSignaturePack = it.numLastPayedSignaturesPack
            lastActiveSubscriptionStartDate = it.activeSubscription?.startDate ?: -1
            lastActiveSubscriptionIsAnual = it.activeSubscription?.isAnual ?: false
        }
    }

    fun resetLocalUserDataToDefault() {
        FDApplicationCache.getInstance().resetSignaturesDataToDefault()
    }

    fun addUserStateChangedListener(onUserStateChanged: Consumer<Boolean>) {
        this.onUserStateChangedListeners.add(onUserStateChanged)
    }

    fun removeUserStateChangedListener(onUserStateChanged: Consumer<Boolean>) {
        this.onUserStateChangedListeners.remove(onUserStateChanged)
    }

    /**
     * The Firebase listener is attached only in init, so after this no consumer is notified again,
     * even one added later.
     */
    fun clearListeners() {
        this.onUserStateChangedListeners.clear()
        auth.removeAuthStateListener(onAuthStateListener)
    }
}
