package com.melrinix.speechmakerandroid.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Google Play Billing. Pro comes only from an owned purchase of one of ALL_PRO_PRODUCT_IDS, and
 * each answer from Play is mirrored into preferences, which the trial checks read.
 */
class PlayBillingRepository(
    context: Context,
    private val preferencesRepository: UserPreferencesRepository
) : BillingRepository, PurchasesUpdatedListener {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _isProUser = MutableStateFlow(false)
    override val isProUser: StateFlow<Boolean> = _isProUser.asStateFlow()

    private val _hasPendingPurchase = MutableStateFlow(false)
    override val hasPendingPurchase: StateFlow<Boolean> = _hasPendingPurchase.asStateFlow()

    private val _availableProducts = MutableStateFlow<List<ProductDetails>>(emptyList())
    override val availableProducts: StateFlow<List<ProductDetails>> = _availableProducts.asStateFlow()

    private val _billingErrorMessage = MutableStateFlow<String?>(null)
    override val billingErrorMessage: StateFlow<String?> = _billingErrorMessage.asStateFlow()

    private val billingClient = BillingClient.newBuilder(context.applicationContext).setListener(this).build()

    init {
        startConnection()
    }

    override fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    queryPurchases()
                    queryProducts()
                } else {
                    _billingErrorMessage.value = billingResult.debugMessage
                }
            }

            // The next query reconnects.
            override fun onBillingServiceDisconnected() {}
        })
    }

    /** In-app purchases and subscriptions are queried apart; pro state is set once both answer. */
    override fun queryPurchases() {
        if (!billingClient.isReady) return startConnection()
        queryPurchasesOfType(ProductType.INAPP) { inApp ->
            queryPurchasesOfType(ProductType.SUBS) { subs -> applyPurchases(inApp + subs) }
        }
    }

    override fun refreshReleaseBillingTruthNow() = queryPurchases()

    private fun queryPurchasesOfType(productType: String, onResult: (List<Purchase>) -> Unit) {
        val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK) onResult(purchases)
            else _billingErrorMessage.value = billingResult.debugMessage
        }
    }

    private fun applyPurchases(purchases: List<Purchase>) {
        val proPurchases = purchases.filter { purchase -> purchase.products.any { it in BillingRepository.ALL_PRO_PRODUCT_IDS } }
        _hasPendingPurchase.value = proPurchases.any { it.purchaseState == Purchase.PurchaseState.PENDING }
        val owned = proPurchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        // Play refunds a purchase that is not acknowledged within three days.
        owned.filter { !it.isAcknowledged }.forEach { purchase ->
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { billingResult ->
                if (billingResult.responseCode != BillingResponseCode.OK) _billingErrorMessage.value = billingResult.debugMessage
            }
        }
        setProStatus(owned.isNotEmpty())
    }

    private fun queryProducts() {
        for ((productType, ids) in listOf(ProductType.INAPP to BillingRepository.INAPP_PRODUCTS, ProductType.SUBS to BillingRepository.SUB_PRODUCTS)) {
            val products = ids.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build() }
            val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
            billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    _availableProducts.update { current -> current.filter { it.productType != productType } + productDetailsList }
                } else {
                    _billingErrorMessage.value = billingResult.debugMessage
                }
            }
        }
    }

    /** True only when Play opened its purchase screen; the outcome arrives in onPurchasesUpdated. */
    override fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails): Boolean {
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
            .build()
        val billingResult = billingClient.launchBillingFlow(activity, params)
        if (billingResult.responseCode != BillingResponseCode.OK) _billingErrorMessage.value = billingResult.debugMessage
        return billingResult.responseCode == BillingResponseCode.OK
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            // A new purchase is checked against everything owned, so one update never drops another.
            BillingResponseCode.OK -> queryPurchases()
            BillingResponseCode.USER_CANCELED -> Unit
            else -> _billingErrorMessage.value = billingResult.debugMessage
        }
    }

    /** Mirrors Play's answer into preferences, where isFullAccessActive reads it. */
    override fun setProStatus(isPro: Boolean) {
        _isProUser.value = isPro
        scope.launch { preferencesRepository.setProUser(isPro) }
    }

    override fun clearErrorMessage() {
        _billingErrorMessage.value = null
    }

    override fun destroy() {
        billingClient.endConnection()
        scope.cancel()
    }
}
