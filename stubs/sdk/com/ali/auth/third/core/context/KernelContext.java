// Stand-in for the member login SDK's context holder.
package com.ali.auth.third.core.context;

import android.content.Context;

/**
 * The application context the member SDK was started with (the trade SDK's init starts it).
 */
public class KernelContext {

    private static volatile Context applicationContext;

    private KernelContext() {
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
