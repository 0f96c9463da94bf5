/*
 * Provides an in-memory BillingRepository whose state changes only when a caller sets it. Each
 * public StateFlow is a read-only view of a private MutableStateFlow, which only setProStatus,
 * clearErrorMessage and the extra set* helpers write. Connection, query, refresh and destroy do
 * nothing. launchPurchaseFlow only records that it ran.
 */
package com.melrinix.speechmakerandroid.billing

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Fake BillingRepository.
 * Connection and query methods do nothing, but StateFlows are controllable for testing.
 */
class FakeBillingRepository(initialIsPro: Boolean = false) : BillingRepository {

    /**
     * Only the pro flag takes a constructor value. The other flows start as false, an empty list
     * and null.
     */
    private val _isProUser = MutableStateFlow(initialIsPro)
    override val isProUser: StateFlow<Boolean> = _isProUser.asStateFlow()

    private val _hasPendingPurchase = MutableStateFlow(false)
    override val hasPendingPurchase: StateFlow<Boolean> = _hasPendingPurchase.asStateFlow()

    private val _availableProducts = MutableStateFlow<List<ProductDetails>>(emptyList())
    override val availableProducts: StateFlow<List<ProductDetails>> = _availableProducts.asStateFlow()

    private val _billingErrorMessage = MutableStateFlow<String?>(null)
    override val billingErrorMessage: StateFlow<String?> = _billingErrorMessage.asStateFlow()

    override fun startConnection() { /* no-op */ }
    override fun queryPurchases() { /* no-op */ }
    override fun refreshReleaseBillingTruthNow() { /* no-op */ }

    /**
     * Once launchPurchaseFlow sets this to true, nothing in this class turns it back to false.
     */
    var purchaseFlowLaunched = false
        private set

    /**
     * Both arguments are ignored and the result is always true.
     */
    override fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails): Boolean {
        purchaseFlowLaunched = true
        return true
    }

    /**
     * Being a StateFlow, setting the value it already holds emits nothing new to collectors.
     */
    override fun setProStatus(isPro: Boolean) {
        _isProUser.value = isPro
    }

    /**
     * This and the next two setters are not part of BillingRepository, so only code holding the
     * concrete fake can call them.
     */
    fun setPendingPurchase(isPending: Boolean) {
        _hasPendingPurchase.value = isPending
    }

    fun setAvailableProducts(products: List<ProductDetails>) {
        _availableProducts.value = products
    }

    fun setErrorMessage(message: String?) {
        _billingErrorMessage.value = message
    }

    override fun clearErrorMessage() {
        _billingErrorMessage.value = null
    }

    override fun destroy() { /* no-op */ }
}
