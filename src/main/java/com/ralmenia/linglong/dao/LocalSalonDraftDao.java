// SKELETON: filled by issue 8
package com.ralmenia.linglong.dao;

/**
 * Reads and writes the local salon drafts (greenDAO DAO of {@link LocalSalonDraft}).
 */
public class LocalSalonDraftDao {

    public void delete(LocalSalonDraft draft) {
    }

    /** Stores the draft and answers its row key. */
    public long insertOrUpdate(LocalSalonDraft draft) {
        return 0;
    }
}
