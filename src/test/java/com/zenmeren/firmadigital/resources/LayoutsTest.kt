/*
 * Inflates every layout file under src/main/res/layout in the app theme. Each declared id must be
 * of the view type its prefix implies, or of the I18n types for the listed ids, and no text or
 * hint may show a raw TR_ code. Listed I18n ids are removed from their set as they are met, so the
 * final check fails if any of them no longer appears in a layout. The layout count is pinned, so
 * adding or removing a layout file fails the test until the count changes.
 */
package com.zenmeren.firmadigital.resources

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.radaee.reader.PDFLayoutView
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.views.I18nEditText
import com.zenmeren.firmadigital.custom.views.I18nTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    /** The type the code casts a looked-up view to, by its id's first word. */
    private val typeByPrefix = mapOf(
        "bottom" to BottomNavigationView::class.java, "cbox" to CheckBox::class.java, "cl" to ConstraintLayout::class.java,
        "di" to DotsIndicator::class.java, "et" to EditText::class.java, "fl" to FrameLayout::class.java, "img" to ImageView::class.java,
        "ll" to LinearLayout::class.java, "pdf" to PDFLayoutView::class.java, "rb" to RadioButton::class.java, "rv" to RecyclerView::class.java,
        "sc" to SwitchCompat::class.java, "swc" to SwitchCompat::class.java, "signature" to SignaturePad::class.java,
        "srl" to SwipeRefreshLayout::class.java, "til" to TextInputLayout::class.java, "tv" to TextView::class.java, "vp" to ViewPager::class.java)

    /** The ids the code casts to the I18n views. */
    private val i18nIds = ("et_login_user_pass et_recover_password_input et_register_user_email et_register_user_last_name " +
        "et_register_user_name et_register_user_password et_search_documents tv_dialog_draw_graphical_signature_add " +
        "tv_dialog_draw_graphical_signature_close tv_dialog_visible_signature_add_image_cancel tv_dialog_visible_signature_add_image_gallery " +
        "tv_dialog_visible_signature_add_image_take_photo tv_dialog_visible_signature_no_changes_close tv_fragment_help_contact " +
        "tv_fragment_home_no_items tv_fragment_settings_lock_configure tv_fragment_settings_log_out tv_fragment_settings_pdf_signature_configure " +
        "tv_fragment_shop_active_signature_description tv_fragment_shop_active_signatures_log_in tv_fragment_shop_active_signatures_num " +
        "tv_fragment_shop_active_signatures_num_text tv_fragment_shop_active_signatures_title tv_fragment_shop_buy_button tv_fragment_shop_log_in " +
        "tv_fragment_shop_privacy_policy tv_fragment_shop_signature_packs tv_fragment_shop_signature_subscriptions tv_fragment_shop_subtitle " +
        "tv_fragment_shop_terms_and_conditions tv_fragment_shop_title tv_login_user_login_butt tv_login_user_recover_password tv_register_user_butt " +
        "tv_search_documents_no_results tv_select_certificate_add_signature tv_select_certificate_add_signature_explain " +
        "tv_select_certificate_continue_or_add tv_select_order_by_accept").split(" ").toMutableSet()

    /** The views of a layout; the bottom bar's labels are the menu's codes, which MainActivity translates. */
    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        // The recursion yields each view before its descendants and skips the bottom navigation
        // bar's children.
        if (root is ViewGroup && root !is BottomNavigationView) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    @Test
    fun everyLayoutInflatesInTheAppThemeWithItsIdsOfTheCastTypesAndNoRawCodes() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        // The path is relative to the directory the tests run in. If it is missing, listFiles
        // returns null, which !! turns into a failure.
        val layouts = File("src/main/res/layout").listFiles()!!
        assertEquals(40, layouts.size)
        for (file in layouts) {
            val layout = context.resources.getIdentifier(file.nameWithoutExtension, "layout", context.packageName)
            // The data-binding layouts are bound as their activities bind them.
            val root = DataBindingUtil.inflate<ViewDataBinding>(inflater, layout, FrameLayout(context), false)?.root
                ?: inflater.inflate(layout, FrameLayout(context), false)
            // Every @+id in the XML source is looked up in the inflated tree, including ids
            // repeated within a file.
            for (name in Regex("@\\+id/(\\w+)").findAll(file.readText()).map { it.groupValues[1] }) {
                val view = root.findViewById<View>(context.resources.getIdentifier(name, "id", context.packageName))
                // remove both tests membership and consumes the id. A listed id is checked as an
                // I18n view only the first time it is met; later occurrences go through the prefix
                // map.
                val type = if (i18nIds.remove(name)) (if (name.startsWith("et")) I18nEditText::class.java else I18nTextView::class.java)
                    else typeByPrefix.getValue(name.substringBefore('_'))
                assertTrue("${file.name}: $name is ${view?.javaClass?.name}", type.isInstance(view))
            }
            for (text in views(root).filterIsInstance<TextView>()) {
                // Text and hint are joined so one check covers both; a null hint prints as "null",
                // which holds no TR_.
                assertFalse("${file.name}: ${text.text}", "${text.text}${text.hint}".contains("TR_"))
            }
        }
        assertEquals(emptySet<String>(), i18nIds)
    }
}
