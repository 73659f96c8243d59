// Stand-in for Play Billing 3.x ConsumeResponseListener.
package com.android.billingclient.api

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String?)
}
