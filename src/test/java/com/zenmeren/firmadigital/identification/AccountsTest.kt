/*
 * Exercises registration, sign-in, password recovery, and the merging of the local signature
 * balance and subscription into an account. The helpers type into fields and click, then idle the
 * main looper, so auth and database callbacks run before each assertion. Messages are read from
 * the latest dialog or toast and compared with the translated resource texts. The @Before step
 * signs out, so each test starts with no user.
 */
package com.zenmeren.firmadigital.identification

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.identification.DialogRecoverPassword
import com.zenmeren.firmadigital.appSections.identification.LoginUserActivity
import com.zenmeren.firmadigital.appSections.identification.RegisterUserActivity
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.model.FDSubscription
import com.zenmeren.firmadigital.model.FDUser
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.utils.SignaturesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

// Accounts outlive a test (the auth and database stand-ins are singletons): each case uses its own emails.
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    private val local get() = FDApplicationCache.getInstance()
    private val signatures get() = SignaturesManager.getInstance()

    private fun idle() = ShadowLooper.idleMainLooper()
    private fun tr(id: Int) = I18nUtils.getTranslatedResource(id)
    private fun shownMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private val Activity.root: View get() = window.decorView

    /**
     * The callbacks are empty: the result is read from LoginUtils and the caches after idling.
     * Registering also leaves the new user signed in, which is why the tests call signOut after
     * register.
     */
    private fun signIn(email: String) { LoginUtils.logInUser(email, PASS) {}; idle() }
    private fun signOut() { LoginUtils.logOutUser(); idle() }
    private fun register(email: String) { LoginUtils.registerUser(email, PASS) {}; idle() }

    /**
     * Reads users/uid once: it adds a listener, idles so that it fires, then removes it. It needs
     * a signed-in user, and user!! fails if no data arrived.
     */
    private fun accountRecord(): FDUser {
        var user: FDUser? = null
        val ref = Firebase.database.reference.child("users").child(LoginUtils.currentUser!!.uid)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { user = snapshot.getValue(FDUser::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        }
        ref.addValueEventListener(listener)
        idle()
        ref.removeEventListener(listener)
        return user!!
    }

    @Before
    fun signedOut() {
        if (LoginUtils.isUserLogged()) signOut()
    }

    @Test
    fun registerRefusesAWeakPasswordThenSignsInWithNameAndLastName() {
        val activity = Robolectric.buildActivity(RegisterUserActivity::class.java).setup().get()
        activity.root.type(R.id.et_register_user_name, "Ana")
        activity.root.type(R.id.et_register_user_last_name, "Ruiz")
        activity.root.type(R.id.et_register_user_email, "ana@example.com")
        activity.root.type(R.id.et_register_user_password, "12345")
        activity.root.click(R.id.tv_register_user_butt)
        // A five-character password is refused with a dialog, and no account is signed in.
        assertEquals(tr(R.string.TR_LA_CONTRASENYA_DEBER_SER_DE_AL_MENOS), shownMessage())
        assertFalse(LoginUtils.isUserLogged())

        activity.root.type(R.id.et_register_user_password, "secreto1")
        activity.root.click(R.id.tv_register_user_butt)
        assertEquals(tr(R.string.TR_USUARIO_CREADO_CORRECTAMENTE), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("ana@example.com", LoginUtils.currentUser!!.email)
        // The typed name and last name were stored in the account's record under the new uid.
        val record = accountRecord()
        assertEquals("Ana", record.name)
        assertEquals("Ruiz", record.lastName)
    }

    @Test
    fun signInAnswersEmptyFieldsWrongPasswordAndUnknownEmailThenSignsIn() {
        register("luis@example.com")
        signOut()
        val activity = Robolectric.buildActivity(LoginUserActivity::class.java).setup().get()
        // With every field empty, the answer is a toast, not a dialog.
        activity.root.click(R.id.tv_login_user_login_butt)
        assertEquals(tr(R.string.TR_TODOS_LOS_CAMPOS_SON_OBLIGATORIOS), ShadowToast.getTextOfLatestToast())

        activity.root.type(R.id.et_login_user_email, "luis@example.com")
        activity.root.type(R.id.et_login_user_pass, "malamala")
        activity.root.click(R.id.tv_login_user_login_butt)
        assertEquals(tr(R.string.TR_CONTRASENYA_INCORRECTA), shownMessage())

        // The wrong password is still in its field. Only the email changes, to one that has no
        // account.
        activity.root.type(R.id.et_login_user_email, "nadie@example.com")
        activity.root.click(R.id.tv_login_user_login_butt)
        assertEquals(tr(R.string.TR_NO_SE_HA_ENCONTRADO_NINGUN_USUARIO_CON_ESTE_EMAIL), shownMessage())
        assertFalse(LoginUtils.isUserLogged())

        activity.root.type(R.id.et_login_user_email, "luis@example.com")
        activity.root.type(R.id.et_login_user_pass, PASS)
        activity.root.click(R.id.tv_login_user_login_butt)
        assertEquals(tr(R.string.TR_SESION_INICIADA), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("luis@example.com", LoginUtils.currentUser!!.email)
    }

    @Test
    fun recoverPasswordIsSentOnlyForAKnownEmail() {
        register("eva@example.com")
        signOut()
        val activity = Robolectric.buildActivity(LoginUserActivity::class.java).setup().get()
        activity.root.click(R.id.tv_login_user_recover_password)
        val recover = ShadowDialog.getLatestDialog() as DialogRecoverPassword
        val dialogRoot = recover.window!!.decorView

        dialogRoot.type(R.id.et_recover_password_input, "nadie@example.com")
        // An unknown email shows a message and keeps the recovery dialog open. A known one closes
        // it.
        dialogRoot.click(R.id.tv_recover_password_accept)
        assertEquals(tr(R.string.TR_NO_SE_HA_ENCONTRADO_NINGUN_USUARIO_CON_ESTE_EMAIL), shownMessage())
        assertTrue(recover.isShowing)

        dialogRoot.type(R.id.et_recover_password_input, "eva@example.com")
        dialogRoot.click(R.id.tv_recover_password_accept)
        assertEquals(tr(R.string.TR_EMAIL_ENVIADO_CORRECTAMENTE), shownMessage())
        assertFalse(recover.isShowing)
    }

    @Test
    fun signInMovesTheLocalBalanceAndNewerSubscriptionToTheAccountAndResetsTheLocalData() {
        // A new account takes the local balance.
        LoginUtils.resetLocalUserDataToDefault()
        local.increaseNumSignatures(3)
        register("mover@example.com")
        assertEquals(3, signatures.getNumAvailableSignatures())
        // After the move, the local count reads -1.
        assertEquals(-1, local.numAvailableSignatures)

        // A positive account balance adds the local one; the local pack becomes the last pack.
        signOut()
        local.increaseNumSignatures(4)
        signIn("mover@example.com")
        // Traced: the account already held 3, and the 4 local are added, giving 7.
        assertEquals(7, signatures.getNumAvailableSignatures())
        assertEquals(4, signatures.getLastAcquiredSignaturesPack())
        assertEquals(-1, local.numAvailableSignatures)
        assertEquals(-1, local.numLastPayedSignaturesPack)

        // Nothing local leaves the account as it is.
        signOut()
        signIn("mover@example.com")
        // The local count is -1 after the previous move, so nothing is added.
        assertEquals(7, signatures.getNumAvailableSignatures())

        // An empty account (-1) takes the local balance as it is.
        signOut()
        register("empty@example.com")
        signOut()
        local.increaseNumSignatures(2)
        signIn("empty@example.com")
        // The 2 local replace the -1. Adding them would have given 1.
        assertEquals(2, signatures.getNumAvailableSignatures())

        // A newer local subscription replaces the account's; an older one does not, and is reset all the same.
        signOut()
        local.setNewSubscription(FDSubscription(2_000_000_000_000L, true))
        signIn("empty@example.com")
        assertEquals(2_000_000_000_000L, signatures.getActiveSubscription()!!.startDate)
        assertTrue(signatures.getActiveSubscription()!!.isAnual)
        signOut()
        local.setNewSubscription(FDSubscription(1_900_000_000_000L, false))
        signIn("empty@example.com")
        // The account keeps the later start date, because the local one is older.
        assertEquals(2_000_000_000_000L, signatures.getActiveSubscription()!!.startDate)
        assertNull(local.activeSubscription)
    }

    private companion object {
        /**
         * The weak-password test's second attempt types this same value.
         */
        const val PASS = "secreto1"
    }
}
