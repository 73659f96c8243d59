// Stand-in for the Play Billing 3.x client (the store is not on this machine): it answers unpaid.
// The connection succeeds, product details come from PRODUCTS for the SKUs asked for, a purchase
// flow shows no payment and reports USER_CANCELED, owned purchases and history are empty.
// Callbacks are posted on the main looper. The class is open so a test can subclass it.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

open class BillingClient protected constructor(val purchasesUpdatedListener: PurchasesUpdatedListener?) {

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases(): Builder = this

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BillingClient = BillingClient(listener)
    }

    private val handler = Handler(Looper.getMainLooper())

    private fun ok() = BillingResult(BillingResponseCode.OK)

    open fun startConnection(listener: BillingClientStateListener) {
        handler.post { listener.onBillingSetupFinished(ok()) }
    }

    open fun endConnection() {
        handler.removeCallbacksAndMessages(null)
    }

    open fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = PRODUCTS.filter { it.type == params.type && it.sku in params.skusList }.toMutableList()
        handler.post { listener.onSkuDetailsResponse(ok(), details) }
    }

    open fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        handler.post { purchasesUpdatedListener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return ok()
    }

    open fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(ok(), mutableListOf())

    open fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        handler.post { listener.onPurchaseHistoryResponse(ok(), mutableListOf()) }
    }

    open fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        handler.post { listener.onAcknowledgePurchaseResponse(ok()) }
    }

    open fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        handler.post { listener.onConsumeResponse(ok(), params.purchaseToken) }
    }

    companion object {
        /** The stand-in's product list: the app's five SKUs. */
        val PRODUCTS = listOf(
            SkuDetails("paquete_de_firmas_1_firma_05_2020", SkuType.INAPP, "Paquete de 1 firma", "1,99 €"),
            SkuDetails("paquete_de_firmas_10_firmas_05_2020", SkuType.INAPP, "Paquete de 10 firmas", "14,99 €"),
            SkuDetails("paquete_de_firmas_50_firmas_05_2020", SkuType.INAPP, "Paquete de 50 firmas", "59,99 €"),
            SkuDetails("suscripcion_mensual_03_2020", SkuType.SUBS, "Suscripción mensual", "9,99 €"),
            SkuDetails("suscripcion_anual_05_2020", SkuType.SUBS, "Suscripción anual", "79,99 €")
        )

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}
