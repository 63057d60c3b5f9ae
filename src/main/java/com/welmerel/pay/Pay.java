/*
 * Base class for a payment channel. The constructor stores the context and listener and then calls
 * onInit, so onInit runs before any subclass field initializer or constructor body.
 */
package com.welmerel.pay;

import android.content.Context;
import android.content.Intent;

/**
 * Description: 支付渠道基类，构造时调用onInit()初始化渠道
 */

public abstract class Pay {
    protected Context mContext;
    protected OnPayListener mOnPayListener;

    public Pay(Context context, OnPayListener listener) {
        this.mContext = context;
        this.mOnPayListener = listener;
        onInit();
    }

    protected abstract void onInit();

    public abstract void pay(int id);

    public abstract Boolean handleActivityResults(int requestCode, int resultCode, Intent data);
}
