/*
 * Previews a visible signature through EditVisibleSignatureViewModel, which the layout binds, and
 * turns its back and save click events into navigation. getIntent packs the signature image,
 * graphical image and description as extras. Saving calls the view model, then shows a
 * confirmation dialog, and only that dialog's dismissal returns RESULT_OK and closes the screen.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogVisibleSignatureConfigSaved
import com.zenmeren.firmadigital.databinding.ActivityVisualizeVisibleSignatureBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VisualizeVisibleSignatureActivity : Hilt_VisualizeVisibleSignatureActivity() {

    private lateinit var binding: ActivityVisualizeVisibleSignatureBinding
    private val viewModel: EditVisibleSignatureViewModel by viewModels()

    companion object {
        // Any argument may be null, and whatever reads these extras must use the same KEY_ names.
        fun getIntent(context: Context, image: Uri?, graphicalImage: Uri?, description: String?) =
            Intent(context, VisualizeVisibleSignatureActivity::class.java).apply {
                putExtra(KEY_SIGNATURE_IMAGE, image)
                putExtra(KEY_SIGNATURE_GRAPHICAL_IMAGE, graphicalImage)
                putExtra(KEY_SIGNATURE_DESCRIPTION, description)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_visualize_visible_signature)
        binding.viewModel = viewModel
        // This lets LiveData used in the layout update the views as it changes.
        binding.lifecycleOwner = this

        viewModel.clickActionBack.observe(this) {
            onBackPressed()
        }

        viewModel.clickActionSaveConfig.observe(this) {
            viewModel.saveVisibleSignatureOptions()
            DialogVisibleSignatureConfigSaved(this)
                .addOnDismissListener {
                    // Because the result is set here rather than on click, the caller sees
                    // RESULT_OK only after the user dismisses the confirmation.
                    setResult(RESULT_OK)
                    finish()
                }
                .show()
        }
    }
}
