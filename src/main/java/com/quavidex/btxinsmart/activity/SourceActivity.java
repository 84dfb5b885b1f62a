package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtils;

/**
 * Sound-source picker, started for result 1001 by the settings screens. It shows the stored
 * source (0 default, 1 net, 2 local) checked; choosing one stores it with
 * SharePreferecnceUtils.setSource and answers RESULT_SOURCE_CHANGED, the result its callers read
 * to refresh their label. Leaving with back changes nothing.
 */
public class SourceActivity extends AppCompatActivity {

    public static final int RESULT_SOURCE_CHANGED = 1006;

    private static final int[] SOURCE_BUTTONS = {
            R.id.rb_source_default, R.id.rb_source_net, R.id.rb_source_local};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);
        CSmartApplication.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.source_title);
        ((ImageView) findViewById(R.id.img_left)).setImageResource(R.drawable.icon_back);
        findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RadioGroup rgSource = (RadioGroup) findViewById(R.id.rg_source);
        int source = SharePreferecnceUtils.getSource();
        if (source >= 0 && source < SOURCE_BUTTONS.length) {
            rgSource.check(SOURCE_BUTTONS[source]);
        }
        // Set after the stored choice is checked, so only the user's choice is saved.
        rgSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < SOURCE_BUTTONS.length; i++) {
                    if (SOURCE_BUTTONS[i] == checkedId) {
                        SharePreferecnceUtils.setSource(i);
                        setResult(RESULT_SOURCE_CHANGED);
                        finish();
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CSmartApplication.getInstance().removeActivity(this);
    }
}
