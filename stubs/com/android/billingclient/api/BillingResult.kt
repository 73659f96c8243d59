// Stand-in for Play Billing 3.x BillingResult: a response code and a debug message.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String = "")
