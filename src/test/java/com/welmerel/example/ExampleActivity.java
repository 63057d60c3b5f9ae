/*
 * A game activity that sets up analytics and the Google Play channel when it is created, and acts
 * as the channel's result listener. It forwards pause, resume, destroy and activity results to the
 * channel.
 */
package com.welmerel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welmerel.libanalytics.Analytics;
import com.welmerel.libpaygoogle.GooglePay;
import com.welmerel.pay.OnPayListener;

/** The game's part: one activity that joins the two libraries as a game does. */
public class ExampleActivity extends Activity implements OnPayListener {
    GooglePay mPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.init(this, getApplication());
        // Passes itself both as the Context and as the OnPayListener; by Pay's constructor, the
        // channel's onInit runs during this call.
        mPay = new GooglePay(this, this);
    }

    @Override
    public void onPostPay(boolean success, int id) {
        Log.i("Example", "onPostPay(" + success + ", " + id + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that the channel does not claim reach the default handling.
        if (!mPay.handleActivityResults(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPay.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPay.resume();
    }

    @Override
    protected void onDestroy() {
        mPay.destroy();
        super.onDestroy();
    }
}
