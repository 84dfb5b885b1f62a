/*
 * Lists audio entries loaded through SqlUtil. Tapping one stores its position and opens
 * SelectAudioActivity with an edit intent on the entry's URL, waiting for a result.
 * onActivityResult reopens the editor for the same entry on one result code and closes this screen
 * when the editor returns anything but success.
 */
package com.quavidex.btxinsmart.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.adapter.SelectAudioAdapter;
import com.quavidex.btxinsmart.btaudio.bean.MusicInfo;
import com.quavidex.btxinsmart.utils.SqlUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectMusicActivity extends BaseActivity implements  AdapterView.OnItemClickListener{

    private  SelectAudioAdapter selectAudioAdapter;

    @Bind(R.id.tv_base_title)
    TextView tvTitle;
    @Bind(R.id.listView_Redio)
    ListView listViewRedio;

    @Bind(R.id.img_base_left)
    ImageView  imgLeft;
    private List<MusicInfo> musicInfo= new ArrayList<>();
    /**
     * Index of the last tapped entry; startRingdroidEditor reads it, including when it runs again
     * from onActivityResult.
     */
    private int position;

    @Override
    protected int getContentView() {
        return R.layout.activity_select_music;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intiData();
    }

    private void intiData() {
        // Fills musicInfo in place before the adapter is built on the same list.
        SqlUtil.search(this,musicInfo);
        imgLeft.setImageResource(R.drawable.ic_likemusic_back);
        selectAudioAdapter = new SelectAudioAdapter(this,musicInfo);
        listViewRedio.setAdapter(selectAudioAdapter);
        listViewRedio.setOnItemClickListener(this);
        tvTitle.setText(R.string.select_audio);
    }

    @OnClick({R.id.lay_base_left})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        startRingdroidEditor();
    }
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Request 2 with result 1 reopens the editor for the entry chosen before.
        if (requestCode == 2 && resultCode == 1) {
            startRingdroidEditor();
        }
        // Request 5 is the editor started below; any result other than RESULT_OK closes this
        // screen as well.
        if (requestCode ==5 && resultCode != RESULT_OK){//选择音频返回页面
            finish();
        }
    }

    private void startRingdroidEditor() {
        Intent intent;

        // Needs position to be a valid index into musicInfo, set by an earlier item tap.
        String url = musicInfo.get(position).getUrl();
        try {
            intent = new Intent(Intent.ACTION_EDIT, Uri.parse(url));
            intent.putExtra("was_get_content_intent", true);
            // Targets SelectAudioActivity in this package by name, so only that activity handles
            // the edit intent.
            intent.setClassName(CSmartApplication.getInstance().getPackageName(), "com.quavidex.btxinsmart.activity.SelectAudioActivity");
            startActivityForResult(intent, 5);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }


}
