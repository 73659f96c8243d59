/*
 * Wraps the Play Billing client in one shared object that connects it, queries product and
 * subscription details, launches purchase flows and receives purchase updates as the client's
 * PurchasesUpdatedListener. Purchase results go from onPurchasesUpdated to handlePurchase.
 * handlePurchase credits a subscription or signature count through SignaturesManager, acknowledges
 * subscriptions or consumes other products, then runs the registered listeners. The shared state
 * is billingClient, the billingClientIsConnected flag (changed by the connection callbacks and by
 * finishBillingClient) and the listener list. initBillingClientAndConnect must run before queries
 * or purchases. Several methods call it themselves when needed but then go on without waiting for
 * setup to finish.
 */
package com.zenmeren.firmadigital.utils

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.core.util.Consumer

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zenmeren.commons.BaseApplication
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.model.FDSubscription
import com.zenmeren.firmadigital.notifications.OneSignalTags

object BillingManager : PurchasesUpdatedListener{


    /**
     * Null until initBillingClientAndConnect builds it, and null again after finishBillingClient;
     * every use goes through ?. so calls made while it is null do nothing.
     */
    var billingClient: BillingClient? = null
    /**
     * Set true as soon as setup finishes, whatever the result's response code, and false on
     * disconnect or finishBillingClient; tryToBuyNewProduct, querySubscriptionsData and
     * restorePurchases decide whether to reconnect from this flag.
     */
    var billingClientIsConnected = false

    /**
     * Runnables run in registration order after each PURCHASED purchase is credited;
     * finishBillingClient empties the list.
     */
    private var onNewPurchaseHandledListeners = arrayListOf<Runnable>()

    /**
     * This method initialize the [billingClient] and launch the service connection. It's not
     * needed to check if the client is already initialized before use it to initialize it, it
     * will be checked inside the method. You can set a listener for the client state with an
     * [billingClientStateListener].
     * @param[billingClientStateListener] a [BillingClientStateListener] with the two methods
     * implemented
     */
    fun initBillingClientAndConnect(context: Context,
                                    billingClientStateListener: BillingClientStateListener? = null){
        // The client is built only once, so repeated calls reuse it and keep this object as its
        // purchase listener, while startConnection below runs on every call.
        if(billingClient==null)
            billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build()

        // Wraps the caller's listener so the connection flag is already updated when the caller is
        // notified.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                billingClientIsConnected = true
                billingClientStateListener?.onBillingSetupFinished(billingResult)    //call the same method on the client-facing listener
            }
            override fun onBillingServiceDisconnected() {
                billingClientIsConnected = false
                billingClientStateListener?.onBillingServiceDisconnected()  //call the same method on the client-facing listener
            }
        })
    }

    private fun logNoInit(){
        log("Billing manager is not initialized")
    }

    /**
     * A listener for the purchases
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Only OK credits purchases; the other codes either show a toast, consume the returned
        // purchases, or are just logged.
        when (result.responseCode){
            BillingClient.BillingResponseCode.OK -> {
                log("onPurchaseUpdated OK")
                // Each returned purchase is handled on its own; a null list does nothing.
                purchases?.forEach { p -> handlePurchase(p) }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                log("onPurchasesUpdated USER_CANCELED")
                DialogUtils.showLongToast(R.string.TR_OPERACION_CANCELADA)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->{    //if a consumable product is purchased but not consumed..
                log("onPurchasesUpdated ITEM_ALREADY_OWNED")
                purchases?.forEach { p -> consumeProductAsync(p) }    //.. it can be consumed
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> log("onPurchasesUpdated SERVICE_UNAVAILABLE")
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> log("onPurchasesUpdated SERVICE_TIMEOUT")
            BillingClient.BillingResponseCode.ERROR -> log("onPurchasesUpdated ERROR: ${result.debugMessage}")
            else ->{
                // Any code not listed above is only logged, with no user feedback.
                log("onPurchasesUpdated code ${result.responseCode}")
            }
        }
    }

    /**
     * Only PURCHASED purchases are credited and finalised; PENDING ones are just logged and any
     * other state is ignored.
     */
    fun handlePurchase(purchase: Purchase){
        if(purchase.purchaseState==Purchase.PurchaseState.PURCHASED){
            val signaturesManager = SignaturesManager.getInstance()
            // Annual SKU creates a subscription with true, monthly with false; the packs add 1, 10
            // or 50 signatures and the test SKU adds 10. An unlisted SKU credits nothing but still
            // reaches the consume branch, the listeners and the toast.
            when(purchase.sku){
                "suscripcion_anual_05_2020"->{
                    signaturesManager.setNewSubscription(FDSubscription(purchase.purchaseTime, true))
                }
                "suscripcion_mensual_03_2020"->{
                    signaturesManager.setNewSubscription(FDSubscription(purchase.purchaseTime, false))
                }
                "paquete_de_firmas_1_firma_05_2020"->signaturesManager.increaseNumAvailableSignatures(1)
                "paquete_de_firmas_10_firmas_05_2020"->signaturesManager.increaseNumAvailableSignatures(10)
                "paquete_de_firmas_50_firmas_05_2020"->signaturesManager.increaseNumAvailableSignatures(50)
                "android.test.purchased"->signaturesManager.increaseNumAvailableSignatures(10)
            }
            // Subscriptions are acknowledged so they stay owned, while every other SKU is consumed
            // so the same pack can be bought again.
            if(purchase.sku == "suscripcion_mensual_03_2020" || purchase.sku == "suscripcion_anual_05_2020"){
                // An already acknowledged subscription skips the request; the credit above is
                // granted either way.
                if(!purchase.isAcknowledged){
                    // Acknowledge the subscription purchase
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    // The acknowledge result is only logged; a failure does not undo the
                    // subscription set above.
                    billingClient?.acknowledgePurchase(acknowledgePurchaseParams,object : AcknowledgePurchaseResponseListener{
                        override fun onAcknowledgePurchaseResponse(result: BillingResult) {
                            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                log("Purchase '${purchase.sku}: ${purchase.purchaseTime}' acknowledged!")
                            } else {
                                log("Error acknowledging purchase 'Code:${result.responseCode}, message:${result.debugMessage}'")
                                log("Error acknowledging purchase '${purchase.sku}: ${purchase.purchaseTime}'")
                            }
                        }
                    })
                }
            }
            else{
                // Consume the purchase so it can be purchased again
                val consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // The consume result is only logged; signatures were already added before this
                // request was sent.
                billingClient?.consumeAsync(consumeParams, object : ConsumeResponseListener{
                    override fun onConsumeResponse(result: BillingResult, outToken: String?) {

                        if(result.responseCode == BillingClient.BillingResponseCode.OK) {
                            log("Purchase '${purchase.sku}: ${purchase.purchaseTime}' consumed!")
                        } else{
                            log("Error consuming purchase 'Code:${result.responseCode}, message:${result.debugMessage}'")
                            log("Error consuming purchase '${purchase.sku}: ${purchase.purchaseTime}'")
                        }
                    }
                })
            }

            // Listeners, toast and tag run right after the acknowledge or consume request is sent,
            // without waiting for its callback.
            onNewPurchaseHandledListeners.forEach {
                it.run()
            }
            DialogUtils.showLongToast(R.string.TR_PRODUCTO_ADQUIRIDO_CORRECTAMENTE)
            OneSignalTags.sendPagadoAction(purchase.sku)
        }
        else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            log("handlePurchase: PurchaseState.PENDING -> $purchase")
        }
    }

    /**
     * Launch a query for get the products data asynchronously
     */
    fun queryInAppProductsData(responseListener: SkuDetailsResponseListener){
        // Builds the client only when it is absent; the query is sent right away, without waiting
        // for setup to finish.
        if(billingClient == null) initBillingClientAndConnect(BaseApplication.getCurrent())
        val params = SkuDetailsParams.newBuilder()
        // These SKU strings must match the ones handlePurchase maps to signature counts.
        val skuList = arrayListOf(
            "paquete_de_firmas_1_firma_05_2020",
            "paquete_de_firmas_10_firmas_05_2020",
            "paquete_de_firmas_50_firmas_05_2020")
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // logNoInit runs only when billingClient is still null after the init attempt.
        billingClient?.querySkuDetailsAsync(params.build(), responseListener)
            ?:logNoInit()
    }

    fun querySubscriptionsData(responseListener: SkuDetailsResponseListener){
        // Checks the connection flag rather than null, so a dropped connection is also restarted
        // before the query is sent.
        if(!billingClientIsConnected) initBillingClientAndConnect(BaseApplication.getCurrent())
        val params = SkuDetailsParams.newBuilder()
        val skuList = arrayListOf("suscripcion_mensual_03_2020",
            "suscripcion_anual_05_2020")
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient?.querySkuDetailsAsync(params.build(), responseListener)
            ?:logNoInit()
    }

    /**
     * Launch the buy dialog for the purchase a product
     */
    fun tryToBuyNewProduct(skuDetails: SkuDetails, activity: Activity){
        // When not connected, no purchase flow is launched: the user is told it is reconnecting
        // and must try again.
        if(!billingClientIsConnected){
            initBillingClientAndConnect(activity)
            DialogUtils.showLongToast(activity, R.string.TR_SE_HA_PERDIDO_LA_CONEXION_CON_GOOGLE_PLAY_RECONECTANDO)
        }
        else{
            val billingFlowParams =
                BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
            // A null client gives a null result and a null code, which matches neither branch
            // below.
            val result = billingClient?.launchBillingFlow(activity, billingFlowParams)
            val responseCode = result?.responseCode
            // Only OK and ERROR are logged here; the purchase itself is reported later through
            // onPurchasesUpdated.
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    log("tryToBuyNewProduct OK -> The buy dialog is being shown to the user")
                }
                BillingClient.BillingResponseCode.ERROR -> {
                    log("tryToBuyNewProduct ERROR: ${result?.debugMessage}")
                }
            }
        }

    }

    /*
     * Restore all the owned purchases of the user in the device.
     */
    fun restorePurchases(onRestoreFinished: Consumer<Boolean>) {
        // When not connected this only starts a reconnect and returns, so onRestoreFinished is not
        // called on this path.
        if(!billingClientIsConnected) {
            initBillingClientAndConnect(BaseApplication.getCurrent())
            return
        }

        log("restorePurchases")
        //SUBS
        billingClient?.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, object : PurchaseHistoryResponseListener {
            override fun onPurchaseHistoryResponse(
                billRes: BillingResult,
                records: MutableList<PurchaseHistoryRecord>?
            ) {
                if (billRes.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Becomes true when at least one history record replaces the active
                    // subscription.
                    var restored1Subscription = false
                    records?.forEach { r ->
                        log(r.toString())
                        // Each record becomes a subscription from its purchase time, annual only
                        // when its SKU is the annual one.
                        val newSubscription = FDSubscription(r.purchaseTime, r.sku == "suscripcion_anual_05_2020")
                        if(!newSubscription.hasExpired()){
                            val currentSubscription = SignaturesManager.getInstance().getActiveSubscription()
                            // A record replaces the active subscription only if it ends later. For
                            // example, if the active one ends in June, an unexpired record ending
                            // in May is skipped and one ending in July is set. The result is the
                            // latest-ending unexpired record, whatever the record order.
                            if(currentSubscription == null || newSubscription.endDate > currentSubscription.endDate){
                                SignaturesManager.getInstance().setNewSubscription(newSubscription)
                                restored1Subscription = true
                            }
                        }
                    }
                    // Reports whether any subscription was restored.
                    onRestoreFinished.accept(restored1Subscription)
                } else {
                    // A failed history query reports false without touching the active
                    // subscription.
                    onRestoreFinished.accept(false)
                }
            }
        }) ?: logNoInit()

        //INAPP
        val result = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        // Owned one-time purchases are consumed here without crediting signatures again.
        result?.purchasesList?.forEach {
            consumeProductAsync(it)
        }
    }

    /**
     * Consumes without crediting anything; the result is only logged.
     */
    private fun consumeProductAsync(purchase: Purchase){
        log("consumeProductAsync: $purchase")
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient?.consumeAsync(consumeParams, object : ConsumeResponseListener{
            override fun onConsumeResponse(result: BillingResult, outToken: String?) {
                if(result.responseCode == BillingClient.BillingResponseCode.OK) {
                    log("Purchase '${purchase.sku}: ${purchase.purchaseTime}' consumed!")
                }
                else{
                    log("Error consuming purchase 'Code:${result.responseCode}, message:${result.debugMessage}'")
                    log("Error consuming purchase '${purchase.sku}: ${purchase.purchaseTime}'")
                }
            }
        })
    }

    /**
     * End the [BillingClient] connection and free all resources. Call this when you needs to finish
     * the connection to the play store.
     */
    fun finishBillingClient(){
        // Ends the connection and drops the reference, so the next init builds a new client and
        // registers this listener again.
        billingClient?.endConnection()
        billingClientIsConnected = false
        billingClient = null
        // Listeners are cleared too, so observers must register again after the client is rebuilt.
        onNewPurchaseHandledListeners.clear()
    }

    /**
     * Listeners are stored in a list; removal drops the first equal entry, so pass the same
     * instance that was added.
     */
    fun addOnNewPurchaseHandledListener(listener: Runnable){
        onNewPurchaseHandledListeners.add(listener)
    }
    fun removeOnNewPurchaseHandledListener(listener: Runnable){
        onNewPurchaseHandledListeners.remove(listener)
    }

    /**
     * Every message goes to the debug log under the "BillingUtils" tag.
     */
    fun log(msg: String){
        Log.d("BillingUtils", msg)
    }
}
