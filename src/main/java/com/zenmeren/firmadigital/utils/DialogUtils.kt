/*
 * Shows the app's alert dialogs and toasts, with most texts taken from translated string resources
 * through I18nUtils. Each dialog builder uses the app name as title and calls show inside a try
 * block, so a failed show leaves no dialog and raises nothing for the caller. The toast helpers
 * take a resource id or a ready string, and one overload uses the application context instead of a
 * caller's.
 */
package com.zenmeren.firmadigital.utils

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zenmeren.commons.BaseApplication
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.MainActivity

object DialogUtils {

    fun showDialog(context: Context, message: String) {
        // Single-button variant whose button only dismisses the dialog.
        showDialog(context, message, DialogInterface.OnClickListener { dialog, button -> dialog.dismiss() })
    }

    /**
     * Cancelable, so the back button or an outside tap closes it without calling the listener.
     */
    fun showDialog(context: Context, message: String, onPositiveClickListener: DialogInterface.OnClickListener) {
        val dialog = AlertDialog.Builder(context)
            .setTitle(I18nUtils.getTranslatedResource(R.string.TR_NOMBRE_APP))
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), onPositiveClickListener)

        try {
            dialog.show()
        } catch (e: Exception) {
            // Si no se puede mostrar el diálogo, se ignora
        }
    }

    /**
     * Two-button variant: the caller supplies the positive text and action, while the translated
     * cancel button only dismisses.
     */
    fun showDialog(context: Context, message: String, posButtText: String, onPosButtClickListener: DialogInterface.OnClickListener) {
        val dialog = AlertDialog.Builder(context)
            .setTitle(I18nUtils.getTranslatedResource(R.string.TR_NOMBRE_APP))
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(posButtText, onPosButtClickListener)
            .setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR)) { dialog, _ -> dialog.dismiss() }

        try {
            dialog.show()
        } catch (e: Exception) {
            // Si no se puede mostrar el diálogo, se ignora
        }
    }

    /**
     * The positive button opens MainActivity on its shop tab, and cancel only dismisses.
     */
    fun showNoAvailableSignaturesDialog(context: Context) {
        showDialog(
            context,
            I18nUtils.getTranslatedResource(R.string.TR_PARA_FIRMAR_EL_DOC_ES_NECESARIO_FIRMAS),
            I18nUtils.getTranslatedResource(R.string.TR_ADQUIRIR_FIRMAS),
            DialogInterface.OnClickListener { _, _ ->
                MainActivity.start(context, MainActivity.FRAGMENT_SHOP)
            }
        )
    }

    /**
     * All texts arrive as resource ids and are translated here. The dialog is not cancelable, so
     * it closes only when one of its two buttons is pressed, and the matching listener decides
     * what follows.
     */
    fun showNoCancelableDialog(context: Context, tr_message: Int, tr_pos_butt: Int, onPosButtClickListener: DialogInterface.OnClickListener, tr_neg_butt: Int, onNegButtClickListener: DialogInterface.OnClickListener) {
        val dialog = AlertDialog.Builder(context)
            .setTitle(I18nUtils.getTranslatedResource(R.string.TR_NOMBRE_APP))
            .setMessage(I18nUtils.getTranslatedResource(tr_message))
            .setCancelable(false)
            .setPositiveButton(I18nUtils.getTranslatedResource(tr_pos_butt), onPosButtClickListener)
            .setNegativeButton(I18nUtils.getTranslatedResource(tr_neg_butt), onNegButtClickListener)

        try {
            dialog.show()
        } catch (e: Exception) {
            // Si no se puede mostrar el diálogo, se ignora
        }
    }


    fun showSectionNotImplementedToast(context: Context) {
        // This text is fixed and does not go through I18nUtils, unlike the other messages here.
        Toast.makeText(context, "Versión Beta, sección en desarrollo", Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses the current application context from BaseApplication, so it can be called where no
     * Context is at hand.
     */
    fun showLongToast(tr_text: Int) {
        showLongToast(BaseApplication.getCurrent(), tr_text)
    }

    fun showLongToast(context: Context, tr_text: Int) {
        showLongToast(context, I18nUtils.getTranslatedResource(tr_text))
    }

    fun showLongToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
