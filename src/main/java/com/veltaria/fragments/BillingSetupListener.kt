/*
 * Handles the billing client's connection callbacks for a PdfViewFragment. A disconnect clears the
 * fragment's setup flag. A finished setup sets the flag and asks for subscription details on three
 * product ids, and a SkuDetailsListener receives the reply.
 */
package com.veltaria.fragments

import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams

class BillingSetupListener(val fragment: PdfViewFragment) : BillingClientStateListener {

    override fun onBillingServiceDisconnected() {
        fragment.isBillingInitializeSuccess = false
        Log.d("billing_audio", "fail")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        fragment.isBillingInitializeSuccess = true
        val skuList = ArrayList<String>()
        skuList.add("subscription_one_month")
        skuList.add("subscription_three_month")
        skuList.add("subscription_six_month")
        val params: SkuDetailsParams = SkuDetailsParams
                .newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
                .build()
        // mBillingClient is already built here, because the fragment creates it before calling
        // startConnection with this listener.
        fragment.mBillingClient.querySkuDetailsAsync(params, SkuDetailsListener(this))
    }
}
