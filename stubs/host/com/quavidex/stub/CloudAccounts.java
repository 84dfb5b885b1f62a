package com.quavidex.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The accounts of the stub cloud server: phone numbers with the MD5 of their passwords (as the app
 * sends them), check codes (kept here for the tests and the start to read, since no SMS goes out),
 * registration, code verification, password reset and change, login with a session token, token
 * refresh and logout. Every answer is {"ret": 0 or an error number, "msg": text, "content":
 * {userId, userNick, token, avatarUrl} or null}.
 */
final class CloudAccounts {

    static final int OK = 0;
    static final int ERR_MOBILE = 1001;
    static final int ERR_REGISTERED = 1002;
    static final int ERR_NOT_REGISTERED = 1003;
    static final int ERR_CODE_TYPE = 1004;
    static final int ERR_CODE = 1005;
    static final int ERR_PASSWORD_MISSING = 1006;
    static final int ERR_LOGIN = 1007;
    static final int ERR_NOT_LOGGED_IN = 1008;
    static final int ERR_OLD_PASSWORD = 1009;
    static final int ERR_NOT_VERIFIED = 1010;

    static final String TYPE_REGISTER = "1";
    static final String TYPE_RESET = "2";

    private static final Pattern MOBILE = Pattern.compile("\\d{5,15}");
    private static final Pattern MD5_HEX = Pattern.compile("[0-9a-fA-F]{32}");

    static final class Account {
        final String mobile;
        final String userId;
        final String nick;
        String md5Password;
        String token;

        Account(String mobile, String userId, String md5Password) {
            this.mobile = mobile;
            this.userId = userId;
            this.nick = "User " + mobile.substring(Math.max(0, mobile.length() - 4));
            this.md5Password = md5Password;
        }
    }

    /** Told of every check code issued, as an SMS gateway would be. */
    interface CodeListener {
        void onCode(String mobile, String type, String code);
    }

    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byUserId = new HashMap<>();
    /** type -> mobile -> code */
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** Phones whose reset code was verified and that may now set a new password. */
    private final Set<String> verified = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 100001;
    private String avatarUrl = "";
    private CodeListener codeListener;

    CloudAccounts() {
        codes.put(TYPE_REGISTER, new HashMap<String, String>());
        codes.put(TYPE_RESET, new HashMap<String, String>());
    }

    synchronized void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    synchronized void setCodeListener(CodeListener listener) {
        codeListener = listener;
    }

    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized Account add(String mobile, String plainPassword) {
        Account account = byMobile.get(mobile);
        if (account != null) {
            account.md5Password = md5(plainPassword);
            return account;
        }
        return create(mobile, md5(plainPassword));
    }

    /** A new account with the next user id, known by mobile and by user id. */
    private Account create(String mobile, String md5Password) {
        Account account = new Account(mobile, String.valueOf(nextUserId++), md5Password);
        byMobile.put(mobile, account);
        byUserId.put(account.userId, account);
        return account;
    }

    synchronized Account byMobile(String mobile) {
        return byMobile.get(mobile);
    }

    synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    synchronized Map<String, Object> checkCode(String mobile, String type) {
        if (!validMobile(mobile)) {
            return fail(ERR_MOBILE, "Please enter a valid phone number");
        }
        if (TYPE_REGISTER.equals(type)) {
            if (byMobile.containsKey(mobile)) {
                return fail(ERR_REGISTERED, "This phone number is already registered");
            }
        } else if (TYPE_RESET.equals(type)) {
            if (!byMobile.containsKey(mobile)) {
                return fail(ERR_NOT_REGISTERED, "This phone number is not registered");
            }
        } else {
            return fail(ERR_CODE_TYPE, "Unknown check code type");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.get(type).put(mobile, code);
        lastCodes.put(mobile, code);
        if (codeListener != null) {
            codeListener.onCode(mobile, type, code);
        }
        return answer(OK, "The check code has been sent", null);
    }

    synchronized Map<String, Object> register(String mobile, String code, String md5Password) {
        if (!validMobile(mobile)) {
            return fail(ERR_MOBILE, "Please enter a valid phone number");
        }
        if (byMobile.containsKey(mobile)) {
            return fail(ERR_REGISTERED, "This phone number is already registered");
        }
        if (!validPassword(md5Password)) {
            return fail(ERR_PASSWORD_MISSING, "Please enter a password");
        }
        if (!takeCode(TYPE_REGISTER, mobile, code)) {
            return fail(ERR_CODE, "The check code is wrong");
        }
        Account account = create(mobile, md5Password.toLowerCase());
        return answer(OK, "Registered", content(account));
    }

    synchronized Map<String, Object> login(String mobile, String md5Password) {
        Account account = mobile == null ? null : byMobile.get(mobile);
        if (account == null) {
            return fail(ERR_NOT_REGISTERED, "This phone number is not registered");
        }
        if (md5Password == null || !account.md5Password.equalsIgnoreCase(md5Password)) {
            return fail(ERR_LOGIN, "The phone number or the password is wrong");
        }
        account.token = newToken();
        return answer(OK, "Logged in", content(account));
    }

    synchronized Map<String, Object> refresh(String userId) {
        Account account = userId == null ? null : byUserId.get(userId);
        if (account == null || account.token == null) {
            return fail(ERR_NOT_LOGGED_IN, "Not logged in");
        }
        account.token = newToken();
        return answer(OK, "Token refreshed", content(account));
    }

    synchronized Map<String, Object> logout(String token, String userId) {
        Account account = userId == null ? null : byUserId.get(userId);
        if (account == null || account.token == null || !account.token.equals(token)) {
            return fail(ERR_NOT_LOGGED_IN, "Not logged in");
        }
        account.token = null;
        Map<String, Object> content = content(account);
        content.put("token", "");
        return answer(OK, "Logged out", content);
    }

    synchronized Map<String, Object> changePassword(String userId, String oldMd5, String newMd5) {
        Account account = userId == null ? null : byUserId.get(userId);
        if (account == null || account.token == null) {
            return fail(ERR_NOT_LOGGED_IN, "Not logged in");
        }
        if (oldMd5 == null || !account.md5Password.equalsIgnoreCase(oldMd5)) {
            return fail(ERR_OLD_PASSWORD, "The old password is wrong");
        }
        if (!validPassword(newMd5)) {
            return fail(ERR_PASSWORD_MISSING, "Please enter a password");
        }
        account.md5Password = newMd5.toLowerCase();
        return answer(OK, "Password changed", content(account));
    }

    synchronized Map<String, Object> verify(String mobile, String code) {
        if (mobile == null || !byMobile.containsKey(mobile)) {
            return fail(ERR_NOT_REGISTERED, "This phone number is not registered");
        }
        if (!takeCode(TYPE_RESET, mobile, code)) {
            return fail(ERR_CODE, "The check code is wrong");
        }
        verified.add(mobile);
        return answer(OK, "The check code is right", null);
    }

    synchronized Map<String, Object> reset(String mobile, String md5Password) {
        Account account = mobile == null ? null : byMobile.get(mobile);
        if (account == null) {
            return fail(ERR_NOT_REGISTERED, "This phone number is not registered");
        }
        if (!verified.contains(mobile)) {
            return fail(ERR_NOT_VERIFIED, "Please verify the check code first");
        }
        if (!validPassword(md5Password)) {
            return fail(ERR_PASSWORD_MISSING, "Please enter a password");
        }
        verified.remove(mobile);
        account.md5Password = md5Password.toLowerCase();
        // A new password ends the sessions made with the old one.
        account.token = null;
        return answer(OK, "Password reset", null);
    }

    private boolean takeCode(String type, String mobile, String code) {
        Map<String, String> issued = codes.get(type);
        String expected = issued.get(mobile);
        if (expected == null || code == null || !expected.equals(code.trim())) {
            return false;
        }
        issued.remove(mobile);
        return true;
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    private static boolean validPassword(String md5) {
        return md5 != null && MD5_HEX.matcher(md5).matches();
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private Map<String, Object> content(Account account) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("userId", account.userId);
        content.put("userNick", account.nick);
        content.put("token", account.token);
        content.put("avatarUrl", avatarUrl);
        return content;
    }

    private static Map<String, Object> fail(int ret, String msg) {
        return answer(ret, msg, null);
    }

    private static Map<String, Object> answer(int ret, String msg, Map<String, Object> content) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret", ret);
        answer.put("msg", msg);
        answer.put("content", content);
        return answer;
    }
}
