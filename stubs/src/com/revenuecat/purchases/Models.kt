// Stand-in for RevenueCat's models (com.revenuecat.purchases): offerings, packages, customer info, errors.
package com.revenuecat.purchases

import android.app.Activity
import com.revenuecat.purchases.models.StoreProduct

enum class PurchasesErrorCode { NetworkError, PurchaseNotAllowedError }

class PurchasesError(val code: PurchasesErrorCode, val message: String) {
    override fun toString() = "PurchasesError(code=$code, message=$message)"
}

class Package(val product: StoreProduct) {
    override fun toString() = "Package(product=$product)"
}

class Offering(val availablePackages: List<Package>)

class Offerings(private val all: Map<String, Offering>) {
    operator fun get(id: String): Offering? = all[id]
}

class EntitlementInfo(val identifier: String, val isActive: Boolean) {
    override fun toString() = "EntitlementInfo(identifier=$identifier, isActive=$isActive)"
}

class CustomerInfo(val entitlements: Map<String, EntitlementInfo>) {
    override fun toString() = "CustomerInfo(entitlements=$entitlements)"
}

class PurchaseParams private constructor(internal val pkg: Package) {
    class Builder(activity: Activity, private val pkg: Package) {
        fun build() = PurchaseParams(pkg)
    }
}
