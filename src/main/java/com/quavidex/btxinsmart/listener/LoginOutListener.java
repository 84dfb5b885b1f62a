package com.quavidex.btxinsmart.listener;

/**
 * The answer of a LoginOutDialog: confirmed or cancelled.
 */
public interface LoginOutListener {
    void onLoginOutListener();

    void onLoginOutCancelListener();
}
