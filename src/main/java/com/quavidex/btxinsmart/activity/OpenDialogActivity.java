package com.quavidex.btxinsmart.activity;

import com.quavidex.btxinsmart.R;

/**
 * Tells that Bluetooth is off. "Turn on" answers RESULT_TURN_ON (10002) to the connect screen,
 * which started this with request 10001 and then asks the system to enable Bluetooth; "Quit" only
 * closes the dialog.
 */
public class OpenDialogActivity extends ChoiceDialogActivity {
    public static final int RESULT_TURN_ON = 10002;

    public OpenDialogActivity() {
        super(R.layout.activity_open_dialog, R.id.tv_done, RESULT_TURN_ON);
    }
}
