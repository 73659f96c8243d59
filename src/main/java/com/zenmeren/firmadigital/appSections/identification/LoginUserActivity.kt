/*
 * Signs a user in with email and password and reports the outcome to the caller as an activity
 * result. A fragment opens the screen through startForResult. validateInputAndTryToLogIn checks
 * the input, shows a loading indicator and passes the credentials to LoginUtils.logInUser together
 * with onLoginFinished. That callback hides the indicator and either sets RESULT_OK and finishes,
 * or shows a message chosen by the failure's exception type. The screen also opens the password
 * recovery dialog and the registration screen, and onActivityResult closes it with RESULT_OK when
 * that result comes back under REQUEST_CODE_LOG_IN.
 */
package com.zenmeren.firmadigital.appSections.identification

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.content.Intent
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.views.I18nEditText
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.utils.DialogUtils
import com.zenmeren.firmadigital.utils.REQUEST_CODE_LOG_IN
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import kotlinx.android.synthetic.main.activity_login_user.*

class LoginUserActivity : FDBaseActivity() {

    companion object {
        fun startForResult(fragment : Fragment) {
            // REQUEST_CODE_LOG_IN must match the value checked in onActivityResult.
            fragment.startActivityForResult(Intent(fragment.requireContext(), LoginUserActivity::class.java), REQUEST_CODE_LOG_IN)
        }
    }

    // Runs when the login task completes, whether it succeeded or failed; the indicator is hidden
    // first so every branch starts with it gone. Failures are checked by exception type in order,
    // and an exception of none of the three types is logged and written into the generic
    // placeholder message.
    private val onLoginFinished = Consumer<Task<AuthResult>> { task ->
        hideLoadingDialog()
        if(task.isSuccessful) {
            Log.d("LoginUserActivity", "login success!")
            DialogUtils.showLongToast(this, R.string.TR_SESION_INICIADA)
            // RESULT_OK is what the calling fragment receives. Leaving by the close icon sets no
            // result here, which Android reports as RESULT_CANCELED.
            setResult(RESULT_OK)
            finish()
        }
        else if(task.exception is FirebaseAuthInvalidUserException) {
            showDialogMessage(R.string.TR_NO_SE_HA_ENCONTRADO_NINGUN_USUARIO_CON_ESTE_EMAIL)
        }
        else if(task.exception is FirebaseAuthInvalidCredentialsException) {
            showDialogMessage(R.string.TR_CONTRASENYA_INCORRECTA)
        }
        else if(task.exception is FirebaseNetworkException) {
            // The retry button runs validateInputAndTryToLogIn again, so the fields are read and
            // checked again before another attempt.
            DialogUtils.showDialog(this, getTR(R.string.TR_NO_HAY_CONEXION_A_INTERNET), getTR(R.string.TR_REINTENTAR), { _, _ ->
                validateInputAndTryToLogIn()
            })
        }
        else {
            Log.d("LoginUserActivity", "login error: ${task.exception}")
            DialogUtils.showDialog(
                this,
                String.format(I18nUtils.getTranslatedResource(R.string.TR_NO_HA_SIDO_POSIBLE_INICIAR_SESION_PLACEHOLDER), task.exception)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_user)

        setStatusBarColor(R.color.white_FFFFFF)

        initViews()
    }

    private fun initViews() {
        findViewById<TextInputLayout>(R.id.til_login_user_email).hint = getTR(R.string.TR_EMAIL)
        findViewById<TextInputLayout>(R.id.til_login_user_pass).hint = getTR(R.string.TR_CONTRASENYA)

        findViewById<ImageView>(R.id.img_login_user_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<I18nTextView>(R.id.tv_login_user_recover_password).setOnClickListener {
            DialogRecoverPassword(this).show()
        }

        findViewById<LinearLayout>(R.id.ll_login_user_register).setOnClickListener {
            RegisterUserActivity.startForResult(this)
        }

        // Pressing the keyboard's done action on the password field submits just like the login
        // button. Returning false leaves the action unconsumed, so the default handling still
        // runs.
        findViewById<I18nEditText>(R.id.et_login_user_pass).setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                validateInputAndTryToLogIn()
            }
            false
        }

        findViewById<ImageView>(R.id.img_login_user_hide_password).setOnClickListener {
            // A null transformation method means the password is shown as plain text. Each tap
            // switches between that and masked input and swaps the eye icon to match.
            if(et_login_user_pass.transformationMethod != null) {
                et_login_user_pass.transformationMethod = null
                img_login_user_hide_password.setImageDrawable(getDrawable(R.drawable.ic_eye_line))
            }
            else {
                et_login_user_pass.transformationMethod = PasswordTransformationMethod()
                img_login_user_hide_password.setImageDrawable(getDrawable(R.drawable.ic_eye))
            }
        }

        findViewById<I18nTextView>(R.id.tv_login_user_login_butt).setOnClickListener {
            validateInputAndTryToLogIn()
        }
    }

    fun validateInputAndTryToLogIn() {
        // Empty fields are checked before the email format, so an empty form gets the
        // required-fields toast rather than the invalid-email one. Only input that passes both
        // checks starts a login.
        if(this.et_login_user_email.isEmpty || this.et_login_user_pass.isEmpty) {
            DialogUtils.showLongToast(this, R.string.TR_TODOS_LOS_CAMPOS_SON_OBLIGATORIOS)
        }
        else if(!et_login_user_email.isValidEmail) {
            DialogUtils.showLongToast(this, R.string.TR_INTRODUCE_UN_EMAIL_VALIDO)
        }
        else {
            showLoadingDialog()
            LoginUtils.logInUser(this.et_login_user_email.text.toString(), this.et_login_user_pass.text.toString(), onLoginFinished)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK arriving under REQUEST_CODE_LOG_IN is passed up unchanged and this screen
        // closes, so the caller sees the same result as after a direct login.
        if(requestCode == REQUEST_CODE_LOG_IN && resultCode == RESULT_OK) {
            setResult(resultCode)
            finish()
        }
    }
}
