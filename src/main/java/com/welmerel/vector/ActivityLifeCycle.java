/*
 * Lifecycle events an Activity forwards to a component, including its activity results.
 */
package com.welmerel.vector;

import android.content.Intent;

/**
 * Description: 由Activity转交的生命周期
 */

public interface ActivityLifeCycle {
    void pause();

    void resume();

    void destroy();

    void activityResult(int requestCode, int resultCode, Intent data);
}
