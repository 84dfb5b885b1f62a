/*
 * Lets the user edit a song name pre-filled from the "Song" extra. An editor action snapshots the
 * text and opens OpenRedioDialogActivity with request code 4. When that returns result code 3, its
 * whichType is kept and the name and type go back to the caller with result code 5. The back tap
 * and the back key return the same result without waiting for the dialog.
 */
package com.quavidex.btxinsmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class EnterMusicNameActivity extends BaseActivity {

    @Bind(R.id.img_base_left)
    ImageView imgLeft;
    @Bind(R.id.tv_base_title)
    TextView tvTitle;
    @Bind(R.id.enter_name)
    EditText etName;

    /**
     * Trimmed text, updated after every change. The watcher is attached before onCreate calls
     * setText, so the pre-filled text also passes through it.
     */
    private String reName;
    /**
     * Set only on an editor action; without one, rename returns null as the name.
     */
    private String mName;
    /**
     * Stays -1 until the dialog returns result code 3.
     */
    private int whichType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intiView();
        etName.setText(getIntent().getStringExtra("Song"));
        // Places the cursor after the last character of the pre-filled text.
        etName.setSelection(etName.getText().toString().length());
    }

    private void intiView() {
        imgLeft.setImageResource(R.drawable.ic_likemusic_back);
        tvTitle.setText(getString(R.string.enter_music_name));
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                reName = s.toString().trim();
                Log.e("rename", reName);
            }
        });
        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mName = reName;
                Intent intent = new Intent(EnterMusicNameActivity.this, OpenRedioDialogActivity.class);
                // The request code 4 used here is the one onActivityResult checks for.
                intent.putExtra(Constants.ISSAVE, 0);
                startActivityForResult(intent, 4);
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        showKeyboard();
    }

    private void showKeyboard() {
        // Asks for the soft keyboard on etName 200 ms after intiView runs.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etName
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etName, 0);
            }
        }, 200);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_enter_music_name;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected boolean showSlidingMenu() {
        return false;
    }

    @OnClick(R.id.lay_base_left)
    @Override
    public void onClick(View v) {
        // Base onClick has no case for lay_base_left, so only rename and finish take effect.
        super.onClick(v);
        rename();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before super handles the back key and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            rename();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void rename() {
        Intent intent = new Intent();
        intent.putExtra(Constants.RENAME, mName);
        intent.putExtra("whichType", whichType);
        // The caller must check for result code 5, not RESULT_OK, to read the RENAME and
        // "whichType" extras.
        setResult(5, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 from request 4 is handled. whichType defaults to 0 if the extra is
        // missing, and the screen then closes straight away with the result set.
        if (requestCode == 4 && resultCode == 3) {
            whichType = data.getIntExtra("whichType", 0);
            rename();
            finish();
        }
    }
}
