package com.quavidex.btxinsmart.activity;

import com.quavidex.btxinsmart.R;

/**
 * Tells that the second speaker could not be paired. Retry answers RESULT_RETRY (0x2714) to the
 * TWS screen, which started this with request 0x2713; Cancel answers RESULT_CANCELED.
 */
public class TwsFailDialogActivity extends ChoiceDialogActivity {
    public static final int RESULT_RETRY = 0x2714;

    public TwsFailDialogActivity() {
        super(R.layout.activity_tws_fail_dialog, R.id.tv_retry, RESULT_RETRY);
    }
}
