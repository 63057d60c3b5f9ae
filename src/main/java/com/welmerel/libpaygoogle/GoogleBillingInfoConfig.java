/*
 * Maps the game's numeric product ids to Google Play SKU strings for the billing base class,
 * through one shared instance created eagerly when the class loads.
 */
package com.welmerel.libpaygoogle;

import android.util.SparseArray;

import com.welmerel.pay.BillingInfoConfig;

/**
 * description:Google计费信息配置
 */

public class GoogleBillingInfoConfig extends BillingInfoConfig<String> {
    private static GoogleBillingInfoConfig mConfig = new GoogleBillingInfoConfig();

    public static GoogleBillingInfoConfig getInstance() {
        return mConfig;
    }

    /**
     * GooglePay turns an id into a SKU before a purchase and back again after it, so each SKU here
     * must stay distinct; id 6 maps to product3, so ids do not follow SKU suffix order.
     */
    @Override
    protected void initBillingInfo(SparseArray<String> billings) {
        billings.put(0, "com.lc.popstar.product1");     //50星星
        billings.put(1, "com.lc.popstar.product2");   //150星星
        billings.put(2, "com.lc.popstar.product4");   //450星星
        billings.put(3, "com.lc.popstar.product5");   //1000星星
        billings.put(4, "com.lc.popstar.product6");    //3880星星
        billings.put(5, "com.lc.popstar.product7");    //8888星星

        billings.put(6, "com.lc.popstar.product3");   //368
    }
}
