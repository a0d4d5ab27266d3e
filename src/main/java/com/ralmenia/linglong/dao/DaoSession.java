/*
 * Builds the session's only DAO, the one for LocalSalonDraft, from the config map it is given and
 * registers it, so session-level greenDAO calls made with a LocalSalonDraft reach
 * LocalSalonDraftDao.
 */
package com.ralmenia.linglong.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The greenDAO session of the app's local database; hands out its DAOs.
 */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig localSalonDraftDaoConfig;
    private final LocalSalonDraftDao localSalonDraftDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so that the identity scope set on the next line belongs to this
        // session alone; a map without a LocalSalonDraftDao entry throws a NullPointerException
        // here.
        localSalonDraftDaoConfig = daoConfigMap.get(LocalSalonDraftDao.class).clone();
        localSalonDraftDaoConfig.initIdentityScope(type);
        localSalonDraftDao = new LocalSalonDraftDao(localSalonDraftDaoConfig, this);
        // Registering the DAO is what lets AbstractDaoSession calls such as insert or delete take
        // a LocalSalonDraft and find this DAO.
        registerDao(LocalSalonDraft.class, localSalonDraftDao);
    }

    public LocalSalonDraftDao getLocalSalonDraftDao() {
        return localSalonDraftDao;
    }
}
