/*
 * Maps City to the SQLite table CITY for greenDAO. Writes go through bindValues by statement
 * position and reads through readEntity by cursor offset, so the column order in Properties,
 * createTable and both readers must stay the same. After insert, the row id is copied back into
 * the entity as its key.
 */
package com.peldevo.baseapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CITY.
*/
public class CityDao extends AbstractDao<City, Long> {

    public static final String TABLENAME = "CITY";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property index is the column offset readEntity reads and, plus one, the position
         * bindValues binds.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Named CityID to match City's field and getter; the column is CITY_ID, also used by the
         * county rows to point at their city.
         */
        public final static Property CityID = new Property(1, String.class, "CityID", false, "CITY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ProID = new Property(3, String.class, "ProID", false, "PRO_ID");
        /**
         * Integer, so CITY_SORT is an INTEGER column and ordering by it is numeric: 9 comes before
         * 10.
         */
        public final static Property CitySort = new Property(4, Integer.class, "CitySort", false, "CITY_SORT");
    };


    public CityDao(DaoConfig config) {
        super(config);
    }
    
    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY without AUTOINCREMENT: an id given on insert is stored as given, and
        // a missing one takes one more than the current largest, so ids freed at the top can be
        // reused.
        db.execSQL("CREATE TABLE " + constraint + "'CITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CITY_ID' TEXT," + // 1: CityID
                "'NAME' TEXT," + // 2: name
                "'PRO_ID' TEXT," + // 3: ProID
                "'CITY_SORT' INTEGER);"); // 4: CitySort
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, City entity) {
        // Required because the statement is reused; null fields are left unbound and so stored as
        // NULL rather than as the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String CityID = entity.getCityID();
        if (CityID != null) {
            stmt.bindString(2, CityID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String ProID = entity.getProID();
        if (ProID != null) {
            stmt.bindString(4, ProID);
        }

        Integer CitySort = entity.getCitySort();
        if (CitySort != null) {
            // The Integer widens to long for binding; a null CitySort is stored as NULL.
            stmt.bindLong(5, CitySort);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public City readEntity(Cursor cursor, int offset) {
        // Argument order must match the City constructor; each column is checked with isNull so a
        // NULL stays null instead of becoming 0.
        City entity = new City( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // CityID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ProID
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // CitySort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        // Overwrites every field of the given instance, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCityID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCitySort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(City entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(City entity) {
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
        // City has setters for every column, so an existing instance can be refilled in place.
        return true;
    }
    
}
