/*
 * Runs the cloud tab: a grid of playable items fetched page by page from the Aliyun MTop service,
 * plus fixed category buttons. onCreateView requests the category list, and each category response
 * reaches the shared mHandler. The matching entries are stored in mConCategory, and a category
 * click starts a tag request that ends by opening XmlyCategoryAlbumActivity. getMusicList pages
 * through the channel list with the `from` cursor and fills mGviewAdpter. Its outcome is broadcast
 * to the fragment's own CSmartReceiver, which switches between grid and error text. One
 * ProgressDialog is shared by all requests, with a 15-second timeout message as a backstop.
 */
package com.quavidex.btxinsmart.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.mtop.AKMTopBusiness;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.KMusicActivity;
import com.quavidex.btxinsmart.activity.TaobaoAuthActivity;
import com.quavidex.btxinsmart.activity.XmlyCategoryAlbumActivity;
import com.quavidex.btxinsmart.adapter.GridViewAdapter;
import com.quavidex.btxinsmart.aliyun.MtopOpenalinkPalChanneldetaillistGetRequest;
import com.quavidex.btxinsmart.aliyun.MtopPalQuickPlay;
import com.quavidex.btxinsmart.bean.AliData;
import com.quavidex.btxinsmart.bean.CloudCategoriesEntity;
import com.quavidex.btxinsmart.bean.CloudCategoriesTagEntity;
import com.quavidex.btxinsmart.cloudhttp.Categories;
import com.quavidex.btxinsmart.cloudhttp.CategoriesTag;
import com.quavidex.btxinsmart.listener.DismissListener;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.widget.GridScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements DismissListener so that onDismissListener can restore the host window's look; the
 * receiver is registered per created view and unregistered in onDestroyView.
 */
public class CloudFragment extends Fragment implements DismissListener {

    private static final String TAG = CloudFragment.class.getSimpleName();
    /**
     * Delay in milliseconds (15 s) before MSG_CLOSE_DIALOG force-closes a loading dialog that no
     * response has dismissed.
     */
    private static final int TIME_DELAY = 15000;

    /**
     * Indexes into both mConTag and mConCategory, so their order must match the order of strings
     * built in initVariable; CATEGORY_FIX_NUM is the length of both arrays.
     */
    private static final int CATEGORY_AUDIOBOOK = 0;
    private static final int CATEGORY_MUSIC = 1;
    private static final int CATEGORY_ENTERTAINMENT = 2;
    private static final int CATEGORY_CROSSTALK = 3;
    private static final int CATEGORY_CHILDREN = 4;
    private static final int CATEGORY_FIX_NUM = 5;

    /**
     * Shares the switch in mHandler with the Categories and CategoriesTag codes, so it must differ
     * from all of them.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private TextView tvKMusic, tvMusic, tvEntertainment, tvCrosstalk, tvChildren, tvError;
    private GridScrollView gvCategory;
    private GridViewAdapter mGviewAdpter;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private int mCategoryId;
    /**
     * Slot j holds the fetched category whose title equals mConTag[j]; a slot stays null until
     * parseData finds a match, and click handlers check for null before using it.
     */
    private CloudCategoriesEntity[] mConCategory = new CloudCategoriesEntity[CATEGORY_FIX_NUM];
    private String[] mConTag;
    private String mTagName;
    private CSmartReceiver mReceiver;
    /**
     * Names of the tags of the last clicked category, handed to XmlyCategoryAlbumActivity as the
     * "list" extra.
     */
    private ArrayList<String> mTagList = new ArrayList<String>();
    /**
     * Appended to on each category success and not cleared here, so parseData rescans everything
     * received so far.
     */
    private List<CloudCategoriesEntity> mCategoryALLList = new ArrayList<>();
    private List<CloudCategoriesEntity> mDynaCategoryList = new ArrayList<>();
    private List<CloudCategoriesTagEntity> mCategoryTagList = new ArrayList<>();

    /**
     * Filled by getMusicList and reused by every quick-play request from the grid, so a grid click
     * before any successful getMusicList sends an empty UUID.
     */
    private String mBluetoothUUID = "";

    /**
     * Created without a Looper, so it binds to the thread that builds the fragment; every
     * response, delayed runnable and timeout runs there one at a time.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving before onAttach has set the context are dropped, since the
            // branches below need it for dialogs and intents.
            if (mContext == null) {
                return;
            }
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // category request failed
                case Categories.MSG_CATEGORY_FAIL:
                    log("MSG_GET_CATEGORY_FAIL");
                    dismissDialog();
                    showNetworkErrorToast();
                    break;
                // category request succeeded
                case Categories.MSG_CATEGORY_SUCC:

                    log("MSG_GET_CATEGORY_SUCC");
                    // The list is read one second later inside the runnable; bundle is captured
                    // from this message, so the delay does not lose it.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<CloudCategoriesEntity> categoryList = (ArrayList<CloudCategoriesEntity>) bundle.getSerializable("list");
                            mCategoryALLList.addAll(categoryList);
                            log("mCategoryALLList sizeof:" + mCategoryALLList.size());
                            parseData();
                            dismissDialog();
                        }
                    }, 1000);
                    break;
                // category tag request failed
                case CategoriesTag.MSG_CATEGORY_TAG_FAIL:
                    log("MSG_GET_CATEGORY_TAG_FAIL");
                    dismissDialog();
                    showNetworkErrorToast();
                    break;
                // category tag request succeeded
                case CategoriesTag.MSG_CATEGORY_TAG_SUCC:
                    log("MSG_GET_CATEGORY_TAG_SUCC");
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            mCategoryTagList.clear();
                            // The old list is cleared and then replaced by the freshly
                            // deserialized one, so only the tags of the latest request are kept.
                            mCategoryTagList = (ArrayList<CloudCategoriesTagEntity>) bundle.getSerializable("list");
                            log("mCategoryALLList sizeof:" + mCategoryTagList.size());
                            getTagData();
                            // mCategoryId and mTagName were set by the click that started this
                            // request. That click ran to completion on this same thread before
                            // this delayed runnable could run, so they belong to this response.
                            goToStartCategoryAlbumActivity();
                        }
                    }, 1000);
                    break;
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    dismissDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Splits the fetched categories: a title equal to one of the five mConTag strings fills that
     * fixed slot, and all others go to mDynaCategoryList. If two categories share a fixed title,
     * the later one overwrites the slot. Requires initVariable to have filled mConTag first.
     */
    private void parseData() {
        mDynaCategoryList.clear();
        boolean isAdd = false;
        for (int i = 0; i < mCategoryALLList.size(); i++) {
            for (int j = 0; j < CATEGORY_FIX_NUM; j++) {
                // The inner loop does not break, so one category could fill several slots only if
                // mConTag held duplicate strings.
                if (mConTag[j].equals(mCategoryALLList.get(i).getTitle())) {
                    mConCategory[j] = mCategoryALLList.get(i);
                    isAdd = true;
                }
            }
            // isAdd is reset after each category so the next one starts unmatched.
            if (!isAdd) {
                mDynaCategoryList.add(mCategoryALLList.get(i));
            }
            isAdd = false;
        }

        log("mDynaCategoryList sizeof:" + mDynaCategoryList.size());
    }

    /**
     * Projects mCategoryTagList to its names in the same order; an empty tag list yields an empty
     * mTagList, and the activity is still started.
     */
    private void getTagData() {
        mTagList.clear();
        for (int i = 0; i < mCategoryTagList.size(); i++) {
            mTagList.add(mCategoryTagList.get(i).getName());
        }

        log("mTagList sizeof:" + mTagList.size());
    }


    private void goToStartCategoryAlbumActivity() {
        log("goToStartCategoryAlbumActivity");
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, XmlyCategoryAlbumActivity.class);
        mIntent.putExtra("id", mCategoryId);
        mIntent.putExtra("name", mTagName);
        mIntent.putStringArrayListExtra("list", mTagList);
        // The activity is only launched while the fragment is attached, because a delayed tag
        // response can arrive after the user has left.
        if (isAdded()) {
            startActivity(mIntent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        // initVariable must run before loadData, because a category response ends in parseData,
        // which reads mConTag.
        initVariable();
        initUI(view);
        loadData();
        // The initial grid or error visibility comes from the application's device flag; later
        // changes arrive through ACTION_UPDATE_DEVICE.
        boolean hasDevice = CSmartApplication.getInstance().getHasDevice();
        if (hasDevice) {
            gvCategory.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.GONE);
        } else {
            gvCategory.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.toast_no_device);
        }

        mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_DEVICE);
        filter.addAction(Constants.ACTION_ALIDATA_ERROR);
        filter.addAction(Constants.ACTION_ALIDATA_SUC);
        filter.addAction(Constants.ACTION_UPDATE_APP);
        // Registered on the activity, not the fragment, and paired with the unregister in
        // onDestroyView.
        getActivity().registerReceiver(mReceiver, filter);
        ((MainFragment)this.getParentFragment()).getAliMusic();
        return view;
    }

    /**
     * Does nothing without a device or a UUID. In that case a dialog opened by the caller stays
     * until the 15-second timeout. On success the grid shows the next page of up to six items.
     */
    public void getMusicList() {
        boolean hasDevice = CSmartApplication.getInstance().getHasDevice();
        if (hasDevice) {
            MtopOpenalinkPalChanneldetaillistGetRequest mtopRequest = new MtopOpenalinkPalChanneldetaillistGetRequest();
            mBluetoothUUID = ALinkManager.getInstance().getUUID();
            log("mBluetoothUUID: " + mBluetoothUUID);
            if (TextUtils.isEmpty(mBluetoothUUID)) {
                return;
            } else {
                mtopRequest.setUuid(mBluetoothUUID);
                // Cursor rules: with items shown and no end marker, the next page starts after the
                // last shown item's id. For example, if the last item's id is "42", from becomes
                // "42". After an empty page set from to "-1", it becomes "0" and the listing
                // restarts from the beginning.
                if (mGviewAdpter.getCount() > 0 && !from.equals("-1")) {
                    AliData aliData = (AliData) mGviewAdpter.getItem(mGviewAdpter.getCount() - 1);
                    if (aliData != null) {
                        from = aliData.getItemId();
                    }
                } else if (from.equals("-1")) {
                    from = "0";
                }
                mtopRequest.setFrom(from);
                // Page size and collection id are sent as strings; collection "0" is requested on
                // every call.
                mtopRequest.setSize("6");
                mtopRequest.setCollectionId("0");
                AKMTopBusiness mTopBusiness = new AKMTopBusiness(new AKMTopBusiness.IListener() {
                    @Override
                    public void onSuccess(IMTopRequest request, MTopResponse response) {
                        log("response: " + response.data.data.toString());
                        // The dialog closes a second after the response while the grid is filled
                        // right away.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        }, 1000);
                        //解析
                        ParseMusicList(response.data.data.toString());

                        //发送广播
                        Intent sucIntent = new Intent(Constants.ACTION_ALIDATA_SUC);
                        // This broadcast is also received by this fragment's CSmartReceiver, which
                        // makes the grid visible.
                        getActivity().sendBroadcast(sucIntent);

                    }

                    @Override
                    public void onFailed(IMTopRequest request, MTopResponse response) {
                        log("Mtop Fail, response = " + response.data.toString());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        }, 1000);
                        Intent errorIntent = new Intent(Constants.ACTION_ALIDATA_ERROR);
                        errorIntent.putExtra(Constants.INTENT_ERROR, response.data.description);
                        // The error description travels in the INTENT_ERROR extra, and the
                        // receiver shows it in tvError in place of the grid.
                        getActivity().sendBroadcast(errorIntent);

                    }

                    @Override
                    public boolean needUISafety() {
                        return true;
                    }
                });
                mTopBusiness.request(mtopRequest, null);
            }
        }
    }

    /**
     * Paging cursor: "0" means start from the beginning, an item id means continue after it, and
     * "-1" marks that the last request returned no items.
     */
    String from = "0";

    /**
     * Reads the "datas" array with fastjson. If the key is absent, nothing changes. An empty array
     * only sets the end marker and keeps the current page on screen.
     */
    private void ParseMusicList(String s) {
        JSONArray dataObjects = JSON.parseObject(s).getJSONArray("datas");
        if (dataObjects != null) {
            if (dataObjects.size() == 0) {
                from = "-1";
            } else {
                // The adapter is cleared before adding, so the grid shows one page at a time and
                // does not accumulate pages.
                mGviewAdpter.clear();
                for (int i = 0; i < dataObjects.size(); i++) {
                    JSONObject jsonObject = dataObjects.getJSONObject(i);
                    // Null elements in the array are skipped, so a page can show fewer items than
                    // it returned.
                    if (jsonObject != null) {
                        AliData aliData = new AliData();
                        aliData.setTitle(jsonObject.getString("name"));
                        aliData.setImageUrl(jsonObject.getString("logo"));
                        aliData.setSongUrl(jsonObject.getString("playUrl"));
                        aliData.setItemId(jsonObject.getString("id"));
                        aliData.setOutId(jsonObject.getString("outId"));
                        aliData.setCollectionId(jsonObject.getString("collectionId"));
                        mGviewAdpter.addItem(aliData);
                    }
                }
                mGviewAdpter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The result arrives asynchronously through mHandler as MSG_CATEGORY_SUCC or
     * MSG_CATEGORY_FAIL; only a JSONException thrown while building the request is caught here.
     */
    private void loadData() {
        try {
            Categories.getInstance(mContext, mHandler).getCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The five strings are the category titles matched exactly by parseData, in CATEGORY_* index
     * order.
     */
    private void initVariable() {
        mConTag = new String[]{getResources().getString(R.string.cloud_category_audiobook),
                getResources().getString(R.string.cloud_category_music),
                getResources().getString(R.string.cloud_category_entertainment),
                getResources().getString(R.string.cloud_category_crosstalk),
                getResources().getString(R.string.cloud_category_children),};
    }

    private void initUI(View view) {
        tvError = (TextView) view.findViewById(R.id.tv_error);
        tvKMusic = (TextView) view.findViewById(R.id.tv_category_audiobook);
        tvMusic = (TextView) view.findViewById(R.id.tv_category_music);
        tvEntertainment = (TextView) view.findViewById(R.id.tv_category_entertainment);
        tvCrosstalk = (TextView) view.findViewById(R.id.tv_category_crosstalk);
        tvChildren = (TextView) view.findViewById(R.id.tv_category_children);
        gvCategory = (GridScrollView) view.findViewById(R.id.gview_category);
        // The adapter must exist before any getMusicList call, since that method reads its count
        // and last item.
        mGviewAdpter = new GridViewAdapter(mContext);
        gvCategory.setAdapter(mGviewAdpter);
        TextView tvOther = (TextView) view.findViewById(R.id.tv_other);
        tvOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasDevice = CSmartApplication.getInstance().getHasDevice();
                // Without a device the tap is ignored, so no dialog is shown.
                if (hasDevice) {
                    showDialog();
                    getMusicList();
                }
            }
        });
        setClickListener();
    }

    private void setClickListener() {
        tvKMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), KMusicActivity.class));
            }
        });

        tvMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null slot means no fetched category matched this title, so the tap does
                // nothing.
                if (mConCategory[CATEGORY_MUSIC] != null) {
                    showDialog();
                    try {
                        CategoriesTag.getInstance(mContext, mHandler).
                                getCategorieTagById(mConCategory[CATEGORY_MUSIC].getId());
                        // Name and id are saved for the tag response, which passes them to
                        // XmlyCategoryAlbumActivity.
                        mTagName = mConCategory[CATEGORY_MUSIC].getTitle();
                        mCategoryId = mConCategory[CATEGORY_MUSIC].getId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                        showNetworkErrorToast();
                    }
                }
            }
        });

        tvEntertainment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mConCategory[CATEGORY_ENTERTAINMENT] != null) {
                    showDialog();
                    try {
                        CategoriesTag.getInstance(mContext, mHandler).
                                getCategorieTagById(mConCategory[CATEGORY_ENTERTAINMENT].getId());
                        mTagName = mConCategory[CATEGORY_ENTERTAINMENT].getTitle();
                        mCategoryId = mConCategory[CATEGORY_ENTERTAINMENT].getId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                        showNetworkErrorToast();
                    }
                }
            }
        });


        tvCrosstalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TaobaoAuthActivity.class));
            }
        });

        tvChildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mConCategory[CATEGORY_CHILDREN] != null) {
                    showDialog();
                    try {
                        CategoriesTag.getInstance(mContext, mHandler).
                                getCategorieTagById(mConCategory[CATEGORY_CHILDREN].getId());
                        mTagName = mConCategory[CATEGORY_CHILDREN].getTitle();
                        mCategoryId = mConCategory[CATEGORY_CHILDREN].getId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                        showNetworkErrorToast();
                    }
                }
            }
        });

        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes after two seconds whatever the quick-play outcome, because its
                // callbacks do not dismiss it.
                showDialog();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                }, 2000);

                AliData aliData = (AliData) mGviewAdpter.getItem(position);
                if (aliData != null) {
                    MtopPalQuickPlay aliRequest = new MtopPalQuickPlay();
                    // Uses the UUID saved by the last getMusicList, plus the item and collection
                    // ids parsed from the page.
                    aliRequest.setUuid(mBluetoothUUID);
                    aliRequest.setItemId(aliData.getItemId());
                    aliRequest.setCollectionId(aliData.getCollectionId());
                    AKMTopBusiness business = new AKMTopBusiness();
                    business.setListener(new AKMTopBusiness.IListener() {
                        @Override
                        public void onSuccess(IMTopRequest imTopRequest, MTopResponse mTopResponse) {
                            log("播放歌曲指令发送成功" + mTopResponse.getData().toString());

                        }

                        @Override
                        public void onFailed(IMTopRequest imTopRequest, MTopResponse mTopResponse) {
                            log("播放歌曲指令发送失败" + mTopResponse.getData().toString());
                            Toast.makeText(getActivity(), R.string.play_failed, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public boolean needUISafety() {
                            return true;
                        }
                    });
                    business.request(aliRequest, null);
                }
            }
        });
    }

    private void showDialog() {
        // Only one dialog exists at a time; a call while one is showing neither opens another nor
        // restarts the timeout.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "",
                    mContext.getResources().getString(R.string.cloud_data_loading), true);
            // Timeout fallback for requests that never report back; an earlier dialog's is dropped.
            mHandler.removeMessages(MSG_CLOSE_DIALOG);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the reference lets the next showDialog create a fresh dialog and re-arm the
            // timeout.
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
    }


    private void log(String str) {
        // Every message is logged at error level under the class name.
        Log.e(TAG, str);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the registration in onCreateView, so each created view registers and unregisters
        // exactly once.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onDismissListener() {
        // Sets the host window's alpha back to fully opaque and adds the dim-behind flag on the
        // window.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Switches between the grid and the error text, and loads the first page when a speaker comes
     * while the grid is still empty. ACTION_UPDATE_APP is registered but has no branch here, so it
     * is ignored.
     */
    private class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_ALIDATA_ERROR)) {
                String msg = intent.getStringExtra(Constants.INTENT_ERROR);
                gvCategory.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                tvError.setText(msg);
            } else if (action.equals(Constants.ACTION_ALIDATA_SUC)) {
                gvCategory.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
            } else if (action.equals(Constants.ACTION_UPDATE_DEVICE)) {
                boolean hasDevice = CSmartApplication.getInstance().getHasDevice();
                if (hasDevice) {
                    gvCategory.setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.GONE);
                    // A page is fetched automatically only when the grid is still empty; an
                    // existing page is kept as it is.
                    if (mGviewAdpter.getCount() == 0) {
                        getMusicList();
                    }
                } else {
                    gvCategory.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText(R.string.toast_no_device);
                }
            }
        }
    }
}
