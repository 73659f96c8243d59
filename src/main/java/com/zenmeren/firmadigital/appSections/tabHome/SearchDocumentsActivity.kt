/*
 * Hosts a text search over documents and directories, filtering a DocsAndDirsAdapter on every edit
 * of the search field. With EXTRA_SHOW_ONLY_DIRECTORIES set it works as a directory picker. The
 * adapter's disableOpenDirAndPdfFileClickListener is set, and a tap returns the chosen directory's
 * absolute path under EXTRA_SELECTED_DIRECTORY, then finishes. Callers choose the mode, and
 * whether they get a result, through start or startForResult.
 */
package com.zenmeren.firmadigital.appSections.tabHome

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView

import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView

import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabHome.adapter.DocsAndDirsAdapter
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.views.I18nEditText
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.zenmeren.firmadigital.utils.REQUEST_CODE_MANAGE_PDF
import com.zenmeren.firmadigital.utils.REQUEST_CODE_SELECT_DIRECTORY

import java.io.File

class SearchDocumentsActivity : FDBaseActivity() {

	/**
	 * Assigned in initDocsAndDirsList, which onCreate calls before registering the text watcher,
	 * so the watcher and onActivityResult can use it.
	 */
	private lateinit var docsAndDirsAdapter: DocsAndDirsAdapter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_search_documents)
		setStatusBarColor(R.color.white_FFFFFF)
		initClickListeners()
		// Defaults to false, a normal search, when the extra is absent.
		val showOnlyDirectories = intent.getBooleanExtra(EXTRA_SHOW_ONLY_DIRECTORIES, false)
		if (showOnlyDirectories) findViewById<I18nEditText>(R.id.et_search_documents).setHint(getTR(R.string.TR_BUSCAR_DIRECTORIO))
		initDocsAndDirsList(showOnlyDirectories)
		findViewById<I18nEditText>(R.id.et_search_documents).addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				// Runs after each change, including the clear button's setText, which refilters
				// with an empty query.
				docsAndDirsAdapter.filterItems(s.toString())
			}
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
		})
	}

	private fun initClickListeners() {
		findViewById<ImageView>(R.id.img_search_documents_back).setOnClickListener { onBackPressed() }
		findViewById<ImageView>(R.id.img_search_documents_clear).setOnClickListener { findViewById<I18nEditText>(R.id.et_search_documents).setText("") }
	}

	private fun initDocsAndDirsList(showOnlyDirectories: Boolean) {
		docsAndDirsAdapter = DocsAndDirsAdapter(true, showOnlyDirectories)
		docsAndDirsAdapter.rvListAttachedTo = findViewById<RecyclerView>(R.id.rv_search_documents)
		docsAndDirsAdapter.viewWhenListIsEmpty = findViewById<I18nTextView>(R.id.tv_search_documents_no_results)
		findViewById<RecyclerView>(R.id.rv_search_documents).adapter = docsAndDirsAdapter
		if (showOnlyDirectories) {
			docsAndDirsAdapter.disableOpenDirAndPdfFileClickListener = true
			// The clicked File's absolutePath is returned with RESULT_OK and the screen closes at
			// once, so one tap ends the selection.
			docsAndDirsAdapter.onItemClickListener = Consumer { file: File ->
				val resultIntent = Intent()
				resultIntent.putExtra(EXTRA_SELECTED_DIRECTORY, file.absolutePath)
				setResult(Activity.RESULT_OK, resultIntent)
				finish()
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		when {
			// After a PDF management screen reports RESULT_OK, initializeFilesListForSearching is
			// called on the adapter so the search works on the updated files.
			requestCode == REQUEST_CODE_MANAGE_PDF && resultCode == Activity.RESULT_OK -> docsAndDirsAdapter.initializeFilesListForSearching()
		}
	}

	companion object {
		/**
		 * Private: only start and startForResult set it, and a missing extra means normal search.
		 */
		private const val EXTRA_SHOW_ONLY_DIRECTORIES = "com.zenmeren.firmadigital:SearchDocuments::showOnlyDirectories"
		/**
		 * Public so the caller of startForResult can read the selected path from the result
		 * Intent.
		 */
		const val EXTRA_SELECTED_DIRECTORY = "com.zenmeren.firmadigital:SearchDocuments::selectedDirectory"

		fun start(context: Context, showOnlyDirectories: Boolean = false) {
			val intent = Intent(context, SearchDocumentsActivity::class.java)
			intent.putExtra(EXTRA_SHOW_ONLY_DIRECTORIES, showOnlyDirectories)
			context.startActivity(intent)
		}

		fun startForResult(activity: Activity, showOnlyDirectories: Boolean = false) {
			val intent = Intent(activity, SearchDocumentsActivity::class.java)
			intent.putExtra(EXTRA_SHOW_ONLY_DIRECTORIES, showOnlyDirectories)
			// Callers must match REQUEST_CODE_SELECT_DIRECTORY in their onActivityResult. start() asks for no
			// result at all.
			activity.startActivityForResult(intent, REQUEST_CODE_SELECT_DIRECTORY)
		}
	}
}
