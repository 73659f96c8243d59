/*
 * Shows the home list of documents and directories under PdfFileUtils.DEFAULT_ROOT_DIRECTORY
 * through one DocsAndDirsAdapter. The list reloads after the view is built (with a delay), on
 * pull-to-refresh, on onResume while the list is empty, when storage permission is granted, and on
 * an OK result from PDF management or the order screen. Every load goes through populateAdapter.
 * It checks the write-storage permission first and requests it instead of loading when it is
 * missing.
 */
package com.zenmeren.firmadigital.appSections.tabHome

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.util.Consumer
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabHome.adapter.DocsAndDirsAdapter
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.zenmeren.firmadigital.utils.DialogUtils
import com.zenmeren.firmadigital.utils.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE
import com.zenmeren.firmadigital.utils.REQUEST_CODE_MANAGE_PDF
import com.zenmeren.firmadigital.utils.REQUEST_CODE_UPDATE_ORDER_BY
import com.zenmeren.firmadigital.utils.pdfSignement.PdfFileUtils

class HomeFragment : FDBaseFragment() {

	private val initialDirectory = PdfFileUtils.DEFAULT_ROOT_DIRECTORY
	/**
	 * Created with the fragment, not the view, so the same adapter and its items outlive a rebuilt
	 * view; initDocsAndDirsList rebinds it to the new views each time.
	 */
	private val docsAndDirsAdapter = DocsAndDirsAdapter()

	companion object {
		fun newInstance() = HomeFragment()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_home, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		initViews()
		initDocsAndDirsList()
		// onResume runs after this and also loads if the adapter is still empty, so the first
		// display can start a load before this delayed one runs.
		handler.postDelayed({ populateAdapter() }, 200)
	}

	private fun initViews() {
		requireView().findViewById<LinearLayout>(R.id.ll_fragment_home_search).setOnClickListener { SearchDocumentsActivity.start(requireContext()) }
		// Uses the Fragment overload so the result reaches this fragment's onActivityResult rather
		// than the host activity's.
		requireView().findViewById<ImageView>(R.id.img_fragment_home_filter).setOnClickListener { SelectOrderByActivity.startForResult(this) }
		requireView().findViewById<SwipeRefreshLayout>(R.id.srl_fragment_home).setColorSchemeResources(R.color.colorPrimary)
		requireView().findViewById<SwipeRefreshLayout>(R.id.srl_fragment_home).setOnRefreshListener {
			populateAdapter()
		}
	}

	private fun initDocsAndDirsList() {
		docsAndDirsAdapter.rvListAttachedTo = requireView().findViewById(R.id.rv_fragment_home)
		docsAndDirsAdapter.fragment = this
		docsAndDirsAdapter.viewWhenListIsEmpty = requireView().findViewById<I18nTextView>(R.id.tv_fragment_home_no_items)
		// Keeps the pull-to-refresh spinner in step with the adapter's own updates, whether they
		// start from a swipe, a resume or a result. A load that ends after the view is gone changes nothing.
		docsAndDirsAdapter.onListIsUpdatingCallback = Consumer { isUpdating -> view?.findViewById<SwipeRefreshLayout>(R.id.srl_fragment_home)?.isRefreshing = isUpdating }
		requireView().findViewById<RecyclerView>(R.id.rv_fragment_home).adapter = docsAndDirsAdapter
	}

	/**
	 * Without the permission nothing is loaded: the request is sent and the spinner, possibly
	 * started by a swipe, is stopped here because no adapter update will clear it.
	 */
	private fun populateAdapter() {
		try {
			if (hasWriteStoragePermission()) docsAndDirsAdapter.populateAdapter(initialDirectory)
			else {
				requestWriteExternalStoragePermission()
				requireView().findViewById<SwipeRefreshLayout>(R.id.srl_fragment_home)?.isRefreshing = false
			}
		} catch (e: Exception) {
			// Loading errors are ignored; the list simply stays as it is
		}
	}

	override fun onResume() {
		super.onResume()
		// Only an empty list is reloaded, so coming back from another screen keeps the current
		// items; changes made there arrive through onActivityResult instead.
		if (docsAndDirsAdapter.itemCount == 0) populateAdapter()
	}

	private fun hasWriteStoragePermission() = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

	private fun requestWriteExternalStoragePermission() = requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// An empty grantResults means the request was interrupted and is ignored; index 0 is
		// checked because only one permission is asked for.
		if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.isNotEmpty()) {
			// On denial the dialog's button requests the permission again, and each new answer
			// comes back through this method.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) populateAdapter()
			else DialogUtils.showDialog(requireContext(),
			                            I18nUtils.getTranslatedResource(R.string.TR_PARA_PODER_MOSTRAR_LA_LISTA_DE_DOCUMENTOS_ES_NECESARIO_EL_PERMISO),
			                            I18nUtils.getTranslatedResource(R.string.TR_SOLICITAR_DE_NUEVO),
			                            DialogInterface.OnClickListener { _, _ -> requestWriteExternalStoragePermission() })
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Reloads only on RESULT_OK; SelectOrderByActivity sets it only when the stored order
		// differs from its starting value, so closing it unchanged causes no reload.
		when {
			(requestCode == REQUEST_CODE_MANAGE_PDF || requestCode == REQUEST_CODE_UPDATE_ORDER_BY) && resultCode == Activity.RESULT_OK -> populateAdapter()
		}
	}
}
