// Stand-in for Google Play Billing, which no registry here serves, with only the members that the app
// calls: a store that holds `products` and `purchases` (both empty, so it answers unpaid) and answers at once.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import org.json.JSONObject

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object SkuType { const val SUBS = "subs" }

    class Builder {
        private lateinit var listener: PurchasesUpdatedListener
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    companion object {
        val products = mutableListOf<SkuDetails>()
        val purchases = mutableListOf<Purchase>()
        fun newBuilder(context: Context) = Builder()
    }

    /**
     * Calls back at once on the caller's thread, unlike Play Billing, which connects
     * asynchronously.
     */
    fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(BillingResult())

    /**
     * Ignores skuType and returns every stored purchase, unlike Play Billing, which answers only
     * for the given type.
     */
    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(BillingResult(), purchases.toList())

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(BillingResult(), products.filter { it.sku in params.skusList })

    /**
     * Reports every stored purchase to the listener at once without showing a purchase screen,
     * unlike Play Billing.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) =
        listener.onPurchasesUpdated(BillingResult(), purchases.toList())
}

class BillingResult

class Purchase

class SkuDetails(originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String = json.getString("productId")
    val price: String = json.getString("price")
}

class SkuDetailsParams(val skusList: List<String>) {
    class Builder {
        private var skus = listOf<String>()
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = this
        fun build() = SkuDetailsParams(skus)
    }
    companion object { fun newBuilder() = Builder() }
}

class BillingFlowParams {
    class Builder {
        fun setSkuDetails(skuDetails: SkuDetails) = this
        fun build() = BillingFlowParams()
    }
    companion object { fun newBuilder() = Builder() }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) }

fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) }

fun interface SkuDetailsResponseListener { fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: List<SkuDetails>?) }
