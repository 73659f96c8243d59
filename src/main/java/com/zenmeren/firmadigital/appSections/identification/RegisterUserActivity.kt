/*
 * Shows a sign-up form for name, last name, email and password, checks it, and creates an account
 * through LoginUtils.registerUser. The request's result comes back in onRegisterFinished, which
 * hides the loading dialog and then either sets the user's display name and closes with RESULT_OK,
 * or shows a message matching the error. A network error offers a retry that runs the whole check
 * and request again with the field values at that moment. The name and last name are not sent with
 * the request; they are only applied to the created user afterwards.
 */
package com.zenmeren.firmadigital.appSections.identification

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.widget.ImageView
import androidx.core.util.Consumer
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.views.I18nEditText
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.zenmeren.firmadigital.model.FDFirebaseDatabase
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.utils.DialogUtils
import com.zenmeren.firmadigital.utils.REQUEST_CODE_LOG_IN
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.auth.UserProfileChangeRequest

/**
 * Activity que muestra un formulario para que el usuario se registre.
 */
class RegisterUserActivity : FDBaseActivity() {

    companion object {

        /**
         * Abre el [RegisterUserActivity].
         */
        fun startForResult(activity: Activity) {
            // Callers must match REQUEST_CODE_LOG_IN in onActivityResult. RESULT_OK is set only after
            // a registration task succeeds.
            activity.startActivityForResult(Intent(activity, RegisterUserActivity::class.java), REQUEST_CODE_LOG_IN)
        }

    }

    /**
     * initViews must run after setContentView, because each view it looks up comes from this
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user)
        setStatusBarColor(R.color.white_FFFFFF)
        initViews()
    }

    private fun initViews() {
        // The hints are translated at runtime with getTR and set here, not taken from the layout.
        findViewById<TextInputLayout>(R.id.til_register_user_name).hint = getTR(R.string.TR_NOMBRE)
        findViewById<TextInputLayout>(R.id.til_register_user_last_name).hint = getTR(R.string.TR_APELLIDOS)
        findViewById<TextInputLayout>(R.id.til_register_user_email).hint = getTR(R.string.TR_EMAIL)
        findViewById<TextInputLayout>(R.id.til_register_user_password).hint = getTR(R.string.TR_CONTRASENYA)

        // Botón de cerrar activity
        findViewById<ImageView>(R.id.img_register_user_close).setOnClickListener { onBackPressed() }

        // Botón de mostrar / ocultar contraseña
        findViewById<ImageView>(R.id.img_register_user_hide_password).setOnClickListener {
            // A non-null transformation means the password is hidden. Clearing it shows the text
            // and sets the ic_eye_line icon. Otherwise a new PasswordTransformationMethod hides it
            // again and sets ic_eye.
            if (findViewById<I18nEditText>(R.id.et_register_user_password).transformationMethod != null) {
                findViewById<I18nEditText>(R.id.et_register_user_password).transformationMethod = null
                findViewById<ImageView>(R.id.img_register_user_hide_password).setImageDrawable(getDrawable(R.drawable.ic_eye_line))
            } else {
                findViewById<I18nEditText>(R.id.et_register_user_password).transformationMethod = PasswordTransformationMethod()
                findViewById<ImageView>(R.id.img_register_user_hide_password).setImageDrawable(getDrawable(R.drawable.ic_eye))
            }
        }

        // Creación de nueva cuenta
        findViewById<I18nTextView>(R.id.tv_register_user_butt).setOnClickListener { validateInputAndTryToRegister() }
    }

    /**
     * Comprueba que el formulario se haya rellenado correctamente.
     */
    private fun validateInputAndTryToRegister() {
        // All four fields are checked for emptiness first and the email format second. Only when
        // both checks pass are the keyboard hidden, the loading dialog shown and the request sent.
        if (findViewById<I18nEditText>(R.id.et_register_user_name).isEmpty ||
                findViewById<I18nEditText>(R.id.et_register_user_last_name).isEmpty ||
                findViewById<I18nEditText>(R.id.et_register_user_email).isEmpty ||
                findViewById<I18nEditText>(R.id.et_register_user_password).isEmpty) {

            DialogUtils.showLongToast(this, R.string.TR_TODOS_LOS_CAMPOS_SON_OBLIGATORIOS)
        } else if (!findViewById<I18nEditText>(R.id.et_register_user_email).isValidEmail) {
            DialogUtils.showLongToast(this, R.string.TR_INTRODUCE_UN_EMAIL_VALIDO)
        } else {
            hideKeyboard()
            // The loading dialog is hidden as the first step of onRegisterFinished, on success and
            // on failure.
            showLoadingDialog()
            LoginUtils.registerUser(findViewById<I18nEditText>(R.id.et_register_user_email).text.toString(), findViewById<I18nEditText>(R.id.et_register_user_password).text.toString(), onRegisterFinished)
        }
    }

    // Respuesta a la petición de registro.
    private val onRegisterFinished = Consumer<Task<AuthResult>> { task ->
        hideLoadingDialog()
        // On success the activity always finishes through onUserRegistered. What changes is
        // whether, and when, the display name is set first.
        if (task.isSuccessful) {
            // If the result has no user, the activity finishes without setting a display name.
            val firebaseUser = task.result?.user
            if (firebaseUser != null) {
                // For example, "Ana" and "Pérez" become the display name "Ana,Pérez" (see
                // getCompleteName).
                val updates = firebaseUser.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(getCompleteName()).build())
                // The listener runs when the profile update completes, whether it succeeded or
                // failed. onUserRegistered, which calls finish, runs before
                // FDFirebaseDatabase.updateUserDisplayName.
                if (updates?.addOnCompleteListener(OnCompleteListener<Void> {
                            onUserRegistered()
                            FDFirebaseDatabase.getInstance().updateUserDisplayName()
                        }) == null) {
                    // With no update task, the activity finishes at once and the stored display
                    // name is not updated.
                    onUserRegistered()
                }
            } else {
                onUserRegistered()
            }
        } else {
            // A weak password gets a fixed message. A network failure gets a retry dialog. Any
            // other failure inserts the exception's string form into a translated placeholder
            // message.
            if (task.exception is FirebaseAuthWeakPasswordException) {
                showDialogMessage(R.string.TR_LA_CONTRASENYA_DEBER_SER_DE_AL_MENOS)
            } else if (task.exception is FirebaseNetworkException) {
                DialogUtils.showDialog(this@RegisterUserActivity, getTR(R.string.TR_NO_HAY_CONEXION_A_INTERNET), getTR(R.string.TR_REINTENTAR), DialogInterface.OnClickListener { _, _ -> validateInputAndTryToRegister() })
            } else {
                DialogUtils.showDialog(this@RegisterUserActivity, String.format(I18nUtils.getTranslatedResource(R.string.TR_NO_HA_SIDO_POSIBLE_CREAR_UN_NUEVO_USUARIO_PLACEHOLDER), task.exception))
            }
        }
    }

    /**
     * El usuario se ha registrado.
     */
    private fun onUserRegistered() {
        DialogUtils.showLongToast(this, R.string.TR_USUARIO_CREADO_CORRECTAMENTE)
        // RESULT_OK is set only here. Leaving through the close button, which calls onBackPressed,
        // keeps the default result, which is RESULT_CANCELED.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Devuelve el nombre completo ([nombre,apellido]).
     *
     * @return String
     */
    private fun getCompleteName() = "${findViewById<I18nEditText>(R.id.et_register_user_name).text},${findViewById<I18nEditText>(R.id.et_register_user_last_name).text}"

}
