/*
 * Holds the signed-in account as a single in-memory instance backed by a JSON copy in shared
 * preferences. getAccount loads it lazily on first use, and setAccount replaces and saves it; both
 * lock on the class. Validity is judged from the token and user id alone.
 */
package com.ralmenia.linglong.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralmenia.linglong.LinglongApplication;

/**
 * The signed-in account. The current one is kept in preferences, so a login lasts across starts;
 * an account without a token is the signed-out state.
 */
public class Account {
    private static final String PREFS = "linglong_account";
    private static final String KEY_ACCOUNT = "account";
    /**
     * Never null once getAccount has run; an empty Account stands for no login.
     */
    private static Account current;

    private String token;
    private int userid;
    private String uuid;
    private String openid;
    private UserInfoDetail info;

    public static synchronized Account getAccount() {
        if (current == null) {
            String json = prefs().getString(KEY_ACCOUNT, null);
            // A missing entry, or JSON that Gson reads as null, falls back to a new empty Account,
            // so callers never get null.
            current = json == null ? null : new Gson().fromJson(json, Account.class);
            if (current == null) {
                current = new Account();
            }
        }
        return current;
    }

    public static synchronized void setAccount(Account account) {
        // A null argument signs out by saving an empty Account, so the stored entry is replaced
        // rather than removed.
        current = account == null ? new Account() : account;
        // The field is set before the background apply, so readers in this process see the new
        // account at once.
        prefs().edit().putString(KEY_ACCOUNT, new Gson().toJson(current)).apply();
    }

    public static boolean hasValidAccount() {
        return isValidAccount(getAccount());
    }

    public static boolean isValidAccount(Account account) {
        return account != null && account.token != null && account.token.length() > 0
                && account.userid > 0;
    }

    /**
     * When signed out this is false, even for userId 0, which equals an empty account's default
     * userid.
     */
    public static boolean isSelf(int userId) {
        return hasValidAccount() && getAccount().getUserid() == userId;
    }

    private static SharedPreferences prefs() {
        return LinglongApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public UserInfoDetail getInfo() {
        return info;
    }

    public void setInfo(UserInfoDetail info) {
        this.info = info;
    }

    /** Sets the account's user info and saves the account as the current one. */
    public void updateInfo(UserInfoDetail info) {
        // Unlike setInfo, this also saves the account. Called on an account that is not the
        // current one, it makes that account current.
        this.info = info;
        setAccount(this);
    }
}
