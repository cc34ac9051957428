/*
 * Copies the subscription details from the query started in BillingSetupListener into the
 * fragment's arrOfSkuDetails, which the subscription dialog indexes into.
 */
package com.veltaria.fragments

import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class SkuDetailsListener(private val owner: BillingSetupListener) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(result: BillingResult, list: MutableList<SkuDetails>?) {
        if (result.responseCode ==
            BillingClient.BillingResponseCode.OK && list != null
        ) {
            // Items are appended in the order the response lists them, and the list is never
            // cleared here.
            for (t in list) {
                owner.fragment.arrOfSkuDetails.add(t)
            }
        } else {
            Log.e("SKU Detail:", "NULL")
        }
    }

}
