package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.quavidex.btxinsmart.R;

/**
 * A dialog screen with two buttons: the chosen one answers its result to the screen that started
 * this, tv_cancel answers RESULT_CANCELED; either closes it.
 */
abstract class ChoiceDialogActivity extends FragmentActivity implements View.OnClickListener {

    private final int mLayout;
    private final int mChoiceId;
    private final int mChoiceResult;

    ChoiceDialogActivity(int layout, int choiceId, int choiceResult) {
        mLayout = layout;
        mChoiceId = choiceId;
        mChoiceResult = choiceResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayout);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(mChoiceId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(v.getId() == mChoiceId ? mChoiceResult : RESULT_CANCELED);
        finish();
    }
}
