/*
 * Callback a payment channel calls with a purchase's outcome and product id.
 */
package com.welmerel.pay;

/**
 * Description: 支付结果回调，由游戏传入
 */

public interface OnPayListener {
    void onPostPay(boolean success, int id);
}
