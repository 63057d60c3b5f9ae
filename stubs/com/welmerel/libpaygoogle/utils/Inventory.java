// Stand-in for the Google Play in-app billing inventory: the purchases still owned.
package com.welmerel.libpaygoogle.utils;

import java.util.List;

public class Inventory {
    private final List<Purchase> mPurchases;

    Inventory(List<Purchase> purchases) {
        mPurchases = purchases;
    }
}
