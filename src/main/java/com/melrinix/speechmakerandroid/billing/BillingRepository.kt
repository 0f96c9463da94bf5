/*
 * Declares the billing contract that the rest of the app depends on. Callers observe four
 * StateFlows (pro status, pending purchase, loaded products, last error) and drive the store
 * through the command methods. The companion object holds every product ID the app knows about,
 * split into one-time and subscription lists plus a combined set. Its invoke operator lets callers
 * write BillingRepository(context, prefs) and receive a PlayBillingRepository.
 */
package com.melrinix.speechmakerandroid.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.ProductDetails
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository
import kotlinx.coroutines.flow.StateFlow

interface BillingRepository {
    val isProUser: StateFlow<Boolean>
    val hasPendingPurchase: StateFlow<Boolean>
    val availableProducts: StateFlow<List<ProductDetails>>
    val billingErrorMessage: StateFlow<String?>

    fun startConnection()
    fun queryPurchases()
    /** Asks the store again for what is owned, replacing the pro state held so far. */
    fun refreshReleaseBillingTruthNow()
    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails): Boolean
    fun setProStatus(isPro: Boolean)
    fun clearErrorMessage()
    fun destroy()

    companion object {
        // Product IDs
        const val PRODUCT_SUBSCRIPTION_ANNUAL = "speechmaker_pro_annual"
        const val PRODUCT_SUBSCRIPTION_MONTHLY = "speechmaker_pro_monthly"
        const val PRODUCT_LIFETIME = "speechmaker_pro_lifetime"

        // Legacy product IDs
        const val LEGACY_SUB_MONTHLY = "com.melrinix.speechmaker.monthly"
        const val LEGACY_SUB_YEARLY = "com.melrinix.speechmaker.yearly"
        const val LEGACY_INAPP_50_SPEECHES = "com.melrinix.50speeches"
        const val LEGACY_INAPP_10_SPEECHES = "com.melrinix.10speeches"

        // These three IDs plus the four in SUB_PRODUCTS make up exactly the seven in
        // ALL_PRO_PRODUCT_IDS, so a new product ID has to be added both to one of the two lists
        // and to that set.
        val INAPP_PRODUCTS = listOf(
            PRODUCT_LIFETIME,
            LEGACY_INAPP_10_SPEECHES,
            LEGACY_INAPP_50_SPEECHES
        )

        val SUB_PRODUCTS = listOf(
            PRODUCT_SUBSCRIPTION_ANNUAL,
            PRODUCT_SUBSCRIPTION_MONTHLY,
            LEGACY_SUB_MONTHLY,
            LEGACY_SUB_YEARLY
        )

        // This is a set rather than a list, so membership checks on a purchased product ID are
        // direct. It mixes one-time and subscription IDs, legacy ones included.
        val ALL_PRO_PRODUCT_IDS = setOf(
            PRODUCT_LIFETIME,
            PRODUCT_SUBSCRIPTION_ANNUAL,
            PRODUCT_SUBSCRIPTION_MONTHLY,
            LEGACY_SUB_MONTHLY,
            LEGACY_SUB_YEARLY,
            LEGACY_INAPP_10_SPEECHES,
            LEGACY_INAPP_50_SPEECHES
        )

        /**
         * Factory function to create the real Google Play BillingRepository.
         */
        operator fun invoke(
            context: Context,
            preferencesRepository: UserPreferencesRepository
        ): BillingRepository = PlayBillingRepository(context, preferencesRepository)
    }
}
