/*
 * Maps County to the SQLite table COUNTY for greenDAO, in the same pattern as CityDao. bindValues
 * writes fields by statement position, the two readEntity methods read them back by cursor offset,
 * and Properties and createTable fix that shared order. After insert, the row id becomes the
 * entity's key.
 */
package com.peldevo.baseapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table COUNTY.
*/
public class CountyDao extends AbstractDao<County, Long> {

    public static final String TABLENAME = "COUNTY";

    /**
     * Properties of entity County.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property index is the cursor offset used by readEntity and, plus one, the bind
         * position used by bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CountyId = new Property(1, String.class, "CountyId", false, "COUNTY_ID");
        public final static Property DisName = new Property(2, String.class, "DisName", false, "DIS_NAME");
        /**
         * Holds the parent city's id as text, in a CITY_ID column like CityDao's; there is no
         * foreign key, so nothing in the table keeps it pointing at an existing city.
         */
        public final static Property CityID = new Property(3, String.class, "CityID", false, "CITY_ID");
        /**
         * Unlike CitySort, DisSort is a String in a TEXT column, so ordering by it is by text:
         * "10" sorts before "9".
         */
        public final static Property DisSort = new Property(4, String.class, "DisSort", false, "DIS_SORT");
    };


    public CountyDao(DaoConfig config) {
        super(config);
    }
    
    public CountyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no AUTOINCREMENT, so an explicit id on insert is kept as given and freed ids can
        // be reused.
        db.execSQL("CREATE TABLE " + constraint + "'COUNTY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COUNTY_ID' TEXT," + // 1: CountyId
                "'DIS_NAME' TEXT," + // 2: DisName
                "'CITY_ID' TEXT," + // 3: CityID
                "'DIS_SORT' TEXT);"); // 4: DisSort
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COUNTY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, County entity) {
        // Clears the previous row's bindings from the reused statement so that each null field is
        // left unbound and stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the Property index.
            stmt.bindLong(1, id);
        }

        String CountyId = entity.getCountyId();
        if (CountyId != null) {
            stmt.bindString(2, CountyId);
        }

        String DisName = entity.getDisName();
        if (DisName != null) {
            stmt.bindString(3, DisName);
        }

        String CityID = entity.getCityID();
        if (CityID != null) {
            stmt.bindString(4, CityID);
        }

        String DisSort = entity.getDisSort();
        if (DisSort != null) {
            stmt.bindString(5, DisSort);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public County readEntity(Cursor cursor, int offset) {
        // Argument order must match County's constructor; each NULL column is passed as null
        // rather than read as an empty value.
        County entity = new County( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // CountyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DisName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // CityID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // DisSort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, County entity, int offset) {
        // Overwrites every field of the given County, including setting null where a column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCityID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisSort(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(County entity, long rowId) {
        // Stores the SQLite row id on the inserted entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(County entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // County has setters for every column, so an existing instance can be refilled in place.
        return true;
    }
    
}
