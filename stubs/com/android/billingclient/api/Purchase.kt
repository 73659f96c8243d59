// Stand-in for Play Billing 3.x Purchase, read from its JSON like the real one: "productId",
// "purchaseTime", "purchaseToken", "acknowledged" and "purchaseState" (a Purchase.PurchaseState value).
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?) {
        val responseCode: Int
            get() = billingResult.responseCode
    }

    private val json = JSONObject(originalJson)

    val sku: String
        get() = json.optString("productId")

    val purchaseTime: Long
        get() = json.optLong("purchaseTime")

    val purchaseToken: String
        get() = json.optString("purchaseToken")

    val isAcknowledged: Boolean
        get() = json.optBoolean("acknowledged")

    val purchaseState: Int
        get() = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE)

    override fun toString() = "Purchase($originalJson)"
}
