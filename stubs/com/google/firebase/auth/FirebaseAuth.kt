// Stand-in for Firebase Auth (not served here; no sign-in service is rebuilt): accounts are kept in a JSON file
// in the app's files dir, so they and the signed-in user survive restarts. Results come back as real
// play-services Tasks, completed on the main thread, with the exception types the callers branch on.
package com.google.firebase.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.util.UUID

class FirebaseAuth private constructor(context: Context) {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val file = File(context.filesDir, "firebase-auth-standin.json")
    private val data = if (file.exists()) JSONObject(file.readText()) else JSONObject().put(USERS, JSONObject())
    private val users: JSONObject get() = data.getJSONObject(USERS)
    private val listeners = ArrayList<AuthStateListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    var currentUser: FirebaseUser? = if (data.has(CURRENT)) userFor(data.getString(CURRENT)) else null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        mainHandler.post { listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    fun useAppLanguage() {
        // No mail leaves this stand-in, so there is no language to pass on.
    }

    /**
     * Only the password length is checked: a badly formatted email is accepted here, while
     * Firebase Auth rejects it with FirebaseAuthInvalidCredentialsException.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (password.length < 6) return failed(FirebaseAuthWeakPasswordException("The password must have at least 6 characters"))
        // A taken email fails with a plain FirebaseAuthException, while Firebase Auth gives its
        // subclass FirebaseAuthUserCollisionException, so code that branches on that subclass
        // never sees it here.
        if (users.has(key(email))) return failed(FirebaseAuthException("The email address already has an account"))
        val uid = UUID.randomUUID().toString().replace("-", "")
        users.put(key(email), JSONObject().put(UID, uid).put(EMAIL, email).put(PASSWORD, hash(uid, password)))
        return signIn(email)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = users.optJSONObject(key(email))
            ?: return failed(FirebaseAuthInvalidUserException("There is no user with this email"))
        if (account.getString(PASSWORD) != hash(account.getString(UID), password)) {
            return failed(FirebaseAuthInvalidCredentialsException("The password is wrong"))
        }
        return signIn(email)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> {
        if (!users.has(key(email))) return failed(FirebaseAuthInvalidUserException("There is no user with this email"))
        // The account exists; this stand-in has no mail service, so nothing more is sent.
        return completed(null)
    }

    fun signOut() {
        data.remove(CURRENT)
        save()
        currentUser = null
        notifyListeners()
    }

    internal fun updateDisplayName(user: FirebaseUser, displayName: String?): Task<Void> {
        users.getJSONObject(key(user.email!!)).put(DISPLAY_NAME, displayName)
        save()
        user.displayName = displayName
        return completed(null)
    }

    private fun signIn(email: String): Task<AuthResult> {
        data.put(CURRENT, key(email))
        save()
        val user = userFor(key(email))
        currentUser = user
        notifyListeners()
        return completed(AuthResult(user))
    }

    private fun userFor(key: String): FirebaseUser = users.getJSONObject(key).let {
        FirebaseUser(this, it.getString(UID), it.getString(EMAIL)).apply {
            displayName = if (it.has(DISPLAY_NAME)) it.getString(DISPLAY_NAME) else null
        }
    }

    private fun notifyListeners() {
        listeners.toList().forEach { mainHandler.post { it.onAuthStateChanged(this) } }
    }

    private fun save() {
        file.writeText(data.toString())
    }

    private fun <T> completed(result: T?): Task<T> = TaskCompletionSource<T>().also {
        mainHandler.post { it.setResult(result) }
    }.task

    private fun <T> failed(e: Exception): Task<T> = TaskCompletionSource<T>().also {
        mainHandler.post { it.setException(e) }
    }.task

    private fun key(email: String) = email.trim().lowercase()

    private fun hash(uid: String, password: String) = MessageDigest.getInstance("SHA-256")
        .digest((uid + password).toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        private const val USERS = "users"
        private const val CURRENT = "current"
        private const val UID = "uid"
        private const val EMAIL = "email"
        private const val PASSWORD = "password"
        private const val DISPLAY_NAME = "displayName"

        private var instance: FirebaseAuth? = null

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance ?: FirebaseAuth(appContext()).also { instance = it }

        private fun appContext(): Context = try {
            FirebaseApp.getInstance().applicationContext
        } catch (e: IllegalStateException) {
            // No default FirebaseApp in this process: use the running application.
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        }
    }
}
