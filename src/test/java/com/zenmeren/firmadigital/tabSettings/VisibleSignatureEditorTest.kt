/*
 * Tests the visible-signature editor: choosing an image from the gallery or the camera, drawing a
 * graphical signature, entering a text, and the preview that stores them. Edits stay in
 * EditVisibleSignatureViewModel until VisualizeVisibleSignatureActivity saves them into
 * FDApplicationCache. Before each test, nothingSaved clears the three cache entries, so the null
 * checks start from an empty state. The view model's file work finishes off the main thread, so
 * waitFor polls while idling the looper. Native graphics mode lets the tests encode real PNG
 * bitmaps.
 */
package com.zenmeren.firmadigital.tabSettings

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.net.toFile
import androidx.lifecycle.ViewModelProvider
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogVisibleSignatureAddImage
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogVisibleSignatureConfigSaved
import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogVisibleSignatureNoChanges
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureActivity
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.VisualizeVisibleSignatureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisibleSignatureEditorTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The cache is shared by every test in this class, which is why it is reset before each one.
     */
    private val cache = FDApplicationCache.getInstance()

    @Before
    fun nothingSaved() {
        cache.updateSelectedImage(null)
        cache.updateGraphicalSignature(null)
        cache.updateSignatureDescription(null)
    }

    /** The view model's file work runs on the IO dispatcher and comes back on the main thread. */
    private fun waitFor(condition: () -> Boolean) {
        // Each round drains the main looper and then checks the condition. After 300 rounds with
        // 10 ms sleeps, which is about three seconds plus idling time, it fails.
        repeat(300) { ShadowLooper.idleMainLooper(); if (condition()) return; Thread.sleep(10) }
        throw AssertionError("condition not met")
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Idling after setup lets work posted during startup run before the test clicks anything.
     */
    private fun openEditor() = Robolectric.buildActivity(EditVisibleSignatureActivity::class.java).setup().get()
        .also { ShadowLooper.idleMainLooper() }

    @Test
    fun editsStayTemporaryUntilThePreviewSavesThemToTheCache() {
        val editor = openEditor()
        // Keyed by the activity, so this is the same view model instance the editor uses.
        val viewModel = ViewModelProvider(editor).get(EditVisibleSignatureViewModel::class.java)

        editor.click(R.id.tv_edit_visible_signature_image_add)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_visible_signature_add_image_gallery).performClick()
        // The gallery option starts an ACTION_GET_CONTENT picker for a result.
        val picker = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // A 40x20 PNG in a temp file plays the picked image.
        val picked = File.createTempFile("logo", ".png").apply { deleteOnExit(); outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor { viewModel.hasSelectedImage.get() }
        // The picked image is copied into the app's files directory instead of being referenced
        // where it was picked.
        assertEquals(app.filesDir, viewModel.selectedImageUri.value!!.toFile().parentFile)

        editor.click(R.id.tv_edit_visible_signature_graphic_signature_add)
        // The touch coordinates below are computed from pad.width and pad.height, so the dialog
        // must already be shown and laid out; otherwise every point would land at 0,0.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val pad = ShadowDialog.getLatestDialog().findViewById<View>(R.id.signature_pad_dialog_draw_graphical_signature)
        val start = SystemClock.uptimeMillis()
        // There are four events 20 ms apart. x runs from 1/5 to 4/5 of the width, and y alternates
        // between 1/3 and 2/3 of the height. For example, i = 1 gives x = 2/5 of the width and y =
        // 2/3 of the height.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            pad.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, action, pad.width * (i + 1) / 5f, pad.height * (1 + i % 2) / 3f, 0))
        }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_draw_graphical_signature_add).performClick()
        // Waits until the flag is set and the drawn signature also has its file URI.
        waitFor { viewModel.hasGraphicalSignature.get() && viewModel.graphicalSignatureUri != null }

        editor.findViewById<EditText>(R.id.et_edit_visible_signature_text).setText("Firmado por Ana")
        // The text reaches the view model at once, yet the checks below show the cache still holds
        // nothing; the description reads back as an empty string after being set to null.
        assertEquals("Firmado por Ana", viewModel.signatureDescription.value)
        assertNull(cache.getSelectedImage())
        assertNull(cache.getGraphicalSignature())
        assertEquals("", cache.getSignatureDescription())

        editor.click(R.id.tv_edit_visible_signature_see_signature)
        // The preview is started for a result, and the test builds it from the recorded intent.
        val previewIntent = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(VisualizeVisibleSignatureActivity::class.java.name, previewIntent.component!!.className)
        val preview = Robolectric.buildActivity(VisualizeVisibleSignatureActivity::class.java, previewIntent).setup().get()
        preview.click(R.id.tv_visualize_visible_signature_save)
        // Saving runs asynchronously, so the test waits until the description reaches the cache
        // before checking the files.
        waitFor { cache.getSignatureDescription() == "Firmado por Ana" }
        assertTrue(cache.getSelectedImage()!!.toFile().exists())
        assertTrue(cache.getGraphicalSignature()!!.toFile().exists())
        assertTrue(ShadowDialog.getLatestDialog() is DialogVisibleSignatureConfigSaved)
        // After the saved dialog's delay, the preview finishes with RESULT_OK.
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS)
        assertTrue(preview.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
    }

    @Test
    fun previewWithNoChangeShowsTheNoChangesDialog() {
        val editor = openEditor()
        editor.click(R.id.tv_edit_visible_signature_see_signature)
        // With nothing edited, the preview button only shows a dialog and starts no activity.
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog() is DialogVisibleSignatureNoChanges)
        assertNull(shadowOf(editor).nextStartedActivity)
    }

    @Test
    fun cameraAsksForItsPermissionAndARefusalSaysWhyThenOffersTheChoiceAgain() {
        val editor = openEditor()
        editor.click(R.id.tv_edit_visible_signature_image_add)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_visible_signature_add_image_take_photo).performClick()
        // Taking a photo without the permission first requests CAMERA alone.
        val request = shadowOf(editor).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The denial is delivered straight to the activity, as the system would after a refusal.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()
        val refusal = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Sin el permiso de la cámara no se puede hacer la foto.", refusal.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The queued started intents are drained, and each one must be a permission request; none
        // may be a camera capture.
        generateSequence { shadowOf(editor).nextStartedActivityForResult }.forEach { assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, it.intent.action) }
        // Accepting the explanation reopens the image-source choice.
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog() is DialogVisibleSignatureAddImage && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun photoTakenWhileTheEditorWasRecreatedBecomesItsImage() {
        // With CAMERA granted, the photo option goes straight to the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(EditVisibleSignatureActivity::class.java).setup()
        controller.get().click(R.id.tv_edit_visible_signature_image_add)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_visible_signature_add_image_take_photo).performClick()
        val camera = shadowOf(controller.get()).nextStartedActivityForResult
        // Writing a bitmap to the EXTRA_OUTPUT URI plays the camera saving its photo.
        app.contentResolver.openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // After recreation, the result is dispatched to the new instance's registry under the
        // original request code. The image must still be found, so the output location has to
        // survive recreation.
        val editor = controller.recreate().get()
        editor.activityResultRegistry.dispatchResult(camera.requestCode, Activity.RESULT_OK, Intent())
        val viewModel = ViewModelProvider(editor).get(EditVisibleSignatureViewModel::class.java)
        waitFor { viewModel.hasSelectedImage.get() }
        assertTrue(viewModel.selectedImageUri.value!!.toFile().exists())
    }
}
