/*
 * Lets a user request a password reset email from a dialog. Tapping accept checks the email field,
 * shows a loading indicator and calls LoginUtils.sendPasswordResetEmail. Its completion listener
 * hides the indicator, then either closes this dialog and shows a confirmation, or keeps the
 * dialog open and shows a message chosen by the failure's exception type. A network failure offers
 * a retry that repeats the whole accept click.
 */
package com.zenmeren.firmadigital.appSections.identification

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseDialog
import com.zenmeren.firmadigital.custom.views.I18nEditText
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.utils.DialogUtils
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthInvalidUserException

class DialogRecoverPassword(context: Context) : FDBaseDialog(context) {

    override fun getLayoutResource(): Int = R.layout.dialog_recover_password

    private val tvAccept: View = findViewById(R.id.tv_recover_password_accept)
    private val etEmail: I18nEditText = findViewById(R.id.et_recover_password_input)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tvAccept.setOnClickListener {
            // An address that fails validation never reaches the network call; it only produces
            // the toast in the else branch.
            if(etEmail.isValidEmail) {
                showLoadingDialog()
                LoginUtils.sendPasswordResetEmail(etEmail.text.toString()).addOnCompleteListener { task ->
                    if(task.isSuccessful) {
                        hideLoadingDialog()
                        // The dialog is dismissed only on success; on failure it stays open so the
                        // address can be corrected and sent again.
                        dismiss()
                        DialogUtils.showDialog(context, I18nUtils.getTranslatedResource(R.string.TR_EMAIL_ENVIADO_CORRECTAMENTE))
                    }
                    else {
                        hideLoadingDialog()
                        Log.d("DialogRecoverPassword", task.exception.toString())
                        // Exception types are matched in order, and anything other than an unknown
                        // user or a network error gets the generic message.
                        when(task.exception) {
                            is FirebaseAuthInvalidUserException -> {
                                DialogUtils.showDialog(context, I18nUtils.getTranslatedResource(R.string.TR_NO_SE_HA_ENCONTRADO_NINGUN_USUARIO_CON_ESTE_EMAIL))
                            }
                            is FirebaseNetworkException -> {
                                // The retry button calls performClick on the accept view, so the
                                // email is read and validated again rather than reusing the
                                // earlier text.
                                DialogUtils.showDialog(context, I18nUtils.getTranslatedResource(R.string.TR_NO_HAY_CONEXION_A_INTERNET),
                                    I18nUtils.getTranslatedResource(R.string.TR_REINTENTAR), { _, _ ->
                                        tvAccept.performClick()
                                    })
                            }
                            else -> {
                                DialogUtils.showDialog(context, I18nUtils.getTranslatedResource(R.string.TR_NO_HA_SIDO_POSIBLE_ENVIAR_EL_EMAIL))
                            }
                        }
                    }
                }
            }
            else {
                DialogUtils.showLongToast(context, R.string.TR_INTRODUCE_UN_EMAIL_VALIDO)
            }
        }
    }
}
