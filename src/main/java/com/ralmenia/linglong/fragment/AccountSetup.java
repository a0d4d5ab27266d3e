package com.ralmenia.linglong.fragment;

import com.ralmenia.linglong.api.UmenApi;
import com.ralmenia.linglong.model.Account;

/**
 * What the main screen sets up for the signed-in account, at start and whenever the account
 * changes: the account's statistics id, kept in the "duiuuid" pref that the event reports send.
 */
class AccountSetup {

    static void run() {
        Account account = Account.getAccount();
        if (Account.isValidAccount(account)) {
            UmenApi.getUuid(account.getUuid());
        }
    }
}
