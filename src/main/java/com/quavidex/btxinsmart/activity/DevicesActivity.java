/*
 * Shows a two-tab device screen in which each tab selection puts a newly created fragment into
 * lay_content: tab 0 shows LeftFragment and tab 1 shows RightFragment. The title and back icon are
 * set in onCreate, the player bar is hidden, and tapping lay_left closes the screen.
 */
package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.fragment.LeftFragment;
import com.quavidex.btxinsmart.fragment.RightFragment;

public class DevicesActivity extends BaseActivity {
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.img_left)
    ImageView ImgLeft;

    private Fragment nowFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.cloud_category_crosstalk);
        ImgLeft.setImageResource(R.drawable.icon_back);
        // Tab positions 0 and 1 match the cases in onTabSelected.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.device_left), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.device_right), 1);

        // Only a selection change acts; reselecting the current tab leaves its fragment in place.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        replaceLeftFragment();
                        break;
                    case 1:
                        replaceRightFragment();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listener is attached after the tabs are added, so the first tab's content is loaded
        // here.
        replaceLeftFragment();
    }

    /**
     * Each call builds a new fragment and replace drops the previous one, so nothing in a tab
     * survives switching away and back.
     */
    private void replaceLeftFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new LeftFragment();
        ft.replace(R.id.lay_content, nowFragment);
        ft.commit();
    }

    private void replaceRightFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        nowFragment = new RightFragment();
        ft.replace(R.id.lay_content, nowFragment);
        ft.commit();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_devices;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected boolean showSlidingMenu() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }


    /**
     * Both ids route here, but only lay_left has a case; a title tap does nothing.
     */
    @OnClick({R.id.tv_title, R.id.lay_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
        }
    }
}
