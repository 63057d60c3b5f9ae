/*
 * Implements the shared Pay contract over Google Play in-app billing through an IabHelper. onInit
 * builds the helper and starts setup, and only a successful setup sets iap_is_ok, which gates both
 * purchase and restore. A purchase runs from pay to launchPurchaseFlow, then
 * mPurchaseFinishedListener, then consumeAsync, then mConsumeFinishedListener, which shows a
 * localized success dialog and reports the product id to the OnPayListener. The host must forward
 * activity results through activityResult or handleActivityResults so the helper can finish the
 * purchase flow.
 */
package com.welmerel.libpaygoogle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welmerel.libpaygoogle.utils.IabHelper;
import com.welmerel.libpaygoogle.utils.IabResult;
import com.welmerel.libpaygoogle.utils.Inventory;
import com.welmerel.libpaygoogle.utils.Purchase;
import com.welmerel.pay.OnPayListener;
import com.welmerel.pay.Pay;
import com.welmerel.pay.PayExtraFeatures;
import com.welmerel.vector.ActivityLifeCycle;

/**
 * Description 这个类用来接入谷歌支付
 * 传入ID,支付产品。然后使用google提供的API做初始化。
 * 支付完成后进行消费操作。
 */

public class GooglePay extends Pay implements PayExtraFeatures, ActivityLifeCycle {

    /**
     * Request code given to launchPurchaseFlow; the activity result forwarded later carries this
     * same code.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Static, so each onInit replaces the helper that any earlier instance used, and destroy
     * clears it for every instance.
     */
    public static IabHelper mHelper;
    public static IabHelper.OnIabSetupFinishedListener mSetupListener;
    /**
     * Set only by a successful setup callback and never reset here; while it is false, pay and
     * restore show the initialization-failed dialog instead.
     */
    private boolean iap_is_ok = false;
    public int querys= 3;

    public GooglePay(Context context, OnPayListener listener) {
        super(context, listener);
    }

    /**
     * Description:初始化操作
     */
    @Override
    protected void onInit() {
        //构造一个mHelper对象，传入公钥。
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);


        // On a failed setup, complain shows an error dialog and iap_is_ok stays false, so later
        // payments are refused with a message.
        mSetupListener = new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("com.welmerel.game", "Setup finished.");

                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                iap_is_ok = true;
                Log.d("com.welmerel.game", "Setup successful. Querying inventory.");
            }
        };

        // Setup reports back through mSetupListener, so a pay call that arrives before that
        // callback still sees iap_is_ok as false.
        mHelper.startSetup(mSetupListener);

    }

    //支付
    @Override
    public void pay(final int id) {
        // The worker thread only posts to the main looper, so the lookup, the dialogs and the
        // purchase flow all run on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("what------->" + id);
                        // Example: id 6 gives the SKU product3, which launchPurchaseFlow then
                        // receives.
                        String billingInfo = GoogleBillingInfoConfig.getInstance().getBillingInfo(id);
                        if (iap_is_ok) {
                            System.out.println("billingIndex-------->" + billingInfo);
                            try {
                                // The cast requires mContext to be an Activity; any other context
                                // throws a ClassCastException here.
                                mHelper.launchPurchaseFlow((Activity) mContext, billingInfo, RC_REQUEST,
                                        mPurchaseFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        } else {

                            // isCN picks the Chinese or English text for the dialog.
                            if(isCN()){
                                showMessage("提示", "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                            }else{
                                showMessage("prompt", "Google Play failed to initialize and is currently unable to make payments. Please make sure your region supports " +
                                        "Google Play payments or restart the game and try again!");
                            }

                        }
                    }
                });
            }
        }).start();
    }

    //消费
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // The id is looked up from the SKU before the result is checked. On success, a SKU outside
        // this list shows no dialog but is still reported. Example: product5 shows the 1000 lucky
        // stars message and reports id 3.
        public void onConsumeFinished(Purchase purchase,
                                      IabResult result) {
            Log.d("com.welmerel.game", "Consumption finished. Purchase: " + purchase
                    + ", result: " + result);
            int id = GoogleBillingInfoConfig.getInstance()
                    .getIdByBillingInfo(purchase.getSku());
            System.out.println("id1-------------->" +id);
            if (result.isSuccess()) {
                if(purchase.getSku().equals("com.lc.popstar.product1")) {
                    if(isCN()) {
                        showMessage("支付成功", "成功购买50幸运星");
                    } else {
                        showMessage("payment successful", "Successfully purchased 50 lucky stars");
                    }
                } else if (purchase.getSku().equals("com.lc.popstar.product2")) {
                    if(isCN()) {
                        showMessage("支付成功", "成功购买150幸运星");
                    } else {
                        showMessage("payment successful", "Successfully purchased 150 lucky stars");
                    }
                } else if (purchase.getSku().equals("com.lc.popstar.product3")) {
                    if(isCN()) {
                        showMessage("支付成功", "成功购买368幸运星");
                    } else {
                        showMessage("payment successful", "Successfully purchased 368 lucky stars");
                    }
                } else if (purchase.getSku().equals("com.lc.popstar.product4")) {
                    if(isCN()) {
                        showMessage("支付成功", "成功购买450幸运星");
                    } else {
                        showMessage("payment successful", "Successfully purchased 450 lucky stars");
                    }
                } else if (purchase.getSku().equals("com.lc.popstar.product5")) {
                    if(isCN()) {
                        showMessage("支付成功", "成功购买1000幸运星");
                    } else {
                        showMessage("payment successful", "Successfully purchased 1000 lucky stars");
                    }
                } else if (purchase.getSku().equals("com.lc.popstar.product6")) {
                    if(isCN()) {
                        showMessage("支付成功", "成功购买3880幸运星");
                    } else {
                        showMessage("payment successful", "Successfully purchased 3880 lucky stars");
                    }
                } else if (purchase.getSku().equals("com.lc.popstar.product7")) {
                    if(isCN()) {
                        showMessage("支付成功", "成功购买8888幸运星");
                    } else {
                        showMessage("payment successful", "Successfully purchased 8888 lucky stars");
                    }
                }

                mOnPayListener.onPostPay(true, id);

            } else {
                // A failed consume only shows an error; onPostPay is not called, so the listener
                // hears nothing for this purchase.
                complain("Error while consuming: " + result);
            }
        }
    };

    //购买
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed purchase stops here without consuming or reporting. A successful one is
        // consumed at once, because Play does not let a consumable SKU be bought again until it
        // has been consumed.
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            Log.d("com.welmerel.game", "Purchase finished: " + result + ", purchase: "
                    + purchase);

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            System.out.println("purchase.getSku()-------->"
                    + purchase.getSku());
            // This id is used only for logging; the consume listener looks it up again.
            int id = GoogleBillingInfoConfig.getInstance()
                    .getIdByBillingInfo(purchase.getSku());
            System.out.println("id-------------->" + id);

            Log.d("com.welmerel.game", "Purchase successful.");


            try {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    };

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Fires after a restore confirmation. On success it only logs: no owned purchase is
        // consumed or reported to the pay listener.
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d("com.welmerel.game", "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }
            Log.d("com.welmerel.game", "Query inventory was successful.");
        }
    };

    @Override
    public void query(final int  query) {
        // The argument is only stored; the restore itself runs after the user confirms a dialog,
        // which is posted to the main thread the same way as in pay.
        querys =query;
        new Thread(new Runnable() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if(isCN()) {
                            confirmRestore("你要恢复当前产品？");
                        } else {
                            confirmRestore("Do you want to restore the current product?");
                        }


                    }
                });
            }
        }).start();
    }

    @Override
    public void openMoreGame() {

    }

    @Override
    public int getPayChannel() {
        return 0;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    //退出
    @Override
    public void exit() {

    }

    /**
     * Description:关闭
     */
    @Override
    public void destroy() {
        // dispose can throw if an operation is still running; the helper is set to null either
        // way, for every instance because the field is static.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    /**
     * Logs the error, then shows it in a dialog, so mContext must be able to show dialogs.
     */
    void complain(String message) {
        Log.e("com.welmerel.game", "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("com.welmerel.game", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Yes starts an inventory query if setup succeeded and otherwise shows the
     * initialization-failed message; No only closes the dialog.
     */
    void confirmRestore(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (iap_is_ok) {
                    //查询完成后会回调mGotInventoryListener
                    try {
                        mHelper.queryInventoryAsync(
                                    mGotInventoryListener);

                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    if(isCN()) {
                        showMessage("提示", "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                    }
                    else{
                        showMessage("prompt", "Google Play failed to initialize and is currently unable to make payments. Please make sure your region supports " +
                                "Google Play payments or restart the game and try again!");
                    }
                }
            }
        });
        bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Log.d("com.welmerel.game", "Showing alert dialog: " + message);
        bld.create().show();
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The single button always has a Chinese label, whatever the locale.
        builder.setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
    }

    /**
     * Forwards the result to the helper and drops the helper's answer about whether it handled it.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Boolean handleActivityResults(int requestCode, int resultCode, Intent data) {
        Log.d("com.welmerel.game", "onActivityResult(" + requestCode + "," + resultCode
                + "," + data);

        // Returns the helper's answer, boxed, so the caller can tell whether the result belonged
        // to the billing flow.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }


        public Boolean isCN() {
        // Example: language "zh" returns true; "en" returns false.
        String lang = mContext.getResources().getConfiguration().locale.getLanguage();
            if(lang.endsWith("zh")) {
                return true;
            }
            return false;
        }
}
