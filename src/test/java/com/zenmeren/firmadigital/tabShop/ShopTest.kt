/*
 * Drives MainActivity's shop tab under Robolectric and checks its titles, prices, visible sections
 * and buy button against the balance and subscription kept by SignaturesManager. Payments reach
 * the app only through storeReports, which hands BillingManager an OK result with a Purchase built
 * by paid and then runs the main looper so posted answers and UI updates finish. recordStore puts
 * a RecordingStore in BillingManager.billingClient; it logs SKUs and tokens before falling back on
 * BillingClient, which posts OK answers and cancels every purchase flow. Test a leaves the free
 * signature unspent, b spends it, so c starts from a zero balance.
 */
package com.zenmeren.firmadigital.tabShop

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.MainActivity
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.utils.BillingManager
import com.zenmeren.firmadigital.utils.SignaturesManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The signature data outlives a test (singletons): the cases run in name order, nothing bought first.
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ShopTest {

    /** The store as the stand-in answers it, noting what the app sends to it. */
    private class RecordingStore : BillingClient(BillingManager) {
        /**
         * Each list keeps call order, so tests compare whole lists such as listOf("pack1",
         * "pack10").
         */
        val bought = ArrayList<String>()
        val acknowledged = ArrayList<String>()
        val consumed = ArrayList<String>()

        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            // The SKU is logged before the parent posts USER_CANCELED, so a flow that ends unpaid
            // is still recorded; the !! fails the test if the app launches one without SKU
            // details.
            bought += params.skuDetails!!.sku
            return super.launchBillingFlow(activity, params)
        }

        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            // The token is logged at call time, before the parent's OK answer waits on the looper.
            acknowledged += params.purchaseToken
            super.acknowledgePurchase(params, listener)
        }

        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
            consumed += params.purchaseToken
            super.consumeAsync(params, listener)
        }
    }

    /**
     * A getter, so each use reads whatever instance SignaturesManager returns at that moment.
     */
    private val signatures get() = SignaturesManager.getInstance()

    private fun openTab(tab: Int): MainActivity {
        // setup() takes the activity through create, start, resume and visible, so its layout
        // exists before a tab is chosen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_main).selectedItemId = tab
        // Runs the work that choosing the tab posted, so the tab's views can be found on return.
        ShadowLooper.idleMainLooper()
        return main
    }

    /** Hands the store's connection over to a recorder, connected as the shop left it. */
    private fun recordStore() = RecordingStore().also { BillingManager.billingClient = it }

    private fun tr(id: Int) = I18nUtils.getTranslatedResource(id)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The amount is looked up inside the given row, so rows that share one amount id still give
     * their own price.
     */
    private fun Activity.price(row: Int, amount: Int) = findViewById<View>(row).findViewById<TextView>(amount).text.toString()

    /** A finger on the row; Robolectric's Activity keeps currentFocus apart, so it is told the window's focus. */
    private fun Activity.touch(row: Int) {
        val view = findViewById<View>(row)
        // DOWN and UP share one timestamp and point, so the pair is read as a tap at (10, 10) in
        // the row's coordinates.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10f, 10f, 0))
        }
        // A view performs its click by posting it on UP, so the looper must run before the
        // selection shows.
        ShadowLooper.idleMainLooper()
        shadowOf(this).setCurrentFocus(window.decorView.findFocus())
    }

    /** A purchase the store reports as paid: only a test makes one. */
    private fun paid(sku: String, token: String, time: Long = System.currentTimeMillis()) = Purchase(
        JSONObject().put("productId", sku).put("purchaseState", Purchase.PurchaseState.PURCHASED)
            .put("purchaseToken", token).put("purchaseTime", time).toString(), "")

    private fun storeReports(purchase: Purchase) {
        // Calls the app's purchase listener directly with an OK result, as the store does after a
        // payment.
        BillingManager.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), mutableListOf(purchase))
        // Runs the acknowledge or consume answers the client posted and the UI updates that follow
        // them.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun b_newDeviceIsOfferedTheFreeSignatureWithPricesUntilItIsSpent() {
        val shop = openTab(R.id.bottom_nav_menu_shop)

        assertEquals(tr(R.string.TR_ACTUALMENTE_TE_OFRECEMOS_UNA_FIRMA_GRATUITA), shop.text(R.id.tv_fragment_shop_title))
        assertTrue(shop.shown(R.id.ll_fragment_shop_signature_packs) && shop.shown(R.id.ll_fragment_shop_signature_subscriptions))
        // Prices are the ones BillingClient.PRODUCTS gives, so this checks the shop shows the
        // queried price unchanged.
        assertEquals("14,99 €", shop.price(R.id.ll_fragment_shop_signature_pack_10, R.id.tv_fragment_shop_sign_pack_item_amount))
        assertEquals("79,99 €", shop.price(R.id.ll_fragment_shop_signature_subs_anual, R.id.tv_fragment_shop_sign_subs_item_amount))
        // Before any touch the 10-signature pack is the selected row.
        assertEquals(String.format(tr(R.string.TR_COMPRAR_PAQUETE_PLACEHOLDER_FIRMAS), 10), shop.text(R.id.tv_fragment_shop_buy_button))

        shop.findViewById<View>(R.id.img_fragment_shop_signature_subscriptions_refresh).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(tr(R.string.TR_ACTUALIZADO), ShadowToast.getTextOfLatestToast())

        // Signing with no balance spends the free signature.
        signatures.decreaseNumSignaturesByOne()
        // No looper run comes between, so the title must change as soon as the balance drops.
        assertEquals(tr(R.string.TR_NO_TIENES_DISPONIBLE_NINGUNA_FIRMA), shop.text(R.id.tv_fragment_shop_title))
    }

    @Test
    fun c_paidPacksShowTheBalanceAndAPaidMonthlySubscriptionItsDates() {
        val shop = openTab(R.id.bottom_nav_menu_shop)
        val store = recordStore()

        // The balance starts at zero here: b spent the free signature, so a pack of 1 gives
        // exactly 1.
        storeReports(paid("paquete_de_firmas_1_firma_05_2020", "pack1"))
        assertEquals(1, signatures.getNumAvailableSignatures())
        // The count is shown with two digits, so 1 reads "01".
        assertEquals("01", shop.text(R.id.tv_fragment_shop_active_signatures_num))
        storeReports(paid("paquete_de_firmas_10_firmas_05_2020", "pack10"))
        // Packs add up: 1 + 10 = 11.
        assertEquals(11, signatures.getNumAvailableSignatures())
        assertEquals("11", shop.text(R.id.tv_fragment_shop_active_signatures_num))
        assertEquals(String.format(tr(R.string.TR_PAQUETE_DE_PLACEHOLDER_FIRMAS_ACTIVADA), 10), shop.text(R.id.tv_fragment_shop_title))
        // Each pack is consumed once, with its own token, in the order it was reported.
        assertEquals(listOf("pack1", "pack10"), store.consumed)
        assertEquals(tr(R.string.TR_PRODUCTO_ADQUIRIDO_CORRECTAMENTE), ShadowToast.getTextOfLatestToast())

        // Taken once and passed as purchaseTime, so the expected start date is the same instant
        // the app reads.
        val start = System.currentTimeMillis()
        storeReports(paid("suscripcion_mensual_03_2020", "monthly", start))
        assertTrue(signatures.hasActiveSubscription())
        assertFalse(signatures.getActiveSubscription()!!.isAnual)
        // Only the subscription is acknowledged; the two packs never reach this list.
        assertEquals(listOf("monthly"), store.acknowledged)
        // Dates are compared as text, so the format uses the default locale.
        val day = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        assertEquals(tr(R.string.TR_SUSCRIPCION_MENSUAL_ACTIVADA), shop.text(R.id.tv_fragment_shop_title))
        assertEquals(String.format(tr(R.string.TR_SUSCRIPCION_ACTIVADA_PLACEHOLDER), day.format(Date(start))), shop.text(R.id.tv_fragment_shop_active_signatures_num))
        // The end date comes from the subscription itself, so the test fixes no length for a
        // month.
        assertEquals(String.format(tr(R.string.TR_LA_SUSCRIPCION_FINALIZA_EL_PLACEHOLDER), day.format(Date(signatures.getActiveSubscription()!!.endDate))),
            shop.text(R.id.tv_fragment_shop_active_signature_description))
        // While a monthly subscription runs, packs and the monthly row are hidden and only the
        // annual row stays offered.
        assertFalse(shop.shown(R.id.ll_fragment_shop_signature_packs) || shop.shown(R.id.ll_fragment_shop_signature_subs_mensual))
        assertTrue(shop.shown(R.id.ll_fragment_shop_signature_subs_anual))
    }

    @Test
    fun d_anEndedAnnualSubscriptionOffersPacksAndSubscriptionsToBuyAgain() {
        val shop = openTab(R.id.bottom_nav_menu_shop)
        LoginUtils.registerUser("tienda@example.com", "secreto1") {}
        ShadowLooper.idleMainLooper()
        // Its logs are not checked here; it only takes the answers to the reports below.
        recordStore()
        storeReports(paid("paquete_de_firmas_10_firmas_05_2020", "pack10again"))
        storeReports(paid("suscripcion_anual_05_2020", "annual"))
        // An active annual subscription hides the buy button entirely.
        assertFalse(shop.shown(R.id.tv_fragment_shop_buy_button))

        signatures.unsubscribeFromSubscription()
        ShadowLooper.idleMainLooper()
        // The 10 signatures bought above still count once the subscription ends, so the title goes
        // back to the pack balance.
        assertEquals(String.format(tr(R.string.TR_PAQUETE_DE_PLACEHOLDER_FIRMAS_ACTIVADA), 10), shop.text(R.id.tv_fragment_shop_title))
        assertTrue(shop.shown(R.id.ll_fragment_shop_signature_subscriptions) && shop.shown(R.id.img_fragment_shop_signature_subscriptions_refresh))
        assertTrue(shop.shown(R.id.ll_fragment_shop_signature_packs) && shop.shown(R.id.tv_fragment_shop_buy_button))
        LoginUtils.logOutUser()
    }

    /**
     * Named with a so it runs first, while the free signature is unspent and nothing has been
     * bought.
     */
    @Test
    fun a_buyingTheTouchedRowAndRestoringAnswerUnpaid() {
        val shop = openTab(R.id.bottom_nav_menu_shop)
        val store = recordStore()
        // Read first, to show at the end that neither the cancelled purchase nor the restore
        // changed it.
        val balance = signatures.getNumAvailableSignatures()

        shop.touch(R.id.ll_fragment_shop_signature_pack_50)
        // The buy button text follows the last touched row, pack or subscription.
        assertEquals(String.format(tr(R.string.TR_COMPRAR_PAQUETE_PLACEHOLDER_FIRMAS), 50), shop.text(R.id.tv_fragment_shop_buy_button))
        shop.touch(R.id.ll_fragment_shop_signature_subs_mensual)
        assertEquals(tr(R.string.TR_ANYADIR_SUSCRIPCION_MENSUAL), shop.text(R.id.tv_fragment_shop_buy_button))
        // The click hands the monthly SKU to launchBillingFlow; BillingClient then posts
        // USER_CANCELED, which the shop reports as a cancelled operation.
        shop.findViewById<View>(R.id.tv_fragment_shop_buy_button).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("suscripcion_mensual_03_2020"), store.bought)
        assertEquals(tr(R.string.TR_OPERACION_CANCELADA), ShadowToast.getTextOfLatestToast())
        assertFalse(signatures.hasActiveSubscription())

        // The settings tab opens in the same activity, so its views are found through shop.
        shop.findViewById<BottomNavigationView>(R.id.bottom_nav_main).selectedItemId = R.id.bottom_nav_menu_settings
        // BillingClient returns empty lists for owned purchases and purchase history, so there is
        // nothing to restore.
        shop.findViewById<View>(R.id.cl_fragment_settings_purchases).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(tr(R.string.TR_NO_SE_HA_ENCONTRADO_NINGUNA_COMPRA_PARA_RESTAURAR), ShadowToast.getTextOfLatestToast())
        assertFalse(signatures.hasActiveSubscription())
        assertEquals(balance, signatures.getNumAvailableSignatures())
        // The free signature is still there, which b relies on.
        assertTrue(signatures.hasOneFreeSignature())
    }
}
