package com.quavidex.btxinsmart.listener;

/**
 * Told when a ToastDialog closes.
 */
public interface DismissListener {
    void onDismissListener();
}
