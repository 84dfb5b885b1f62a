/*
 * Stand-in for the native ALink device agent library (alink_jni) that
 * com.aliyun.alink.pal.business.ALinkManager loads. The real agent registers the speaker with the
 * ALink cloud and relays the cloud's commands; this one keeps a session in memory:
 *
 *  - start_alink(json) reads the device identity (DEV_MAC) from the start JSON, derives the
 *    device uuid from it, and reports the device registered and started through ALinkManager's
 *    onNativeALinkRegister(uuid) and onNativeALinkStart(uuid).
 *  - stop_alink ends the session; unregister ends it and forgets the registration.
 *  - send_msg and post_device_data are accepted while a session runs. A GetAsrAuthToken request
 *    is answered, as the cloud answers it, with an AsrAuthToken command through onNativeCallback.
 *  - A command the Alink cloud stand-in sends to a device (AlinkCloud.push(uuid, command)) reaches
 *    the running session's ALinkManager through onNativeCallback when the uuid is its device's.
 *
 * Return codes: 0 done, -1 refused (no session, or no device identity). Setting the environment
 * variable ALINK_JNI_LOG prints every call on stderr.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define UUID_LENGTH 32
#define TOKEN_EXPIRE_SECONDS 3600

static int session_running = 0;
static int registered = 0;
static char device_uuid[UUID_LENGTH + 1];
static unsigned int token_count = 0;
/* The ALinkManager of the last start, told of the cloud's commands. */
static jobject agent = NULL;

static void log_call(const char *what, const char *text)
{
    if (getenv("ALINK_JNI_LOG") != NULL) {
        fprintf(stderr, "alink_jni: %s %s\n", what, text != NULL ? text : "(null)");
    }
}

/* Copies the string value of "key" in a flat JSON object into out; 0 when found. */
static int json_string_value(const char *json, const char *key, char *out, size_t out_size)
{
    char pattern[64];
    const char *p;
    size_t n = 0;

    snprintf(pattern, sizeof(pattern), "\"%s\"", key);
    p = strstr(json, pattern);
    if (p == NULL) {
        return -1;
    }
    p += strlen(pattern);
    while (*p == ' ' || *p == ':') {
        p++;
    }
    if (*p != '"') {
        return -1;
    }
    p++;
    while (*p != '\0' && *p != '"' && n + 1 < out_size) {
        out[n++] = *p++;
    }
    out[n] = '\0';
    return n > 0 ? 0 : -1;
}

/* FNV-1a over the text, from the given start value. */
static uint64_t fnv1a(const char *text, uint64_t hash)
{
    while (*text != '\0') {
        hash ^= (unsigned char) *text++;
        hash *= 0x100000001b3ULL;
    }
    return hash;
}

/* The uuid is 32 upper-case hex digits, the same for the same MAC (case and ':' ignored). */
static void derive_uuid(const char *mac, char *out)
{
    char normalized[64];
    size_t n = 0;
    uint64_t high, low;

    for (; *mac != '\0' && n + 1 < sizeof(normalized); mac++) {
        if (*mac == ':' || *mac == '-') {
            continue;
        }
        normalized[n++] = (*mac >= 'a' && *mac <= 'z') ? (char) (*mac - 'a' + 'A') : *mac;
    }
    normalized[n] = '\0';
    high = fnv1a(normalized, 0xcbf29ce484222325ULL);
    low = fnv1a(normalized, high ^ 0x9e3779b97f4a7c15ULL);
    snprintf(out, UUID_LENGTH + 1, "%016llX%016llX", (unsigned long long) high, (unsigned long long) low);
}

/* Calls void thiz.name(String) with text; 0 unless the call threw. */
static int call_string_method(JNIEnv *env, jobject thiz, const char *name, const char *text)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID method = (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;)V");
    jstring value;

    if (method == NULL) {
        return -1;
    }
    value = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, thiz, method, value);
    (*env)->DeleteLocalRef(env, value);
    (*env)->DeleteLocalRef(env, cls);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

JNIEXPORT jint JNICALL
Java_com_aliyun_alink_pal_business_ALinkManager_start_1alink(JNIEnv *env, jobject thiz, jstring params)
{
    const char *json;
    char mac[64];
    int found;

    if (params == NULL) {
        return -1;
    }
    json = (*env)->GetStringUTFChars(env, params, NULL);
    log_call("start_alink", json);
    found = json_string_value(json, "DEV_MAC", mac, sizeof(mac));
    (*env)->ReleaseStringUTFChars(env, params, json);
    if (found != 0) {
        return -1;
    }
    derive_uuid(mac, device_uuid);
    if (agent != NULL) {
        (*env)->DeleteGlobalRef(env, agent);
    }
    agent = (*env)->NewGlobalRef(env, thiz);
    registered = 1;
    session_running = 1;
    if (call_string_method(env, thiz, "onNativeALinkRegister", device_uuid) != 0) {
        return -1;
    }
    if (call_string_method(env, thiz, "onNativeALinkStart", device_uuid) != 0) {
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_aliyun_alink_pal_business_ALinkManager_stop_1alink(JNIEnv *env, jobject thiz)
{
    log_call("stop_alink", device_uuid);
    if (!session_running) {
        return -1;
    }
    session_running = 0;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_aliyun_alink_pal_business_ALinkManager_unregister(JNIEnv *env, jobject thiz)
{
    log_call("unregister", device_uuid);
    if (!registered) {
        return -1;
    }
    registered = 0;
    session_running = 0;
    device_uuid[0] = '\0';
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_aliyun_alink_pal_business_ALinkManager_send_1msg(JNIEnv *env, jobject thiz, jstring msg)
{
    const char *text;
    int asks_token;
    char answer[256];

    if (!session_running || msg == NULL) {
        log_call("send_msg refused", NULL);
        return -1;
    }
    text = (*env)->GetStringUTFChars(env, msg, NULL);
    log_call("send_msg", text);
    asks_token = strstr(text, "\"GetAsrAuthToken\"") != NULL;
    (*env)->ReleaseStringUTFChars(env, msg, text);
    if (asks_token) {
        token_count++;
        snprintf(answer, sizeof(answer),
                 "{\"uuid\":\"%s\",\"attrSet\":[\"AsrAuthToken\"],"
                 "\"AsrAuthToken\":{\"value\":{\"token\":\"asr-%s-%u\",\"expire\":%d}}}",
                 device_uuid, device_uuid, token_count, TOKEN_EXPIRE_SECONDS);
        if (call_string_method(env, thiz, "onNativeCallback", answer) != 0) {
            return -1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_aliyun_alink_pal_business_ALinkManager_post_1device_1data(JNIEnv *env, jobject thiz,
                                                                   jint resp_id, jstring params, jstring target)
{
    const char *text;

    if (!session_running) {
        log_call("post_device_data refused", NULL);
        return -1;
    }
    if (params != NULL) {
        text = (*env)->GetStringUTFChars(env, params, NULL);
        log_call("post_device_data", text);
        (*env)->ReleaseStringUTFChars(env, params, text);
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_aliyun_alink_cloud_AlinkCloud_push(JNIEnv *env, jclass cls, jstring uuid, jstring command)
{
    const char *text;
    int ours;
    int result;

    if (uuid == NULL || command == NULL) {
        return -1;
    }
    text = (*env)->GetStringUTFChars(env, uuid, NULL);
    ours = session_running && agent != NULL && strcmp(text, device_uuid) == 0;
    (*env)->ReleaseStringUTFChars(env, uuid, text);
    if (!ours) {
        log_call("push refused", NULL);
        return -1;
    }
    text = (*env)->GetStringUTFChars(env, command, NULL);
    log_call("push", text);
    result = call_string_method(env, agent, "onNativeCallback", text);
    (*env)->ReleaseStringUTFChars(env, command, text);
    return result;
}
