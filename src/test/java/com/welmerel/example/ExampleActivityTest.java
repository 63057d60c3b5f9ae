/*
 * Robolectric tests that drive ExampleActivity through analytics and the Google Play channel. Each
 * test clears the Analytics singleton, starts the activity with or without a service for Play's
 * billing bind intent, and then pays, restores or destroys. The channel posts its pay and query
 * work to the main looper from another thread, so the helpers wait for that work before reading
 * the newest alert dialog or the log.
 */
package com.welmerel.example;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.welmerel.libanalytics.Analytics;
import com.welmerel.libpaygoogle.GoogleBillingInfoConfig;
import com.welmerel.libpaygoogle.GooglePay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    /**
     * Title and message of the dialog shown when the channel cannot pay, joined by "|" the same
     * way shown() joins them.
     */
    private static final String PROMPT = "prompt|Google Play failed to initialize and is currently unable to make payments."
            + " Please make sure your region supports Google Play payments or restart the game and try again!";

    @Before
    public void forgetAnalytics() throws Exception {
        // Analytics is made once per process; each test's application is new.
        Field instance = Analytics.class.getDeclaredField("mAnalytics");
        // The field is private and static, so it is opened first and then written with a null
        // receiver. The next Analytics.init then builds a fresh instance for this test's
        // application.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static ActivityController<ExampleActivity> start(boolean playBilling) {
        // A service registered for the billing bind intent is what makes IabHelper.startSetup
        // report success; without it, setup reports billing unavailable.
        if (playBilling) {
            ResolveInfo service = new ResolveInfo();
            service.serviceInfo = new ServiceInfo();
            service.serviceInfo.packageName = "com.android.vending";
            service.serviceInfo.name = "InAppBillingService";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), service);
        }
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Runs the setup result that IabHelper posts to the main looper, so a failed setup's
        // dialog is already shown when the test continues.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** Waits for what pay and query post to the main looper from their own thread, and runs it. */
    private static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(getMainLooper());
        // Polls every 10 ms while the main looper has nothing queued, up to 500 times (5 s), then
        // runs whatever arrived. If nothing is posted, the wait ends after 5 s and idle does
        // nothing.
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
    }

    private static String shown() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // A dialog without a title reads as "|" followed by its message, which is the form the
        // error checks expect.
        return dialog.getTitle() + "|" + dialog.getMessage();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    /** Plays Google Play's purchase screen: answers it paid with the SKU it was opened for, or cancelled. */
    private static void answerPurchase(ExampleActivity activity, int id, boolean paid) throws InterruptedException {
        activity.mPay.pay(id);
        settle();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // IabHelper only takes a result that carries the request code the purchase was launched
        // with.
        assertEquals(10001, screen.requestCode);
        String sku = screen.intent.getStringExtra("ITEM_ID");
        assertEquals(GoogleBillingInfoConfig.getInstance().getBillingInfo(id), sku);
        // IabHelper reads productId from this JSON to build the Purchase it adds to its owned
        // list.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\"}");
        shadowOf(activity).receiveResult(screen.intent, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void analyticsIsMadeOnceAndRecordsPagesWithChannelGoogle() {
        ActivityController<ExampleActivity> controller = start(false);
        // setup resumes the activity and pause() then pauses it, so both page events are logged.
        // The second init must return the existing instance.
        ExampleActivity activity = controller.pause().get();
        assertSame(Analytics.getInstance(), Analytics.init(activity, activity.getApplication()));
        String page = ExampleActivity.class.getName() + ", channel Google";
        assertTrue(logged("StatService", "page start: " + page));
        assertTrue(logged("StatService", "page end: " + page));
    }

    @Test
    public void onlineKeyComesFromTheStatisticsStoreElseTheDefault() {
        ExampleActivity activity = start(false).get();
        // Writes directly into the store that StatConfig reads online parameters from; a key that
        // was never written falls back to the given default.
        activity.getSharedPreferences("stat_custom_property", 0).edit().putString("level", "9").commit();
        assertEquals("9", Analytics.getInstance().getOnlineKey(activity, "level", "1"));
        assertEquals("1", Analytics.getInstance().getOnlineKey(activity, "bonus", "1"));
    }

    @Test
    public void withoutPlayBillingSetupComplainsAndPayAndRestorePrompt() throws InterruptedException {
        ExampleActivity activity = start(false).get();
        // Without a billing service, setup fails and shows an untitled error dialog.
        assertTrue(shown().startsWith("|Error: Problem setting up in-app billing: "));
        activity.mPay.pay(0);
        settle();
        assertEquals(PROMPT, shown());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.mPay.query(1);
        settle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PROMPT, shown());
    }

    @Test
    public void paidPurchaseIsConsumedAndTheGameTold() throws InterruptedException {
        ExampleActivity activity = start(true).get();
        answerPurchase(activity, 3, true);
        assertEquals("payment successful|Successfully purchased 1000 lucky stars", shown());
        // The game's listener logs each call under the tag Example, so this entry shows the game
        // was told of success for id 3.
        assertTrue(logged("Example", "onPostPay(true, 3)"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseDeviceIsAnsweredInChinese() throws InterruptedException {
        // The zh qualifier makes Robolectric pick Chinese resources, so the dialogs for id 6 and
        // the restore question come in Chinese.
        ExampleActivity activity = start(true).get();
        answerPurchase(activity, 6, true);
        assertEquals("支付成功|成功购买368幸运星", shown());
        activity.mPay.query(1);
        settle();
        assertEquals("|你要恢复当前产品？", shown());
    }

    @Test
    public void onlyBillingsOwnRequestIsTakenAndCancelledPurchaseIsAnError() throws InterruptedException {
        ExampleActivity activity = start(true).get();
        // No purchase is waiting and 7 is not the purchase request code, so the channel must
        // decline this result.
        assertFalse(activity.mPay.handleActivityResults(7, Activity.RESULT_OK, null));
        answerPurchase(activity, 0, false);
        assertTrue(shown().startsWith("|Error: Error purchasing: "));
        // A cancelled purchase never reaches onPostPay, not even with false, because any call
        // would have logged under Example.
        assertTrue(ShadowLog.getLogsForTag("Example").isEmpty());
    }

    @Test
    public void idTheTableLacksIsAnErrorNotACrash() throws InterruptedException {
        ExampleActivity activity = start(true).get();
        // Id 99 has no entry, so the table gives null for it, and IabHelper answers a null SKU as
        // item unavailable without opening a screen.
        activity.mPay.pay(99);
        settle();
        assertTrue(shown().startsWith("|Error: Error purchasing: "));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void restoreAsksAndQueriesInventoryOnYesOnly() throws InterruptedException {
        ExampleActivity activity = start(true).get();
        activity.mPay.query(1);
        settle();
        assertEquals("|Do you want to restore the current product?", shown());
        // Declining must not query the inventory; only accepting runs the query.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(logged("com.welmerel.game", "Query inventory finished."));
        activity.mPay.query(1);
        settle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(logged("com.welmerel.game", "Query inventory was successful."));
    }

    @Test
    public void destroyDropsTheHelper() {
        // destroy() passes through onDestroy, which destroys the channel, and that must clear its
        // static helper field.
        start(true).destroy();
        assertNull(GooglePay.mHelper);
    }

    @Test
    public void productTableMapsIdsAndSkusBothWays() {
        GoogleBillingInfoConfig config = GoogleBillingInfoConfig.getInstance();
        for (int id = 0; id <= 6; id++) {
            // Each SKU is copied first, so the reverse lookup must match by equals rather than by
            // reference.
            assertEquals(id, config.getIdByBillingInfo(new String(config.getBillingInfo(id))));
        }
        assertEquals("com.lc.popstar.product3", config.getBillingInfo(6));
        assertNull(config.getBillingInfo(7));
        assertEquals(-1, config.getIdByBillingInfo("com.lc.popstar.product8"));
    }
}
