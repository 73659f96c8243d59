// Stand-in for Play Billing 3.x PurchaseHistoryResponseListener.
package com.android.billingclient.api

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?)
}
