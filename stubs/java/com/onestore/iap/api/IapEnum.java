/*
 * Stand-in for com.onestore.iap.api.IapEnum (ONE store IAP SDK v17, not served here): the product
 * types. See PurchaseClient.
 */
package com.onestore.iap.api;

public class IapEnum {
    public enum ProductType {
        IN_APP("inapp"),
        AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
