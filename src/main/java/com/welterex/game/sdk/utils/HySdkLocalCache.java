/*
 * Keeps the SDK's on-device state in app-private SharedPreferences files: one file of integer
 * settings and four stores of saved logins, each entry a JSON object keyed by account, phone
 * number or uid. save writes a record with every field as a string plus an "_order" stamp taken
 * from a counter in the settings file, record reads one back as a string map, and keys sorts a
 * store's entries by that stamp. The public methods only fix the store and field names, so the
 * account lists and getLastThirdLoginInfo all depend on each record carrying "_order". Every
 * access goes through HYSdkManager.getIniContext(), which has to return a Context before any call
 * here.
 */
package com.welterex.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welterex.game.sdk.common.HYSdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK keeps on the device: the login settings, and the saved accounts (by uid), phone
 * accounts (by number), WeChat and TapTap logins, each saved account a JSON record.
 */
public class HySdkLocalCache {
    /**
     * ORDER is both the settings key of the running counter and the field stamped into each saved
     * record.
     */
    private static final String SETTINGS = "hysdk_settings";
    private static final String ACCOUNTS = "hysdk_accounts";
    private static final String PHONES = "hysdk_phone_accounts";
    private static final String WECHAT = "hysdk_wechat_accounts";
    private static final String TAPTAP = "hysdk_taptap_accounts";
    private static final String ORDER = "_order";

    /**
     * Opens the named file on every call rather than holding a reference.
     */
    private static SharedPreferences prefs(String name) {
        return HYSdkManager.getIniContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A setting never written reads as 0, so a fresh install reports login type 0 and 0 for the
     * auto-login and agreement flags.
     */
    private static int getInt(String key) {
        return prefs(SETTINGS).getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        prefs(SETTINGS).edit().putInt(key, value).apply();
    }

    public static int getLastLoginType() {
        return getInt("lastLoginType");
    }

    public static void saveLastLoginType(int type) {
        putInt("lastLoginType", type);
    }

    public static int getIsAutoLogin() {
        return getInt("isAutoLogin");
    }

    public static void setIsAutoLogin(int isAutoLogin) {
        putInt("isAutoLogin", isAutoLogin);
    }

    public static int getIsAgreeUserProto() {
        return getInt("isAgreeUserProto");
    }

    public static void saveIsAgreeUserProto(int isAgree) {
        putInt("isAgreeUserProto", isAgree);
    }

    /** Saves (or replaces) a record; the newest saved comes first in the lists. */
    private static synchronized void save(String store, String key, String... namesAndValues) {
        // A null value becomes "" so the field is kept and record's getString can read it back.
        JSONObject record = new JSONObject();
        try {
            // Names and values are taken in pairs; an odd trailing name is ignored.
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                record.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
            }
            // One counter serves all four stores, so stamps keep growing across them. For example,
            // saving A then B in ACCOUNTS on a fresh install stamps them 1 and 2, and saving A
            // again stamps it 3 and moves it back to the front. The method is synchronized so two
            // saves cannot read the same counter value.
            int order = getInt(ORDER) + 1;
            putInt(ORDER, order);
            record.put(ORDER, order);
        } catch (JSONException e) {
            // On a JSON error nothing is written to the store.
            return;
        }
        // The key is the entry name, so saving the same key again replaces its old record.
        prefs(store).edit().putString(key, record.toString()).apply();
    }

    /**
     * Returns null when the key is absent or its text is not valid JSON; otherwise every field as
     * a string, "_order" included.
     */
    private static HashMap<String, String> record(String store, String key) {
        String saved = prefs(store).getString(key, null);
        if (saved == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject record = new JSONObject(saved);
            for (Iterator<String> names = record.keys(); names.hasNext(); ) {
                String name = names.next();
                map.put(name, record.getString(name));
            }
        } catch (JSONException e) {
            return null;
        }
        return map;
    }

    /** The keys of a store, newest first or oldest first; null when it is empty. */
    private static ArrayList<String> keys(final String store, boolean newestFirst) {
        Map<String, ?> all = prefs(store).getAll();
        if (all.isEmpty()) {
            return null;
        }
        // Each key's stamp is parsed from its own record, so every entry in the store has to be
        // one written by save.
        final HashMap<String, Integer> order = new HashMap<>();
        for (String key : all.keySet()) {
            order.put(key, Integer.parseInt(record(store, key).get(ORDER)));
        }
        ArrayList<String> keys = new ArrayList<>(all.keySet());
        // Compares by subtracting stamps; with stamps 3 and 5 and newestFirst, the comparison
        // gives 5 - 3 > 0 for the key stamped 3, so the key stamped 5 comes first.
        keys.sort((a, b) -> newestFirst ? order.get(b) - order.get(a) : order.get(a) - order.get(b));
        return keys;
    }

    public static void savePreferenceData(String account, String pwd, String phoneNum, String token, String userName,
                                          String loginType, String mnickName, String time, String loginAcctName) {
        save(ACCOUNTS, account, "account", account, "pwd", pwd, "phoneNum", phoneNum, "token", token,
                "userName", userName, "loginType", loginType, "mnickName", mnickName, "time", time,
                "loginAcctName", loginAcctName);
    }

    public static HashMap<String, String> getUserInfo(String account) {
        return record(ACCOUNTS, account);
    }

    public static ArrayList<String> getAccountList(boolean newestFirst) {
        return keys(ACCOUNTS, newestFirst);
    }

    /**
     * True when the account store has at least one entry; the whole list is read and sorted to
     * find out.
     */
    public static boolean isHaveLocalAccount() {
        return getAccountList(true) != null;
    }

    /**
     * Removing an entry leaves the shared counter unchanged.
     */
    public static void removeAccount(String account) {
        prefs(ACCOUNTS).edit().remove(account).apply();
    }

    public static void savePhoneLoginPreferenceData(String phoneNum, String account, String pwd, String token,
                                                    String userName, String loginType, String mnickName, String time) {
        save(PHONES, phoneNum, "phoneNum", phoneNum, "account", account, "pwd", pwd, "token", token,
                "userName", userName, "loginType", loginType, "mnickName", mnickName, "time", time);
    }

    public static HashMap<String, String> getPhoneUserInfo(String phoneNum) {
        return record(PHONES, phoneNum);
    }

    public static ArrayList<String> getPhoneAccountList(boolean newestFirst) {
        return keys(PHONES, newestFirst);
    }

    public static void saveWechatLoginInfo(String uid, String iconUrl, String token, String userName, String phoneNum,
                                           String mnickName, String time) {
        save(WECHAT, uid, "account", uid, "iconUrl", iconUrl, "token", token, "userName", userName,
                "phoneNum", phoneNum, "mnickName", mnickName, "time", time);
    }

    public static void saveTapTapLoginInfo(String uid, String iconUrl, String token, String userName, String phoneNum,
                                           String mnickName, String time) {
        save(TAPTAP, uid, "account", uid, "iconUrl", iconUrl, "token", token, "userName", userName,
                "phoneNum", phoneNum, "mnickName", mnickName, "time", time);
    }

    /** The newest WeChat (type 3) or TapTap (type 5) login, null when there is none. */
    public static HashMap<String, String> getLastThirdLoginInfo(int loginType) {
        // Any type other than 3 reads the TapTap store; keys.get(0) is the entry with the highest
        // stamp.
        String store = loginType == 3 ? WECHAT : TAPTAP;
        ArrayList<String> keys = keys(store, true);
        return keys == null ? null : record(store, keys.get(0));
    }
}
