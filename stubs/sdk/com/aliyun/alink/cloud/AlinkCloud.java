// Stand-in for the Alink IoT cloud (a server that commands other machines): a plain in-process
// stand-in that answers the MTOP APIs and long-link methods the app calls, from their parameters
// and its own state, and sends a quick play to the device's session through the device agent
// (alink_jni). Its channel list is the resource alink_channels.json (stubs/data).
package com.aliyun.alink.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * State: the devices bound to each user, the push channels bound to each user (by MTOP
 * user.channel.bind and by the long link's user.channel.bind alike), the item last played on each
 * device, and the IoT tokens handed out. Business code "1000" is success; other codes come with a
 * description. Tests read the state through the static accessors at the end.
 */
public final class AlinkCloud {

    public static final String CODE_OK = "1000";
    /** A parameter is missing or wrong. */
    public static final String CODE_BAD_PARAM = "4000";
    /** The device is bound to another user, or not to this one. */
    public static final String CODE_NOT_OWNER = "4003";
    /** No such channel item. */
    public static final String CODE_NOT_FOUND = "4004";
    /** Long link: the token is missing or unknown. */
    public static final int LINK_TOKEN_INVALID = 3083;
    public static final int LINK_OK = 1000;
    public static final int LINK_BAD_PARAM = 4000;
    public static final int LINK_NO_METHOD = 4040;

    private static final String CHANNEL_RESOURCE = "/alink_channels.json";

    private static final AlinkCloud INSTANCE = new AlinkCloud();

    static {
        System.loadLibrary("alink_jni");
    }

    /** userId -> (uuid -> device) */
    private final Map<String, LinkedHashMap<String, JSONObject>> devices = new HashMap<String, LinkedHashMap<String, JSONObject>>();
    /** uuid -> userId */
    private final Map<String, String> deviceOwner = new HashMap<String, String>();
    /** userId -> (channel device id -> channel type) */
    private final Map<String, LinkedHashMap<String, String>> channels = new HashMap<String, LinkedHashMap<String, String>>();
    /** device uuid -> item played */
    private final Map<String, JSONObject> played = new HashMap<String, JSONObject>();
    /** IoT token -> userId */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final AtomicLong linkIds = new AtomicLong();
    /** MTOP API -> how many times it was asked */
    private final Map<String, Integer> calls = new HashMap<String, Integer>();
    private JSONArray catalog;

    private AlinkCloud() {
    }

    public static AlinkCloud getInstance() {
        return INSTANCE;
    }

    /** A business answer; needsSession marks a call that needs a signed-in user and had none. */
    public static final class Reply {
        public final String code;
        public final String msg;
        public final String description;
        public final Object data;
        final boolean needsSession;

        private Reply(String code, String msg, String description, Object data, boolean needsSession) {
            this.code = code;
            this.msg = msg;
            this.description = description;
            this.data = data;
            this.needsSession = needsSession;
        }

        static Reply ok(Object data) {
            return new Reply(CODE_OK, "success", "success", data, false);
        }

        static Reply fail(String code, String description) {
            return new Reply(code, "failed", description, null, false);
        }

        static Reply noSession() {
            return new Reply(null, null, null, null, true);
        }
    }

    // ---------------------------------------------------------------- IoT token

    /**
     * Hands out an IoT token for a signed-in user (a non-empty session and user id), or null.
     */
    public synchronized String issueToken(String sessionId, String userId) {
        if (isEmpty(sessionId) || isEmpty(userId)) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    // ---------------------------------------------------------------- MTOP APIs

    /** One MTOP API that needs a signed-in user. */
    private interface UserApi {
        Reply answer(String userId, JSONObject params);
    }

    private final Map<String, UserApi> userApis = Map.of(
            "mtop.openalink.app.core.devices.getbyuser", (userId, params) -> devicesReply(userId),
            "mtop.openalink.app.core.user.binddevice", (userId, params) -> bindDevice(userId, params.getString("uuid")),
            "mtop.openalink.app.core.user.unbinddevice",
            (userId, params) -> unbindDevice(userId, params.getString("uuid")),
            "mtop.openalink.pal.channeldetaillist.get", (userId, params) -> channelPage(params),
            "mtop.openalink.pal.quick.play", (userId, params) -> quickPlay(params),
            "mtop.openalink.user.channel.bind",
            (userId, params) -> bindChannel(userId, params.getString("type"), params.getString("deviceId"), true),
            "mtop.openalink.user.channel.unbind",
            (userId, params) -> bindChannel(userId, params.getString("type"), params.getString("deviceId"), false));

    /**
     * Answers one MTOP API for the user named by the session (null when there is none). Returns
     * null for an API this cloud does not have.
     */
    public synchronized Reply handleMtop(String api, JSONObject params, String userId) {
        if (api == null) {
            return null;
        }
        calls.merge(api, 1, Integer::sum);
        if ("mtop.openalink.auth.user.login".equals(api)) {
            return authUserLogin(params);
        }
        UserApi userApi = userApis.get(api);
        if (userApi == null) {
            return null;
        }
        if (userId == null) {
            return Reply.noSession();
        }
        return userApi.answer(userId, params);
    }

    private Reply devicesReply(String userId) {
        JSONArray list = new JSONArray();
        LinkedHashMap<String, JSONObject> mine = devices.get(userId);
        if (mine != null) {
            for (JSONObject device : mine.values()) {
                list.add(copy(device));
            }
        }
        return Reply.ok(list);
    }

    /** Signs a user of the app's own account system in to the cloud: answers a session for it. */
    private Reply authUserLogin(JSONObject params) {
        String userId = params.getString("userId");
        if (isEmpty(userId)) {
            return Reply.fail(CODE_BAD_PARAM, "userId is empty");
        }
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        data.put("sid", UUID.randomUUID().toString().replace("-", ""));
        return Reply.ok(data);
    }

    private Reply bindDevice(String userId, String uuid) {
        if (isEmpty(uuid)) {
            return Reply.fail(CODE_BAD_PARAM, "uuid is empty");
        }
        String owner = deviceOwner.get(uuid);
        if (owner != null && !owner.equals(userId)) {
            return Reply.fail(CODE_NOT_OWNER, "device is bound to another user");
        }
        LinkedHashMap<String, JSONObject> mine = devices.get(userId);
        if (mine == null) {
            mine = new LinkedHashMap<String, JSONObject>();
            devices.put(userId, mine);
        }
        if (!mine.containsKey(uuid)) {
            JSONObject device = new JSONObject();
            device.put("uuid", uuid);
            device.put("nickName", "Speaker " + uuid.substring(Math.max(0, uuid.length() - 4)));
            device.put("bindTime", System.currentTimeMillis());
            mine.put(uuid, device);
            deviceOwner.put(uuid, userId);
        }
        return Reply.ok(Boolean.TRUE);
    }

    private Reply unbindDevice(String userId, String uuid) {
        if (isEmpty(uuid)) {
            return Reply.fail(CODE_BAD_PARAM, "uuid is empty");
        }
        LinkedHashMap<String, JSONObject> mine = devices.get(userId);
        if (mine == null || mine.remove(uuid) == null) {
            return Reply.fail(CODE_NOT_OWNER, "device is not bound to this user");
        }
        deviceOwner.remove(uuid);
        return Reply.ok(Boolean.TRUE);
    }

    /**
     * One page of the channel list: from = "0" (or empty) starts at the top, otherwise the page
     * starts after the item with that id; size items at most. After the last item "datas" is empty.
     */
    private Reply channelPage(JSONObject params) {
        if (isEmpty(params.getString("uuid"))) {
            return Reply.fail(CODE_BAD_PARAM, "uuid is empty");
        }
        List<JSONObject> items = collection(params.getString("collectionId"));
        String from = params.getString("from");
        int start = 0;
        if (!isEmpty(from) && !"0".equals(from)) {
            start = -1;
            for (int i = 0; i < items.size(); i++) {
                if (from.equals(items.get(i).getString("id"))) {
                    start = i + 1;
                    break;
                }
            }
            if (start < 0) {
                return Reply.fail(CODE_BAD_PARAM, "no item with id " + from);
            }
        }
        int size;
        try {
            size = isEmpty(params.getString("size")) ? 10 : Integer.parseInt(params.getString("size"));
        } catch (NumberFormatException e) {
            return Reply.fail(CODE_BAD_PARAM, "size is not a number");
        }
        if (size <= 0) {
            return Reply.fail(CODE_BAD_PARAM, "size must be positive");
        }
        JSONArray datas = new JSONArray();
        for (int i = start; i < items.size() && datas.size() < size; i++) {
            datas.add(withServer(items.get(i)));
        }
        JSONObject page = new JSONObject();
        page.put("datas", datas);
        page.put("total", items.size());
        return Reply.ok(page);
    }

    private Reply quickPlay(JSONObject params) {
        String uuid = params.getString("uuid");
        String itemId = params.getString("itemId");
        if (isEmpty(uuid)) {
            return Reply.fail(CODE_BAD_PARAM, "uuid is empty");
        }
        if (isEmpty(itemId)) {
            return Reply.fail(CODE_BAD_PARAM, "itemId is empty");
        }
        for (JSONObject item : collection(params.getString("collectionId"))) {
            if (itemId.equals(item.getString("id"))) {
                JSONObject play = withServer(item);
                played.put(uuid, play);
                // The device plays it: its session is told to switch to the item's collection and item.
                JSONObject command = new JSONObject();
                command.put("uuid", uuid);
                command.put("attrSet", Arrays.asList("SwitchChannel", "SwitchAudio"));
                command.put("SwitchChannel", Collections.singletonMap("value", item.getString("collectionId")));
                command.put("SwitchAudio", Collections.singletonMap("value", itemId));
                push(uuid, command.toJSONString());
                JSONObject data = new JSONObject();
                data.put("uuid", uuid);
                data.put("itemId", itemId);
                data.put("playUrl", play.getString("playUrl"));
                return Reply.ok(data);
            }
        }
        return Reply.fail(CODE_NOT_FOUND, "no item " + itemId);
    }

    /**
     * Sends a command to the session of the device with this uuid, through the device agent (the
     * native library alink_jni, whose session reports it to ALinkManager.onNativeCallback); -1 when
     * that device has no session running.
     */
    private static native int push(String uuid, String command);

    private Reply bindChannel(String userId, String type, String deviceId, boolean bind) {
        if (isEmpty(type) || isEmpty(deviceId)) {
            return Reply.fail(CODE_BAD_PARAM, "type and deviceId are required");
        }
        changeChannel(userId, type, deviceId, bind);
        return Reply.ok(Boolean.TRUE);
    }

    private void changeChannel(String userId, String type, String deviceId, boolean bind) {
        LinkedHashMap<String, String> mine = channels.get(userId);
        if (bind) {
            if (mine == null) {
                mine = new LinkedHashMap<String, String>();
                channels.put(userId, mine);
            }
            mine.put(deviceId, type);
        } else if (mine != null) {
            mine.remove(deviceId);
        }
    }

    // ---------------------------------------------------------------- long link (WSF) methods

    /**
     * Answers one long-link call with {"id":n,"result":{"code":int,"msg":..,"data":..}}. The user
     * is the owner of the "token" parameter.
     */
    public synchronized String handleLongLink(String method, Map<String, ?> params) {
        JSONObject result = new JSONObject();
        if ("user.channel.bind".equals(method) || "user.channel.unbind".equals(method)) {
            Object token = params != null ? params.get("token") : null;
            String userId = token != null ? tokens.get(String.valueOf(token)) : null;
            Object type = params != null ? params.get("type") : null;
            Object deviceId = params != null ? params.get("deviceId") : null;
            if (userId == null) {
                result.put("code", LINK_TOKEN_INVALID);
                result.put("msg", "token is invalid");
            } else if (type == null || deviceId == null || String.valueOf(deviceId).isEmpty()) {
                result.put("code", LINK_BAD_PARAM);
                result.put("msg", "type and deviceId are required");
            } else {
                changeChannel(userId, String.valueOf(type), String.valueOf(deviceId), "user.channel.bind".equals(method));
                result.put("code", LINK_OK);
                result.put("msg", "success");
                result.put("data", Boolean.TRUE);
            }
        } else {
            result.put("code", LINK_NO_METHOD);
            result.put("msg", "no method " + method);
        }
        JSONObject whole = new JSONObject();
        whole.put("id", linkIds.incrementAndGet());
        whole.put("result", result);
        return whole.toJSONString();
    }

    // ---------------------------------------------------------------- channel list

    private List<JSONObject> collection(String collectionId) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray all = catalog();
        boolean every = isEmpty(collectionId) || "0".equals(collectionId);
        for (int i = 0; i < all.size(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (every || collectionId.equals(item.getString("collectionId"))) {
                items.add(item);
            }
        }
        return items;
    }

    private JSONArray catalog() {
        if (catalog == null) {
            try (InputStream in = AlinkCloud.class.getResourceAsStream(CHANNEL_RESOURCE)) {
                if (in == null) {
                    throw new IllegalStateException("channel list " + CHANNEL_RESOURCE + " is not on the class path");
                }
                catalog = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + CHANNEL_RESOURCE, e);
            }
        }
        return catalog;
    }

    /** A copy of the item whose relative logo and playUrl point at the stub cloud server, when one is set. */
    private static JSONObject withServer(JSONObject item) {
        JSONObject out = copy(item);
        out.put("logo", onServer(item.getString("logo")));
        out.put("playUrl", onServer(item.getString("playUrl")));
        return out;
    }

    private static String onServer(String path) {
        String server = System.getProperty("btxinsmart.server");
        if (path != null && path.startsWith("/") && server != null && !server.isEmpty()) {
            return server.endsWith("/") ? server.substring(0, server.length() - 1) + path : server + path;
        }
        return path;
    }

    private static JSONObject copy(JSONObject o) {
        return JSON.parseObject(o.toJSONString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---------------------------------------------------------------- for tests

    /** The item last played on the device with this uuid (quick play), or null. */
    public static JSONObject lastPlayed(String uuid) {
        synchronized (INSTANCE) {
            JSONObject item = INSTANCE.played.get(uuid);
            return item != null ? copy(item) : null;
        }
    }

    /** How many times an MTOP API was asked since the last reset. */
    public static int calls(String api) {
        synchronized (INSTANCE) {
            return INSTANCE.calls.getOrDefault(api, 0);
        }
    }

    /** The uuids of the devices bound to this user, in bind order. */
    public static List<String> devicesOf(String userId) {
        synchronized (INSTANCE) {
            LinkedHashMap<String, JSONObject> mine = INSTANCE.devices.get(userId);
            return mine != null ? new ArrayList<String>(mine.keySet()) : new ArrayList<String>();
        }
    }

    /** The push channels bound to this user: channel device id -> type. */
    public static Map<String, String> channelsOf(String userId) {
        synchronized (INSTANCE) {
            LinkedHashMap<String, String> mine = INSTANCE.channels.get(userId);
            return mine != null ? new LinkedHashMap<String, String>(mine) : new LinkedHashMap<String, String>();
        }
    }

    /** Forgets every binding, play and token (the channel list stays). */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.devices.clear();
            INSTANCE.deviceOwner.clear();
            INSTANCE.channels.clear();
            INSTANCE.played.clear();
            INSTANCE.tokens.clear();
            INSTANCE.calls.clear();
        }
    }
}
