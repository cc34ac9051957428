// Stand-in for Play Billing 4.0's Purchase: the signed purchase JSON ("productId" names the product).
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;

    /**
     * Keeps the JSON unparsed; the library's constructor parses it and throws JSONException on bad
     * input.
     */
    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    String getSku() {
        try {
            return new JSONObject(originalJson).optString("productId");
        } catch (Exception e) {
            return "";
        }
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
