// Stand-in for Play Billing 3.x SkuDetailsParams: the SKUs and the type of a product query.
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skusList: List<String>, val type: String) {

    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var type = ""

        fun setSkusList(skusList: List<String>): Builder {
            this.skusList = skusList
            return this
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        fun build() = SkuDetailsParams(skusList, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
