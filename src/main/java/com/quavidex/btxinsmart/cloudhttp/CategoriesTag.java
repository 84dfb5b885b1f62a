package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.quavidex.btxinsmart.bean.CloudCategoriesTagEntity;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The tags of one catalogue category. Answers 20040 with Bundle "list" (ArrayList of
 * CloudCategoriesTagEntity) or 20041. One instance serves the app; each getInstance call gives it
 * the caller's Handler.
 */
public class CategoriesTag {

    public static final int MSG_CATEGORY_TAG_SUCC = 20040;
    public static final int MSG_CATEGORY_TAG_FAIL = 20041;

    private static CategoriesTag sInstance;
    private Handler mHandler;

    private CategoriesTag() {
    }

    public static synchronized CategoriesTag getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            sInstance = new CategoriesTag();
        }
        sInstance.mHandler = handler;
        return sInstance;
    }

    public void getCategorieTagById(int categoryId) throws JSONException {
        CloudRequest.get("/cloud/tags", CloudRequest.pageAnswer(mHandler, MSG_CATEGORY_TAG_SUCC,
                MSG_CATEGORY_TAG_FAIL, "tags", new TypeToken<ArrayList<CloudCategoriesTagEntity>>() { }.getType(),
                "list"), "category_id", categoryId);
    }
}
