// Stand-in for RevenueCat (com.revenuecat.purchases.Purchases): a local billing service, unpaid unless a test sets storePaid.
package com.revenuecat.purchases

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class Purchases private constructor(private val context: Context) {
    var updatedCustomerInfoListener: UpdatedCustomerInfoListener? = null
    var storePaid: Boolean = false
    private var vipActive = false
    private val main = Handler(Looper.getMainLooper())

    fun invalidateCustomerInfoCache() = Unit

    internal fun answer(onError: (PurchasesError) -> Unit, work: () -> Unit) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = cm.activeNetworkInfo?.isConnected == true
        main.post {
            if (online) work() else onError(PurchasesError(PurchasesErrorCode.NetworkError, "Error performing request: no network connection"))
        }
    }

    internal fun offerings(): Offerings {
        val text = Purchases::class.java.classLoader!!.getResourceAsStream("revenuecat/offerings.txt")!!
            .bufferedReader().use { it.readText() }
        val packages = text.lines().filter { it.isNotBlank() }.map { line ->
            val (sku, title, micros, currency) = line.split("|").map { it.trim() }
            val format = NumberFormat.getCurrencyInstance(Locale.US).apply { this.currency = Currency.getInstance(currency) }
            Package(StoreProduct(sku, title, Price(format.format(micros.toLong() / 1_000_000.0), currency), micros.toLong()))
        }
        return Offerings(mapOf("vip" to Offering(packages)))
    }

    internal fun purchase(params: PurchaseParams, onError: (PurchasesError, Boolean) -> Unit, onSuccess: (StoreTransaction?, CustomerInfo) -> Unit) {
        if (!storePaid) {
            onError(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "Purchase not completed"), false)
            return
        }
        vipActive = true
        val sku = params.pkg.product.sku
        val json = "{\"productId\":\"$sku\",\"purchaseTime\":${System.currentTimeMillis()}}"
        onSuccess(StoreTransaction("local-signature-$sku", json), customerInfo())
    }

    internal fun customerInfo() = CustomerInfo(mapOf("vip" to EntitlementInfo("vip", vipActive)))
        .also { updatedCustomerInfoListener?.onReceived(it) }

    companion object {
        lateinit var sharedInstance: Purchases
            private set

        fun configure(context: Context) = Purchases(context.applicationContext ?: context).also { sharedInstance = it }
    }
}

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) =
    answer(onError) { onSuccess(offerings()) }

fun Purchases.purchaseWith(
    params: PurchaseParams,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (StoreTransaction?, CustomerInfo) -> Unit
) = answer({ onError(it, false) }) { purchase(params, onError, onSuccess) }

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) =
    answer(onError) { onSuccess(customerInfo()) }
