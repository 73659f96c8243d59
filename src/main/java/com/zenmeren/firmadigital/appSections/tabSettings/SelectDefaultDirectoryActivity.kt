/*
 * Lets the user pick a new default directory and save it to `FDApplicationCache`. The search label
 * opens `SearchDocumentsActivity`, and a path returned under `REQUEST_CODE_SELECT_DIRECTORY` goes
 * to `setSelectedDirectory`. That method stores the path, marks the label as chosen and enables
 * the change button. Pressing the button runs `saveSelectedDirectory`, which persists the path,
 * sets `RESULT_OK` for a caller from `startForResult`, and shows a confirmation dialog that
 * finishes the screen when dismissed.
 */
package com.zenmeren.firmadigital.appSections.tabSettings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabHome.SearchDocumentsActivity
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogDirectoryChangedSuccess
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import com.zenmeren.firmadigital.utils.REQUEST_CODE_SELECT_DEFAULT_DIRECTORY
import com.zenmeren.firmadigital.utils.REQUEST_CODE_SELECT_DIRECTORY
import com.zenmeren.firmadigital.utils.pdfSignement.PdfFileUtils

import kotlinx.android.synthetic.main.activity_select_default_directory.*

import java.io.File

class SelectDefaultDirectoryActivity : FDBaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, SelectDefaultDirectoryActivity::class.java)
            context.startActivity(intent)
        }

        fun startForResult(fragment: FDBaseFragment) {
            val intent = Intent(fragment.requireContext(), SelectDefaultDirectoryActivity::class.java)
            // The calling fragment gets this screen's result under REQUEST_CODE_SELECT_DEFAULT_DIRECTORY.
            fragment.startActivityForResult(intent, REQUEST_CODE_SELECT_DEFAULT_DIRECTORY)
        }

    }

    /**
     * Assigned only in `setSelectedDirectory`. Reading it before a directory is picked throws
     * `UninitializedPropertyAccessException`, so saving depends on that order.
     */
    private lateinit var selectedDirPath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_default_directory)
        initViews()
    }

    private fun initViews() {
        img_select_default_directory_back.setOnClickListener {
            onBackPressed()
        }
        tv_select_default_directory_search.setOnClickListener {
            SearchDocumentsActivity.startForResult(this, true)
        }
        tv_select_default_directory_change.setOnClickListener {
            saveSelectedDirectory()
        }
        // Before any pick, the screen shows the name of the default directory currently held in
        // the cache.
        tv_select_default_directory_name.text = PdfFileUtils.getDirName(FDApplicationCache.instance.getDefaultDirectory())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All four checks must pass. A cancelled search or a result without the extra leaves any
        // earlier selection and the button state unchanged.
        if (requestCode == REQUEST_CODE_SELECT_DIRECTORY && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(SearchDocumentsActivity.EXTRA_SELECTED_DIRECTORY)) {
            setSelectedDirectory(data.getStringExtra(SearchDocumentsActivity.EXTRA_SELECTED_DIRECTORY)!!)
        }
    }

    private fun setSelectedDirectory(path: String) {
        selectedDirPath = path
        tv_select_default_directory_search.setTextColor(ContextCompat.getColor(this, R.color.black_030303))
        // The check icon goes in the right-hand slot, since the four arguments are left, top,
        // right and bottom drawables.
        tv_select_default_directory_search.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.ic_check_blue), null)
        // This label text is later reused as the directory name in the success dialog.
        tv_select_default_directory_search.text = PdfFileUtils.getDirName(File(path))
        // This is where the change button gets enabled, so the save path can only run after
        // `selectedDirPath` has been set.
        tv_select_default_directory_change.isEnabled = true
    }

    private fun saveSelectedDirectory() {
        // The path is saved before the result is set, so the caller sees the new default as soon
        // as it gets `RESULT_OK`.
        FDApplicationCache.instance.setDefaultDirectory(selectedDirPath)
        setResult(Activity.RESULT_OK)
        DialogDirectoryChangedSuccess(this, tv_select_default_directory_search.text.toString())
            .addOnDismissListener(DialogInterface.OnDismissListener {
                // The activity closes only after the dialog is dismissed, so the result reaches
                // the caller once the user has seen the confirmation.
                finish()
            }).show()
    }
}
