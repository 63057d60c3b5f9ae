// Stand-in for a Google Play in-app purchase: the SKU bought.
package com.welmerel.libpaygoogle.utils;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public String toString() {
        return "Purchase(" + mSku + ")";
    }
}
