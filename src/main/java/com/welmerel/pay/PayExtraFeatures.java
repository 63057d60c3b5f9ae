/*
 * Channel actions beyond paying: query, more games, channel id and exit.
 */
package com.welmerel.pay;

/**
 * Description: 支付渠道的扩展功能
 */

public interface PayExtraFeatures {
    void query(int query);

    void openMoreGame();

    int getPayChannel();

    void exit();
}
