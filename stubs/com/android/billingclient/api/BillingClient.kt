// Stand-in for the Google Play Billing client (com.android.billingclient), which no registry serves.
// Only the members PlayBillingRepository calls. It answers as a store where nothing was bought: it
// connects, finds no purchases and no products, and a purchase flow never starts or completes.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(val products: List<String>, val purchaseState: Int, val purchaseToken: String, val isAcknowledged: Boolean) {
    object PurchaseState { const val PURCHASED = 1; const val PENDING = 2 }
}

class ProductDetails(val productId: String, val productType: String, val name: String)

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) }
fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) }
fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) }
fun interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(billingResult: BillingResult) }
interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class QueryPurchasesParams(val productType: String) {
    class Builder { private var type = ""; fun setProductType(productType: String) = apply { type = productType }; fun build() = QueryPurchasesParams(type) }
    companion object { fun newBuilder() = Builder() }
}

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product(val productId: String, val productType: String) {
        class Builder {
            private var id = ""; private var type = ""
            fun setProductId(productId: String) = apply { id = productId }
            fun setProductType(productType: String) = apply { type = productType }
            fun build() = Product(id, type)
        }
        companion object { fun newBuilder() = Builder() }
    }
    class Builder { private var list = listOf<Product>(); fun setProductList(productList: List<Product>) = apply { list = productList }; fun build() = QueryProductDetailsParams(list) }
    companion object { fun newBuilder() = Builder() }
}

class BillingFlowParams(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams(val productDetails: ProductDetails?) {
        class Builder { private var details: ProductDetails? = null; fun setProductDetails(productDetails: ProductDetails) = apply { details = productDetails }; fun build() = ProductDetailsParams(details) }
        companion object { fun newBuilder() = Builder() }
    }
    class Builder { private var list = listOf<ProductDetailsParams>(); fun setProductDetailsParamsList(params: List<ProductDetailsParams>) = apply { list = params }; fun build() = BillingFlowParams(list) }
    companion object { fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder { private var token = ""; fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }; fun build() = AcknowledgePurchaseParams(token) }
    companion object { fun newBuilder() = Builder() }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1; const val BILLING_UNAVAILABLE = 3 }
    object ProductType { const val INAPP = "inapp"; const val SUBS = "subs" }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    var isReady = false
        private set

    /**
     * Unlike the Play Billing library, which binds to the Play service and reports setup later,
     * this stub marks the client ready and calls onBillingSetupFinished with OK at once on the
     * caller's thread, before startConnection returns, and it never calls
     * onBillingServiceDisconnected.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() { isReady = false }

    // Nothing was ever bought from this store.
    fun queryPurchasesAsync(params: QueryPurchasesParams, responseListener: PurchasesResponseListener) =
        responseListener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), emptyList())

    // This store sells nothing.
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, responseListener: ProductDetailsResponseListener) =
        responseListener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), emptyList())

    // No purchase screen exists here, so the flow never reaches the PurchasesUpdatedListener.
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) =
        BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play Billing is not available in this build.")

    /**
     * The real client sends the purchase token to Google Play and can answer with an error, but
     * this stub ignores the params and always answers OK on the caller's thread.
     */
    fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) =
        responseListener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))

    companion object { fun newBuilder(context: Context) = Builder(context) }
}
