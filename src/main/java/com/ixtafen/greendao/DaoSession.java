/*
 * Holds one DAO for each entity type within a single session. The constructor clones each
 * DaoConfig from the master's map and starts the clone's identity scope with the given type, so
 * sessions never share a cache. It then builds each DAO on its clone and registers it under its
 * entity class, which lets the inherited generic entity methods find the right DAO.
 */
package com.ixtafen.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session of the app's DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final PaperSpaceDao paperSpaceDao;
    private final PicaureEntityDao picaureEntityDao;
    private final ImageEntityDao imageEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this scope out of the master's shared config, and get returns null for a
        // class the master never registered.
        DaoConfig paperSpaceDaoConfig = daoConfigMap.get(PaperSpaceDao.class).clone();
        paperSpaceDaoConfig.initIdentityScope(type);
        DaoConfig picaureEntityDaoConfig = daoConfigMap.get(PicaureEntityDao.class).clone();
        picaureEntityDaoConfig.initIdentityScope(type);
        DaoConfig imageEntityDaoConfig = daoConfigMap.get(ImageEntityDao.class).clone();
        imageEntityDaoConfig.initIdentityScope(type);

        paperSpaceDao = new PaperSpaceDao(paperSpaceDaoConfig, this);
        picaureEntityDao = new PicaureEntityDao(picaureEntityDaoConfig, this);
        imageEntityDao = new ImageEntityDao(imageEntityDaoConfig, this);

        // Maps an entity class to its DAO for the session's generic calls that take an entity.
        registerDao(PaperSpaceEntity.class, paperSpaceDao);
        registerDao(PicaureEntity.class, picaureEntityDao);
        registerDao(ImageEntity.class, imageEntityDao);
    }

    public PaperSpaceDao getPaperSpaceDao() {
        return paperSpaceDao;
    }

    public PicaureEntityDao getPicaureEntityDao() {
        return picaureEntityDao;
    }

    public ImageEntityDao getImageEntityDao() {
        return imageEntityDao;
    }
}
