// Stand-in for Play Billing 4.0's SkuDetailsResponseListener: receives the looked-up products.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
