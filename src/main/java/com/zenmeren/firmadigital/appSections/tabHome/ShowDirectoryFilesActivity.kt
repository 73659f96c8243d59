/*
 * Shows the contents of one directory whose absolute path arrives as an intent extra, and reloads
 * the list when that input changes. `onCreate` reads the path, wires the back and sort buttons,
 * attaches the adapter and loads the directory. `onNewIntent` repeats only the read and the load,
 * since the views and adapter already exist. A successful return from the PDF-managing screen or
 * the sort-order screen reloads the same directory, so edits and a new order show at once.
 */
package com.zenmeren.firmadigital.appSections.tabHome

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabHome.adapter.DocsAndDirsAdapter
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.utils.REQUEST_CODE_MANAGE_PDF
import com.zenmeren.firmadigital.utils.REQUEST_CODE_UPDATE_ORDER_BY

import kotlinx.android.synthetic.main.activity_show_directory_files.*

import java.io.File

class ShowDirectoryFilesActivity : FDBaseActivity() {

    companion object {

        /**
         * The directory travels as its absolute path string, and `initDirectoryFromIntent`
         * rebuilds the `File` from it.
         */
        fun start(context: Context, directory: File) {
            val intent = Intent(context, ShowDirectoryFilesActivity::class.java)
            intent.putExtra(EXTRA_DIRECTORY_ABSOLUTE_PATH, directory.absolutePath)
            context.startActivity(intent)
        }

        const val EXTRA_DIRECTORY_ABSOLUTE_PATH = "com.zenmeren.firmadigital:ShowDirectoryFiles::directoryAbsolutePath"
    }

    /**
     * Stays null until an intent carries the path extra. A later intent without the extra keeps
     * the earlier directory.
     */
    private var directory: File? = null
    private val docsAndDirsAdapter = DocsAndDirsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_show_directory_files)
        initDirectoryFromIntent(intent)
        initClickListeners()
        initDocsAndDirsList()
        loadDirectoryFiles()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initDirectoryFromIntent(intent)
        loadDirectoryFiles()
    }

    private fun initDirectoryFromIntent(intent: Intent?) {
        // When the extra is absent, nothing changes here, and `loadDirectoryFiles` then shows the
        // previous directory again or nothing.
        if (intent != null && intent.hasExtra(EXTRA_DIRECTORY_ABSOLUTE_PATH)) {
            val directoryAbsolutePath = intent.getStringExtra(EXTRA_DIRECTORY_ABSOLUTE_PATH)!!
            directory = File(directoryAbsolutePath)
        }
    }

    private fun initClickListeners() {
        img_show_directory_files_back.setOnClickListener {
            onBackPressed()
        }
        img_show_directory_files_filter.setOnClickListener {
            SelectOrderByActivity.startForResult(this)
        }
    }

    private fun initDocsAndDirsList() {
        // The adapter gets a reference to its `RecyclerView` before it is set as that view's
        // adapter.
        docsAndDirsAdapter.rvListAttachedTo = rv_show_directory_files
        with(rv_show_directory_files) {
            adapter = docsAndDirsAdapter
        }
    }

    private fun loadDirectoryFiles() {
        // With no directory known, the title and list are left as they were.
        val directory = this.directory ?: return

        tv_show_directory_files_title.text = directory.name
        docsAndDirsAdapter.populateAdapter(directory, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload after a file was edited or the sort order changed
        if ((requestCode == REQUEST_CODE_MANAGE_PDF || requestCode == REQUEST_CODE_UPDATE_ORDER_BY) && resultCode == Activity.RESULT_OK) {
            loadDirectoryFiles()
        }
    }
}
