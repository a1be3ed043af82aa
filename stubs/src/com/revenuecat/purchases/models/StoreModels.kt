// Stand-in for RevenueCat's store models (com.revenuecat.purchases.models): product, price, transaction.
package com.revenuecat.purchases.models

class Price(val formatted: String, val currencyCode: String) {
    override fun toString() = "Price(formatted=$formatted, currencyCode=$currencyCode)"
}

class StoreProduct(val sku: String, val title: String, val price: Price, val priceAmountMicros: Long) {
    val purchasingData: String get() = sku
    override fun toString() = "StoreProduct(sku=$sku, title=$title, price=$price, priceAmountMicros=$priceAmountMicros)"
}

class StoreTransaction(val signature: String?, val originalJson: String) {
    override fun toString() = "StoreTransaction(signature=$signature, originalJson=$originalJson)"
}
