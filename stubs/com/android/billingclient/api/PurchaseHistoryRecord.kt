// Stand-in for Play Billing 3.x PurchaseHistoryRecord, read from its JSON: "productId", "purchaseTime".
package com.android.billingclient.api

import org.json.JSONObject

class PurchaseHistoryRecord(val originalJson: String, val signature: String) {

    private val json = JSONObject(originalJson)

    val sku: String
        get() = json.optString("productId")

    val purchaseTime: Long
        get() = json.optLong("purchaseTime")

    override fun toString() = "PurchaseHistoryRecord($originalJson)"
}
