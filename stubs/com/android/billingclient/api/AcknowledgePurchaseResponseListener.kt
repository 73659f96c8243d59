// Stand-in for Play Billing 3.x AcknowledgePurchaseResponseListener.
package com.android.billingclient.api

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
