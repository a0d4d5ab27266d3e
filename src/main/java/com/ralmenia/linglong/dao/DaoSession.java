// SKELETON: filled by issue 8
package com.ralmenia.linglong.dao;

/**
 * The greenDAO session of the app's local database; hands out its DAOs.
 */
public class DaoSession {

    public LocalSalonDraftDao getLocalSalonDraftDao() {
        return null;
    }
}
