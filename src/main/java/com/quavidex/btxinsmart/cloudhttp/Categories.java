/*
 * Fetches the category list with a GET to /cloud/categories, parses the JSON with Gson into
 * CloudCategoryResult and posts either the list or a bare failure to a Handler. The Handler used
 * is the one set by the latest getInstance when getCategories runs, and swapping it later does not
 * redirect a request already sent.
 */
package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.quavidex.btxinsmart.bean.CloudCategoriesEntity;
import com.quavidex.btxinsmart.bean.CloudCategoryResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The cloud catalogue's categories. Answers 20000 with Bundle "list" (ArrayList of
 * CloudCategoriesEntity) or 20001. One instance serves the app; each getInstance call gives it the
 * caller's Handler, which receives the answers of the requests made after it.
 */
public class Categories {

    public static final int MSG_CATEGORY_SUCC = 20000;
    public static final int MSG_CATEGORY_FAIL = 20001;

    private static Categories sInstance;
    private Handler mHandler;

    private Categories() {
    }

    public static synchronized Categories getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            sInstance = new Categories();
        }
        sInstance.mHandler = handler;
        return sInstance;
    }

    public void getCategories() throws JSONException {
        // Copied now so this request answers to the Handler set before it, even if getInstance is
        // called again before the answer comes.
        final Handler handler = mHandler;
        CloudRequest.get("/cloud/categories", new CloudRequest.Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                CloudCategoryResult result =
                        CloudRequest.GSON.fromJson(json.toString(), CloudCategoryResult.class);
                // A non-zero ret and a missing list both post the bare failure; a body Gson can't
                // parse reaches onFailure through CloudRequest.
                if (result.getRet() != 0 || result.getCategories() == null) {
                    onFailure();
                    return;
                }
                Bundle data = new Bundle();
                data.putSerializable("list", new ArrayList<CloudCategoriesEntity>(result.getCategories()));
                CloudRequest.reply(handler, MSG_CATEGORY_SUCC, data);
            }

            @Override
            public void onFailure() {
                CloudRequest.reply(handler, MSG_CATEGORY_FAIL, null);
            }
        });
    }
}
