package com.garnolio.valentinesweek.util;

/**
 * The in-app product ids and the store's public key for checking purchases
 */
public class SKU {

    public String getSKU_AD_FREE() {
        return "com.garnolio.valentinesweek.ads_free";
    }

    public String getSKU_FREE_30_DAYS() {
        return "com.garnolio.valentinesweek.lifetime_access";
    }

    public String getBase64EncodedPublicKey() {
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }
}
