/*
 * Checks the help tab and the links reached from it. openTab starts MainActivity and switches the
 * bottom navigation to a tab; tests then click entries and read the intent the activity started
 * from its shadow. assertPagerShowsStep opens HelpViewerPagerActivity with a given intent and
 * reads the page actually on screen. The tests cover the step pager reached from the help tab and
 * from the certificate screen, the links and the contact mail with its device report, the shop
 * tab's legal links, and sharing a saved PDF through the app's content provider.
 */
package com.zenmeren.firmadigital.tabHelp

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.MainActivity
import com.zenmeren.firmadigital.appSections.pdfManagement.dialogs.DialogShareSignedDocument
import com.zenmeren.firmadigital.appSections.pdfManagement.signement.SelectCertificateActivity
import com.zenmeren.firmadigital.appSections.tabHelp.HelpViewerPagerActivity
import com.zenmeren.firmadigital.utils.CONTACT_EMAIL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HelpTest {

    /**
     * Setting selectedItemId acts like a tap on that item; idling the looper lets the resulting
     * fragment change complete before views are looked up.
     */
    private fun openTab(tab: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_main).selectedItemId = tab
        ShadowLooper.idleMainLooper()
        return main
    }

    private fun tr(id: Int) = I18nUtils.getTranslatedResource(id)

    private fun assertPagerShowsStep(intent: Intent, step: Int, title: Int, description: Int) {
        val pager = Robolectric.buildActivity(HelpViewerPagerActivity::class.java, intent).setup().get()
            .findViewById<ViewPager>(R.id.vp_help_view_pager)
        // Seven help steps in total.
        assertEquals(7, pager.adapter!!.count)
        // Steps are counted from 1, pager items from 0.
        assertEquals(step - 1, pager.currentItem)
        // The pager also keeps neighbouring pages as children; the one on screen starts at the
        // current scroll offset, and single() fails if none or more than one match.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        // The step label is "Paso " followed by the number.
        assertEquals("Paso $step", text(R.id.tv_help_view_pager_item_step))
        assertEquals(tr(title), text(R.id.tv_help_view_pager_item_title))
        assertEquals(tr(description), text(R.id.tv_help_view_pager_item_description))
    }

    @Test
    fun stepButtonOpensThePagerAtStep1AndTheCertificateScreensHelpAtStep2() {
        val main = openTab(R.id.bottom_nav_menu_help)
        main.findViewById<View>(R.id.cl_fragment_help_1).performClick()
        // The help item starts the pager with a plain startActivity.
        assertPagerShowsStep(shadowOf(main).nextStartedActivity, 1, R.string.TR_PASO_1_TITULO, R.string.TR_PASO_1_DESCRIPCION)

        val certificates = Robolectric.buildActivity(SelectCertificateActivity::class.java).setup().get()
        certificates.findViewById<View>(R.id.img_select_certificate_help).performClick()
        // The certificate screen starts the pager for a result instead.
        val started = shadowOf(certificates).nextStartedActivityForResult
        assertEquals(HelpViewerPagerActivity.REQUEST_CODE_SHOW_SPECIFIC_PAGE, started.requestCode)
        assertPagerShowsStep(started.intent, 2, R.string.TR_PASO_2_TITULO, R.string.TR_PASO_2_DESCRIPCION)
    }

    @Test
    fun linksOpenTheirPagesAndContactUsMailsTheDeviceReport() {
        val main = openTab(R.id.bottom_nav_menu_help)
        // performClick's Boolean is discarded; what counts is the intent the click started.
        fun clicked(id: Int): Intent = main.findViewById<View>(id).performClick().let { shadowOf(main).nextStartedActivity }

        val importHelp = clicked(R.id.cl_fragment_help_2)
        assertEquals(Intent.ACTION_VIEW, importHelp.action)
        // Only the host is checked, not the full address.
        assertEquals("www.agenciatributaria.es", importHelp.data!!.host)

        val mail = clicked(R.id.tv_fragment_help_contact)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // The recipient list holds just the app's contact address.
        assertArrayEquals(arrayOf(CONTACT_EMAIL), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val report = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // A signed-out fresh install reports no user and an available free signature; the balance
        // line is matched only up to its label, so its value is not fixed here.
        for (line in listOf("UserEmail:  User not signed", "HasOneFreeSignature:  true", "NumAvailableSignatures:  ",
                "AndroidVersion:  ${Build.VERSION.RELEASE}")) {
            assertTrue(line, report.contains(line))
        }

        // The legal links live on the shop tab, switched to in the same activity.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_main).selectedItemId = R.id.bottom_nav_menu_shop
        val terms = clicked(R.id.tv_fragment_shop_terms_and_conditions)
        // Action and address are compared together as one pair.
        assertEquals(Intent.ACTION_VIEW to "https://app.example/terms-and-conditions/", terms.action to terms.dataString)
        val privacy = clicked(R.id.tv_fragment_shop_privacy_policy)
        assertEquals(Intent.ACTION_VIEW to "https://company.example/legal-notice/", privacy.action to privacy.dataString)
    }

    @Test
    fun sharingASavedPdfSendsAContentUriOfTheProviderWithReadPermission() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A file inside Download on external storage, which the provider serves.
        val pdf = File(Environment.getExternalStorageDirectory(), "Download/signed.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") }
        val dialog = DialogShareSignedDocument(main, pdf.absolutePath).apply { show() }
        dialog.findViewById<View>(R.id.tv_dialog_share_signed_document_share).performClick()

        val send = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "application/pdf", send.action to send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream is a content URI under the app's provider authority, not a file path.
        assertEquals("content" to "com.zenmeren.firmadigital.provider", uri.scheme to uri.authority)
        // Without this flag the receiving app could not open the URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content resolver returns the same bytes written above.
        assertEquals("%PDF-1.4", main.contentResolver.openInputStream(uri)!!.reader().readText())
        // A successful share closes the dialog.
        assertFalse(dialog.isShowing)

        // A file the provider does not serve is not shared, and the dialog stays open.
        val unserved = File(main.cacheDir, "signed.pdf").apply { writeText("%PDF-1.4") }
        val stays = DialogShareSignedDocument(main, unserved.absolutePath).apply { show() }
        stays.findViewById<View>(R.id.tv_dialog_share_signed_document_share).performClick()
        // No intent is started at all.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertTrue(stays.isShowing)
    }
}
