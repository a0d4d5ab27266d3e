package com.ralmenia.linglong.service;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts in the background for finding friends: keeps them, as the JSON text
 * of [{name, phone}], in the pref "result" (empty when there are none or they may not be read),
 * then sends them to the server, which matches them with its users (user/getPhoneUsersList).
 */
public class ContactsTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = ContactsTask.class.getSimpleName();

    @Override
    protected String doInBackground(Void... params) {
        List<Map<String, String>> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = LinglongApplication.getInstance().getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Numbers as the server keeps them: digits only, without the country code 86.
                String phone = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("\\D", "");
                if (phone.length() == 13 && phone.startsWith("86")) {
                    phone = phone.substring(2);
                }
                if (phone.isEmpty()) {
                    continue;
                }
                Map<String, String> contact = new HashMap<>();
                contact.put("name", TextUtils.isEmpty(cursor.getString(0)) ? phone : cursor.getString(0));
                contact.put("phone", phone);
                contacts.add(contact);
            }
        } catch (SecurityException e) {
            AppUtils.logError(TAG, "contacts may not be read: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String json = contacts.isEmpty() ? "" : new Gson().toJson(contacts);
        PrefsUtils.putString(LinglongApplication.getInstance(), "result", json);
        return json;
    }

    @Override
    protected void onPostExecute(String contacts) {
        if (TextUtils.isEmpty(contacts) || !Account.hasValidAccount()) {
            return;
        }
        UserApi.uploadPhoneList(contacts, new IResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                AppUtils.logDebug(TAG, "contacts sent");
            }

            @Override
            public void onError(String msg, int code) {
                AppUtils.logError(TAG, "contacts not sent: " + msg);
            }
        });
    }
}
