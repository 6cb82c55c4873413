/*
 * Gives one session its own DAO instances over a shared database. For each of the five DAOs, the
 * constructor clones the config built by DaoMaster, sets up its identity scope, creates the DAO,
 * and registers it by entity class. After that the getters return those same instances for the
 * life of the session.
 */
package com.peldevo.baseapp;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig provinceDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig countyDaoConfig;
    private final DaoConfig abnormalDaoConfig;
    private final DaoConfig friendDaoConfig;

    private final ProvinceDao provinceDao;
    private final CityDao cityDao;
    private final CountyDao countyDao;
    private final AbnormalDao abnormalDao;
    private final FriendDao friendDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so objects cached by one session are
        // not shared with another.
        provinceDaoConfig = daoConfigMap.get(ProvinceDao.class).clone();
        provinceDaoConfig.initIdentityScope(type);

        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        countyDaoConfig = daoConfigMap.get(CountyDao.class).clone();
        countyDaoConfig.initIdentityScope(type);

        abnormalDaoConfig = daoConfigMap.get(AbnormalDao.class).clone();
        abnormalDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        // The DAOs are built only after each config has its identity scope, because they take the
        // config in their constructor.
        provinceDao = new ProvinceDao(provinceDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        countyDao = new CountyDao(countyDaoConfig, this);
        abnormalDao = new AbnormalDao(abnormalDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);

        // Registering by entity class lets the session's generic methods, such as insert with an
        // entity, pick the right DAO.
        registerDao(Province.class, provinceDao);
        registerDao(City.class, cityDao);
        registerDao(County.class, countyDao);
        registerDao(Abnormal.class, abnormalDao);
        registerDao(Friend.class, friendDao);
    }

    /**
     * Returns the same instance on every call; it was built once in the constructor.
     */
    public ProvinceDao getProvinceDao() {
        return provinceDao;
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public CountyDao getCountyDao() {
        return countyDao;
    }

    public AbnormalDao getAbnormalDao() {
        return abnormalDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

}
