/*
 * Lets the user pick an EQ mode with a number picker, a text label and a bezier curve view, which
 * are kept showing the same mode index in position. On show, onShowFragment reads the saved index
 * from the "btsmartaudio" preferences (key Constants.SP_EQ) and pushes it to the label, the curve
 * and, after a short delay, the picker. On hide it writes position back. A change on either the
 * picker or the curve goes through changeMode and then updates the other control. Confirm saves
 * the index and sends it to the device, and reset returns to index 1.
 */
package com.quavidex.btxinsmart.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.btaudio.ui.BezierView_Cubic;
import com.quavidex.btxinsmart.btaudio.ui.NumberPickerView;
import com.quavidex.btxinsmart.utils.Constants;

public class EQFragment extends BaseHomeFragment implements NumberPickerView.OnValueChangeListener,
        BezierView_Cubic.OnModeChangeListener {

    @Bind(R.id.bezierview_eq)
    BezierView_Cubic mBeierViewEq;
    @Bind(R.id.numberpicker_eq)
    NumberPickerView numberPicker;
    @Bind(R.id.tv_eq)
    TextView tv_eq;
    /**
     * Mode names, indexed by mode number, which initUI, changeMode and reset read and which set
     * the picker's upper bound.
     */
    private String[] eqStrs;
    private SharedPreferences sp;
    /**
     * Selected mode index, shared by the label, the curve and the picker, and saved on hide,
     * confirm and reset.
     */
    private int position;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_eq;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        mBeierViewEq.setOnModeChangeListener(this);
        mBleManager.getEQMode();
        mController.onGetEqMode(this);
        eqStrs = getResources().getStringArray(R.array.eq_text);
        // The picker tops out at the last name index; for example, four names give picker values 0
        // to 3.
        numberPicker.setMaxValue(eqStrs.length - 1);
        numberPicker.setOnValueChangedListener(this);

    }

    /**
     * Reloads the saved index, which is 0 if none was ever stored, and turns the curve's display
     * back on.
     */
    private void getSp() {
        sp = mActivity.getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE);
        position = sp.getInt(Constants.SP_EQ, 0);
        Log.e("cxj", "EQFragmentposition=" + position);
        mBeierViewEq.onShow(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onShowFragment(boolean isShow) {
        super.onShowFragment(isShow);
        if (!isShow) {
            // commit writes synchronously, so the chosen index is stored before the fragment is
            // hidden.
            sp.edit().putInt(Constants.SP_EQ, position).commit();
            if (mBeierViewEq != null)
                mBeierViewEq.onShow(false);

        } else {
            getSp();
            initUI();

        }

    }

    public void initUI() {
        // The label and the curve follow at once; only the picker update is deferred below.
        tv_eq.setText(eqStrs[position]);
        mBeierViewEq.setMode(position);
        // Runs 50 ms after initUI returns, so the picker ends at the saved position too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                numberPicker.setValue(position);
            }
        }, 50);

    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        Log.e("cxj", "oldVal=" + oldVal + "newVal=" + newVal);
        changeMode(newVal);
        mBeierViewEq.setMode(newVal);
    }

    // 改变模式
    private void changeMode(int newVal) {
        tv_eq.setText(eqStrs[newVal]);
        position = newVal;
    }

    @Override
    @OnClick({R.id.lay_base_left, R.id.tv_comfirm})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_base_left:
                // 重置
                numberPicker.setValue(1);
                tv_eq.setText(eqStrs[1]);
                position = 1;
                mBeierViewEq.reset();

                sp.edit().putInt(Constants.SP_EQ, 1).commit();
                mBleManager.restoreEQ();
                break;
            case R.id.tv_comfirm:// 确定key
                sp.edit().putInt(Constants.SP_EQ, position).commit();
                Log.e("cxj", "tv_comfirmposition=" + position);
                // Index 0 means restore. Other indexes are sent as a byte with 2 and 3 swapped: 1
                // sends 1, 2 sends 3, 3 sends 2, and 4 sends 4.
                int eqmode = position;
                if (position == 0) {
                    mBleManager.restoreEQ();
                } else {
                    if (position == 2) {
                        eqmode = position + 1;
                    } else if (position == 3) {
                        eqmode = position - 1;
                    }
                    mBleManager.setEQMode((byte) eqmode);
                }

                mActivity.openMenu();
                break;

        }

    }

    @Override
    public void onDestroy() {
        if (mBeierViewEq != null)
            mBeierViewEq.onShow(false);
        super.onDestroy();
    }

    // 获取eq模式
    @Override
    public void onGetEqMode(int eqMode) {
        Log.e("cxj", "eqMode==" + eqMode);
        super.onGetEqMode(eqMode);
    }

    @Override
    public void ModeChange(int mode) {
        changeMode(mode);
        numberPicker.setValue(mode);
    }

}
