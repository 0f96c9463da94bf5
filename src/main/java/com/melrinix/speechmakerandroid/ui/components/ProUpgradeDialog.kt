/*
 * Builds the Pro upgrade dialog from three billing state flows: products, pending purchase and
 * error message. Each is collected as Compose state, so the dialog redraws whenever billing
 * changes any of them. Each product becomes a full-width button that starts that product's
 * purchase flow on the current Activity. Tapping outside and the Close button share one lambda, so
 * both paths run the same steps in the same order.
 */
package com.melrinix.speechmakerandroid.ui.components

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.billing.BillingRepository

/** Offers the Pro products billing has found, each through its purchase flow, with billing's status. */
@Composable
fun ProUpgradeDialog(
    billingRepository: BillingRepository,
    onDismiss: () -> Unit
) {
    // The safe cast gives null when the composition's context is not an Activity, for example a
    // context wrapper. In that case the product buttons skip launchPurchaseFlow, because it needs
    // an Activity.
    val activity = LocalContext.current as? Activity
    val products by billingRepository.availableProducts.collectAsState()
    val hasPendingPurchase by billingRepository.hasPendingPurchase.collectAsState()
    val errorMessage by billingRepository.billingErrorMessage.collectAsState()
    // A billing error is shown once: closing the dialog clears it.
    val dismiss = { billingRepository.clearErrorMessage(); onDismiss() }

    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text("Upgrade to SpeechMaker Pro") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Pro unlocks creating, importing and saving speeches, camera takes and every prompter tool.")
                // With an empty product list the loop below draws nothing, so this line is the
                // only thing telling the user that there is nothing to buy.
                if (products.isEmpty()) {
                    Text("No Pro products are available to buy right now.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Every product button is disabled while hasPendingPurchase is true, so no second
                // purchase flow can start until that flow turns false.
                products.forEach { product ->
                    Button(
                        onClick = { activity?.let { billingRepository.launchPurchaseFlow(it, product) } },
                        enabled = !hasPendingPurchase,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(product.name) }
                }
                // A pending notice and an error message are independent, so both can show at once
                // under the buttons.
                if (hasPendingPurchase) Text("Your purchase is pending.")
                // A null message draws nothing. Any other message stays in the error colour until
                // clearErrorMessage runs on dismissal.
                errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = dismiss) { Text("Close") } }
    )
}
