/*
 * Maps Province objects to the four-column PROVINCE table through greenDAO's AbstractDao, which
 * calls the hooks here when it inserts, loads and refreshes rows. The Property ordinals, the
 * createTable column order, the bind index (ordinal plus one) and the cursor position (offset plus
 * ordinal) must stay aligned. The key is the nullable Long id, filled in from SQLite after an
 * insert when the entity had none.
 */
package com.peldevo.baseapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PROVINCE.
*/
public class ProvinceDao extends AbstractDao<Province, Long> {

    public static final String TABLENAME = "PROVINCE";

    /**
     * Properties of entity Province.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * ProSort is the only non-text column; it is typed Integer here, stored as INTEGER and
         * read back with getInt.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProID = new Property(1, String.class, "ProID", false, "PRO_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ProSort = new Property(3, Integer.class, "ProSort", false, "PRO_SORT");
    };


    public ProvinceDao(DaoConfig config) {
        super(config);
    }
    
    public ProvinceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id key has no AUTOINCREMENT, so SQLite may reuse an id that was freed by deleting
        // the row with the highest id.
        db.execSQL("CREATE TABLE " + constraint + "'PROVINCE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PRO_ID' TEXT," + // 1: ProID
                "'NAME' TEXT," + // 2: name
                "'PRO_SORT' INTEGER);"); // 3: ProSort
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROVINCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Province entity) {
        // Clearing first keeps values bound for an earlier entity from leaking into this one when
        // a field is null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ProID = entity.getProID();
        if (ProID != null) {
            stmt.bindString(2, ProID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        // An Integer ProSort is widened to long for bindLong; for example, 3 is bound as 3L and
        // reads back as 3 through getInt.
        Integer ProSort = entity.getProSort();
        if (ProSort != null) {
            stmt.bindLong(4, ProSort);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Province readEntity(Cursor cursor, int offset) {
        // Every column is read at offset plus its ordinal, and SQL NULL maps to null, ProSort
        // included.
        Province entity = new Province( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ProID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // ProSort
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Province entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProSort(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Province entity, long rowId) {
        // Stores the row id SQLite assigned, so the caller's Province carries its key after the
        // insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Province entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
