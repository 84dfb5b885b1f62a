/*
 * Saves and loads app settings and lists through Android SharedPreferences, spread over several
 * preference files: a string in "hz", a ten-band array of doubles packed into one JSON object in
 * "eqss", a running counter in "num", typed single values in "btsmartaudio", and device lists plus
 * one recent track in SHARE_PREFERENCE_BTSMART, with the music list in its own file. Writers
 * finish with commit(), so the data is written before they return. Lists are stored as a JSON
 * array of each item's getObjJSONData() and rebuilt with the item class's parseData. An absent or
 * empty string gives an empty list.
 */
package com.quavidex.btxinsmart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;
import com.quavidex.btxinsmart.btaudio.bean.MusicInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePreferecnceUtil {

    /**
     * Names of the two preference files. Device lists and the recent track share the first, and
     * the music list alone uses the second.
     */
    private static final String SHARE_PREFERENCE_BTSMART = "SHARE_PREFERENCE_BT_BTSMART";
    private static final String SHARE_PREFERENCE_BTSMART_MUSIC = "SHARE_PREFERENCE_BT_MUSIC";
    /**
     * Keys inside those files. Each holds one JSON string, and an empty string means nothing is
     * saved.
     */
    private static final String MAC_ADDRESS_JSON = "mac_address_json";
    private static final String CHOICE_MAC_ADDRESS_JSON = "choice_mac_address_json";
    private static final String MUSIC_JSON = "music_json";
    private static final String RECENT_MUSIC_JSON = "recent_music_json";



/**
 * Stores the string as it is under "sp_hz" in the "hz" file. getSpHz returns "" until this has
 * run.
 */
public static void setSpHz(Context context, String  Hz) {
    SharedPreferences sp = context.getSharedPreferences("hz", Context.MODE_PRIVATE);
    sp.edit().putString("sp_hz", Hz).commit();
}

public static String getSpHz(Context context) {
    SharedPreferences sp = context.getSharedPreferences("hz", Context.MODE_PRIVATE);
    return sp.getString("sp_hz", "");
}

    /**
     * Writes each band under its index followed by "sp_eq_edit", so {0.3, 0.7} becomes keys
     * "0sp_eq_edit" and "1sp_eq_edit" in one JSON object saved as a single string. An array of any
     * length is saved, but getSpEq reads back exactly ten bands.
     */
    public static void setSpEq( double[]eqEdit) {
        Log.e("cxj"," setSpEq");
        SharedPreferences sp = CSmartApplication.getInstance().getApplicationContext().getSharedPreferences("eqss", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < eqEdit.length; i++) {
            // org.json rejects NaN and infinite doubles with JSONException. That band is then left
            // out of the object and the loop moves on.
            try {
                jsonObject.put(i + "sp_eq_edit", eqEdit[i]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e("cxj"," (float) eqEdit[i]=="+(float) eqEdit[i]);
        }

        edit.putString("sp_eq_edit", jsonObject.toString());
        edit.commit();

    }

    /**
     * Decodes what setSpEq saved into a new ten-element array.
     */
    public static double[] getSpEq() {
        double[] doubles = new double[10];
        SharedPreferences sp = CSmartApplication.getInstance().getApplicationContext().getSharedPreferences("eqss", Context.MODE_PRIVATE);
        String json = sp.getString("sp_eq_edit","");
        if (!TextUtils.isEmpty (json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getDouble throws on the first missing index, which ends the loop. If only five
                // bands were saved, doubles[0..4] hold them and doubles[5..9] stay 0.0. Keys past
                // index nine are ignored.
                for (int i = 0;i<doubles.length;i++){
                    doubles[i] = jsonObject.getDouble(i + "sp_eq_edit");
                    Log.e("cxj","doubles=="+doubles[i]);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // nothing saved yet: every band defaults to 0.5
            for (int i = 0;i<doubles.length;i++){
                doubles[i] = 0.5;
                Log.e("cxj","null=="+doubles[i]);
            }
        }

       return doubles;
    }
/**
 * Increments a persisted counter and returns the new value. With nothing stored, the default 1
 * becomes 2, and the next call gives 3. Past Integer.MAX_VALUE the increment wraps to
 * Integer.MIN_VALUE.
 */
public static int SpNum(Context context) {
    int id = 1;
    SharedPreferences sp = context.getSharedPreferences("num", Context.MODE_PRIVATE);
    id = sp.getInt("id", 1);
    id++;
    sp.edit().putInt("id", id).commit();
    return id;
}

    /**
     * Picks the typed editor method from the value's runtime class. Every other type, including
     * Double, falls to the String branch, where a value that is not a String throws
     * ClassCastException.
     */
    public static void put(String key, Object object) {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, (String) object);
        }



        editor.commit();
    }

    /**
     * The default's class selects the getter and also serves as its fallback, and the caller casts
     * the returned Object. A default of any other type, or null, is returned without reading the
     * file. A key stored with a different type than the default makes the platform getter throw
     * ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = CSmartApplication.getInstance().getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return defaultObject;
    }

    /**
     * Replaces the whole stored device list. setConnectHistoryEntity runs on each of the caller's
     * entities before its JSON is taken, which saveChoiceDeviceJsonData does not do. A null list
     * stores "", which is read back as an empty list.
     */
    public static void setMacAddressJsonData(Context context, ArrayList<DeviceEntity> lists) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String tmpSaveData = "";
        if (lists != null) {
            JSONArray jsonArray = new JSONArray();
            for (DeviceEntity itemInfo : lists) {
                itemInfo.setConnectHistoryEntity();
                jsonArray.put(itemInfo.getObjJSONData());
            }
            tmpSaveData = jsonArray.toString();
        }
        editor.putString(MAC_ADDRESS_JSON, tmpSaveData);
        editor.commit();
    }

    /**
     * Rebuilds the list saved by setMacAddressJsonData. On a JSONException, the entries added
     * before the failure are returned.
     */
    public static ArrayList<DeviceEntity> getMacAddressJsonData(Context context) {
        ArrayList<DeviceEntity> lists = new ArrayList<DeviceEntity>();
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART,
                Context.MODE_PRIVATE);
        String data = sp.getString(MAC_ADDRESS_JSON, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(index);
                    lists.add(DeviceEntity.parseData(jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**
     * Reads the choice list saved by saveChoiceDeviceJsonData, with the same empty and failure
     * cases as getMacAddressJsonData.
     */
    public static ArrayList<DeviceEntity> getChoiceDeviceJsonData(Context context) {
        ArrayList<DeviceEntity> lists = new ArrayList<DeviceEntity>();
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART,
                Context.MODE_PRIVATE);
        String data = sp.getString(CHOICE_MAC_ADDRESS_JSON, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(index);
                    lists.add(DeviceEntity.parseData(jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    public static void saveChoiceDeviceJsonData(Context context, ArrayList<DeviceEntity> lists) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String tmpSaveData = "";
        if (lists != null) {
            JSONArray jsonArray = new JSONArray();
            for (DeviceEntity itemInfo : lists) {
                jsonArray.put(itemInfo.getObjJSONData());
            }
            tmpSaveData = jsonArray.toString();
        }
        editor.putString(CHOICE_MAC_ADDRESS_JSON, tmpSaveData);
        editor.commit();
    }

    /**
     * Replaces the stored music list in the music preference file. A null list stores "", which
     * getMusicJsonData reads as empty.
     */
    public static void setMusicJsonData(Context context, ArrayList<MusicInfo> lists) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART_MUSIC,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String tmpSaveData = "";
        if (lists != null) {
            JSONArray jsonArray = new JSONArray();
            for (MusicInfo itemInfo : lists) {
                jsonArray.put(itemInfo.getObjJSONData());
            }
            tmpSaveData = jsonArray.toString();
        }
        editor.putString(MUSIC_JSON, tmpSaveData);
        editor.commit();
    }

    public static ArrayList<MusicInfo> getMusicJsonData(Context context) {
        ArrayList<MusicInfo> lists = new ArrayList<MusicInfo>();
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART_MUSIC,
                Context.MODE_PRIVATE);
        String data = sp.getString(MUSIC_JSON, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(index);
                    lists.add(MusicInfo.parseData(jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**
     * Keeps a single track in the device file using getObjJSONRecentData, the format
     * getRecentMusic decodes. Passing null clears it to "".
     */
    public static void setRecentMusic(MusicInfo itemInfo) {
        SharedPreferences sp = CSmartApplication.getInstance().getApplicationContext().getSharedPreferences(SharePreferecnceUtil.SHARE_PREFERENCE_BTSMART,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String tmpSaveData = "";
        if (itemInfo != null) {
            tmpSaveData = itemInfo.getObjJSONRecentData().toString();
        }
        editor.putString(RECENT_MUSIC_JSON, tmpSaveData);
        editor.commit();
    }

    /**
     * Returns null when no track is stored or the JSON can't be parsed. Otherwise it returns the
     * result of MusicInfo.RecentparseData.
     */
    public static MusicInfo getRecentMusic() {
        ArrayList<MusicInfo> lists = new ArrayList<MusicInfo>();
        SharedPreferences sp = CSmartApplication.getInstance().getApplicationContext().getSharedPreferences(SharePreferecnceUtil.SHARE_PREFERENCE_BTSMART,
                Context.MODE_PRIVATE);
        String data = sp.getString(RECENT_MUSIC_JSON, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                return MusicInfo.RecentparseData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
