/*
 * Maps integer product ids to billing info of type T. Lookup by id is direct; lookup by info scans
 * the values and gives -1 when none equals it.
 */
package com.welmerel.pay;

import android.util.SparseArray;

/**
 * Description: 计费信息配置，id与计费信息一一对应
 */

public abstract class BillingInfoConfig<T> {
    private final SparseArray<T> mBillings = new SparseArray<>();

    /**
     * Subclass fields are still unset while this initializer runs.
     */
    protected BillingInfoConfig() {
        initBillingInfo(mBillings);
    }

    protected abstract void initBillingInfo(SparseArray<T> billings);

    public T getBillingInfo(int id) {
        return mBillings.get(id);
    }

    public int getIdByBillingInfo(T info) {
        for (int i = 0; i < mBillings.size(); i++) {
            if (mBillings.valueAt(i).equals(info)) {
                return mBillings.keyAt(i);
            }
        }
        return -1;
    }
}
