/*
 * Declares callbacks for changes in the signature count and in the subscription.
 */
package com.zenmeren.firmadigital.utils

import com.zenmeren.firmadigital.model.FDSubscription

interface IOnSignaturesAvailabilityChanged {
    fun onNumSignaturesChanged(newNum: Int, lastSignPackAcquired: Int)
    fun onSubscriptionChanged(subs: FDSubscription)
}
