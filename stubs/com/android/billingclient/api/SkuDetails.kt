// Stand-in for Play Billing 3.x SkuDetails: one product of the stand-in's list (BillingClient.PRODUCTS).
package com.android.billingclient.api

class SkuDetails(val sku: String, val type: String, val title: String, val originalPrice: String)
