/*
 * Lets the user choose a signing certificate from a list of stored aliases and hands the chosen
 * alias back to the caller. onCreate wires the views, then the adapter, whose load callback
 * switches between the list and the empty state. The continue button either opens the certificate
 * picker when the list is empty, shows the auth tip, warns about an expired certificate, or
 * finishes with RESULT_OK and the alias under EXTRA_CERTIFICATE_ALIAS. Aliases picked here are
 * saved in FDApplicationCache, the list is reloaded, and a tag is sent in the background.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.signement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.security.KeyChain
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.commons.utils.StringUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.adapter.CertificatesAdapter
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.adapter.SelectableCert
import com.zenmeren.firmadigital.appSections.tabHelp.HelpFragment
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogAuthActivateTip
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.zenmeren.firmadigital.notifications.OneSignalTags
import com.zenmeren.firmadigital.utils.DialogUtils
import com.zenmeren.firmadigital.utils.REQUEST_CODE_SELECT_CERTIFICATE
import com.zenmeren.firmadigital.utils.pdfSignement.CertificateUtils
import java.util.Locale

class SelectCertificateActivity : FDBaseActivity() {
	/**
	 * Set just before the picker opens, so the picker callback can measure how long it stayed
	 * open.
	 */
	private var timeLaunchedCertificateSelector = Long.MIN_VALUE
	/**
	 * Threshold in milliseconds for that measurement: a null alias after 250 ms counts as "no
	 * certificate on the device", while one after 900 ms counts as a user cancel.
	 */
	private val minTimeWaitingForCertSelector = 400L
	private val certificatesAdapter = CertificatesAdapter()

	companion object {
		const val EXTRA_CERTIFICATE_ALIAS = "com.zenmeren.firmadigital::SelectCertificate.certificateAlias"

		// Plain start: no result is delivered, so the chosen alias is not returned to the caller.
		fun start(context: Context) {
			context.startActivity(Intent(context, SelectCertificateActivity::class.java))
		}

		fun startForResult(activity: Activity) {
			// Callers must check for REQUEST_CODE_SELECT_CERTIFICATE and read the alias from
			// EXTRA_CERTIFICATE_ALIAS.
			activity.startActivityForResult(Intent(activity, SelectCertificateActivity::class.java), REQUEST_CODE_SELECT_CERTIFICATE)
		}
	}

	/**
	 * Runs each time the adapter finishes loading. It hides the loading overlay, swaps the list
	 * for the empty layout, and relabels the main button as add or continue. With items but no
	 * remembered alias, the button stays disabled until an item click enables it.
	 */
	private val checkAndManageIfListIsEmpty = Consumer<Boolean> { isListEmpty ->
		findViewById<RecyclerView>(R.id.rv_select_certificate).visibility = if (isListEmpty) View.GONE else  View.VISIBLE
		findViewById<LinearLayout>(R.id.ll_select_certificate_empty_list).visibility = if (isListEmpty) View.VISIBLE else View.GONE
		findViewById<I18nTextView>(R.id.tv_select_certificate_add_signature).visibility = if (isListEmpty) View.GONE else View.VISIBLE
		findViewById<I18nTextView>(R.id.tv_select_certificate_continue_or_add).text = getTR(if (isListEmpty) R.string.TR_ANYADIR_FIRMA else R.string. TR_CONTINUAR)
		findViewById<FrameLayout>(R.id.fl_select_certificate_loading).visibility = View.GONE
		if (!isListEmpty && StringUtils.isEmpty(certificatesAdapter.lastSelectedCertificateAlias)) {
			findViewById<I18nTextView>(R.id.tv_select_certificate_continue_or_add).isEnabled = false
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_select_certificate)
		setStatusBarColor(R.color.white_FFFFFF)

		initViews()
		initAdapter()
	}

	private fun initViews() {
		val tr = getTR(com.zenmeren.firmadigital.R.string.TR_PARA_CARGAR_FIRMAS_PULSA_EL_BOTON)
		val spannableString = SpannableStringBuilder(tr)
		// Bolds the text from the first occurrence of the lowercased add-signature label through
		// to the end.
		spannableString.setSpan(StyleSpan(Typeface.BOLD), tr.indexOf(getTR(com.zenmeren.firmadigital.R.string.TR_ANYADIR_FIRMA).lowercase(Locale.getDefault())), tr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		findViewById<I18nTextView>(R.id.tv_select_certificate_add_signature_explain).text = spannableString
		findViewById<ImageView>(R.id.img_select_certificate_close).setOnClickListener { finish() }
		findViewById<ImageView>(R.id.img_select_certificate_help).setOnClickListener { HelpFragment.startHelpByStepsViewPagerActivity(this, 1) }
		findViewById<I18nTextView>(R.id.tv_select_certificate_add_signature).setOnClickListener { showCertificatePickerToTheUser() }
		findViewById<I18nTextView>(R.id.tv_select_certificate_continue_or_add).setOnClickListener { onContinuePress() }
	}

	/**
	 * The branches are checked in order. An empty list opens the picker, then the auth tip may
	 * appear, then the selected certificate is checked.
	 */
	private fun onContinuePress() {
		val singleton = FDApplicationCache.getInstance()
		if (certificatesAdapter.isEmpty()) {
			showCertificatePickerToTheUser()
		} else
			if (!singleton.isAuthEnabled() && singleton.shouldShowAuthActivateTipDialog()) {
			// Cancelling the tip calls this method again, so the flow moves on once
			// shouldShowAuthActivateTipDialog stops returning true.
			DialogAuthActivateTip(this).addOnCancelClickListener { onContinuePress() }.show()
		} else {
			if (!singleton.isAuthEnabled()) {
				// Counted on each pass that gets beyond the tip while auth is still off.
				singleton.increaseAuthActivateTipDialogShouldShowCount()
			}

			val selectedCertificate = certificatesAdapter.getSelectedCertificate()
			if (selectedCertificate != null) {
				// An expired certificate is not refused; the dialog lets the user sign anyway or
				// drop it.
				if (CertificateUtils.hasExpired(selectedCertificate.cert)) {
					showCertificateExpiredDialog(selectedCertificate)
				} else {
					finishActivityWithResult(selectedCertificate)
				}
			} else {
				// Reached when the list has items but none is selected.
				DialogUtils.showLongToast(this, R.string.TR_PRIMERO_SELECCIONE_UN_CERTIFICADO)
			}
		}
	}

	/**
	 * Signing anyway returns the expired certificate as usual. Removing it forgets the alias in
	 * the cache and reloads the adapter, which runs checkAndManageIfListIsEmpty again.
	 */
	private fun showCertificateExpiredDialog(selectedCertificate: SelectableCert) {
		val builder = AlertDialog.Builder(this)
			.setTitle(I18nUtils.getTranslatedResource(R.string.TR_NOMBRE_APP))
			.setMessage(String.format(I18nUtils.getTranslatedResource(R.string.TR_EL_CERTIFICADO_SELECCIONADO_HA_CADUCADO_PLACEHOLDER), CertificatesAdapter.EXPIRES_DATE_FORMAT.format(selectedCertificate.cert.notAfter)))
			.setCancelable(true)
			.setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_SEGUIR_FIRMANDO)) { _, _ -> finishActivityWithResult(selectedCertificate) }
			.setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_ELIMINAR_DE_LA_LISTA)) { _, _ ->
				FDApplicationCache.getInstance().removeKnownCertAlias(selectedCertificate.alias)
				certificatesAdapter.populateAdapter(this)
			}
		try {
			builder.show()
		} catch (e: Exception) {
		}
	}

	private fun finishActivityWithResult(certificate: SelectableCert) {
		// Stores a title taken from the certificate before the alias is returned.
		FDApplicationCache.getInstance().updateSignatureTitle(CertificateUtils.getTitle(certificate.cert))
		setResult(Activity.RESULT_OK, Intent().also {
			it.putExtra(EXTRA_CERTIFICATE_ALIAS, certificate.alias)
		})

		finish()
	}

	private fun initAdapter() {
		findViewById<RecyclerView>(R.id.rv_select_certificate).adapter = certificatesAdapter
		// Both listeners are assigned before populateAdapter at the end, so the first load already
		// updates the views.
		certificatesAdapter.onAdapterFinishedUpdatingListener = checkAndManageIfListIsEmpty
		certificatesAdapter.onItemClickListener = Consumer {
			findViewById<I18nTextView>(R.id.tv_select_certificate_continue_or_add).isEnabled = true
		}

		certificatesAdapter.populateAdapter(this)
	}

	private fun showCertificatePickerToTheUser() {
		timeLaunchedCertificateSelector = System.currentTimeMillis()
		// A non-null alias is a new selection, and null means none was chosen.
		CertificateUtils.showCertificatePicker(this) { alias ->
			if (alias != null) {
				// The alias is registered first so that the reload below includes it.
				FDApplicationCache.getInstance().addNewAllowedCertAlias(alias)
				certificatesAdapter.populateAdapter(this)

				notifyNewCertificateAdded(alias)
			} else {
				Log.d("SelectCertificate", "timeWaiting: " + (System.currentTimeMillis() - timeLaunchedCertificateSelector))
				Log.d("SelectCertificate", "toFast: " + (System.currentTimeMillis() - timeLaunchedCertificateSelector <= minTimeWaitingForCertSelector))
				// A picker that returns almost immediately means there was no certificate to choose from
				if (System.currentTimeMillis() - timeLaunchedCertificateSelector <= minTimeWaitingForCertSelector) {
					// The dialog is posted through handler instead of being shown directly in the
					// picker callback. Its action opens the KeyChain install screen.
					handler.post {
						DialogUtils.showDialog(this, getTR(R.string.TR_NO_SE_HA_ENCONTRADO_NINGUN_CERTIFICADO_EN_EL_DISPOSITIVO), getTR(R.string.TR_ANYADIR)) { _, _ ->
							startActivity(KeyChain.createInstallIntent())
						}
					}
				} else {
					handler.post { DialogUtils.showLongToast(this, R.string.TR_SELECCION_CANCELADA) }
				}
			}
		}
	}

	/**
	 * Loads the certificate for the alias off the UI thread and reports its emitter through
	 * OneSignalTags. Nothing is sent if the alias yields no certificate.
	 */
	fun notifyNewCertificateAdded(alias: String) {
		AsyncTask.execute {
			CertificateUtils.getCertificateFromAlias(this, alias)?.let {
				OneSignalTags.sendUploadFirmaAction(CertificateUtils.getEmitter(it))
			}
		}
	}
}
