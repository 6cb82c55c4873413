/*
 * Maps Abnormal to the SQLite table ABNORMAL for greenDAO. It writes each field to a statement by
 * position and reads each column from a cursor by offset, so Properties, createTable, bindValues
 * and both readEntity methods must all keep the same column order. After an insert, the new row id
 * is written back into the entity, which lets the same object later be updated or deleted by key.
 */
package com.peldevo.baseapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ABNORMAL.
*/
public class AbnormalDao extends AbstractDao<Abnormal, Long> {

    /**
     * Matches the quoted table name used in createTable and dropTable; change all three together.
     */
    public static final String TABLENAME = "ABNORMAL";

    /**
     * Properties of entity Abnormal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A Property's first argument is its column index, and it is the offset readEntity adds to
         * the cursor start; its bind position in bindValues is that index plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IndexId = new Property(1, String.class, "indexId", false, "INDEX_ID");
        public final static Property TimeStamp = new Property(2, String.class, "timeStamp", false, "TIME_STAMP");
        public final static Property TypicalRange = new Property(3, String.class, "typicalRange", false, "TYPICAL_RANGE");
        /**
         * The column is USERNAME without an underscore, distinct from USER_NAME below; a query on
         * the wrong Property reads the other field.
         */
        public final static Property UserName = new Property(4, String.class, "userName", false, "USERNAME");
        public final static Property Value = new Property(5, String.class, "value", false, "VALUE");
        public final static Property Bed_id = new Property(6, String.class, "bed_id", false, "BED_ID");
        public final static Property Bed_name = new Property(7, String.class, "bed_name", false, "BED_NAME");
        public final static Property Device_id = new Property(8, String.class, "device_id", false, "DEVICE_ID");
        public final static Property Device_name = new Property(9, String.class, "device_name", false, "DEVICE_NAME");
        public final static Property Device_alias = new Property(10, String.class, "device_alias", false, "DEVICE_ALIAS");
        public final static Property User_id = new Property(11, String.class, "user_id", false, "USER_ID");
        public final static Property User_name = new Property(12, String.class, "user_name", false, "USER_NAME");
        public final static Property NotifyType = new Property(13, String.class, "notifyType", false, "NOTIFY_TYPE");
        /**
         * Declared Boolean but stored in an INTEGER column as 1, 0 or NULL; see bindValues and
         * readEntity.
         */
        public final static Property IsRead = new Property(14, Boolean.class, "isRead", false, "IS_READ");
    };


    /**
     * Builds a DAO without a session; DaoSession uses the two-argument form below.
     */
    public AbnormalDao(DaoConfig config) {
        super(config);
    }
    
    public AbnormalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE fails if the table already exists, which
        // DaoMaster.OpenHelper relies on only for a fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from ever reusing the id of a deleted alarm, unlike the CITY
        // and COUNTY tables.
        db.execSQL("CREATE TABLE " + constraint + "'ABNORMAL' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'INDEX_ID' TEXT," + // 1: indexId
                "'TIME_STAMP' TEXT," + // 2: timeStamp
                "'TYPICAL_RANGE' TEXT," + // 3: typicalRange
                "'USERNAME' TEXT," + // 4: userName
                "'VALUE' TEXT," + // 5: value
                "'BED_ID' TEXT," + // 6: bed_id
                "'BED_NAME' TEXT," + // 7: bed_name
                "'DEVICE_ID' TEXT," + // 8: device_id
                "'DEVICE_NAME' TEXT," + // 9: device_name
                "'DEVICE_ALIAS' TEXT," + // 10: device_alias
                "'USER_ID' TEXT," + // 11: user_id
                "'USER_NAME' TEXT," + // 12: user_name
                "'NOTIFY_TYPE' TEXT," + // 13: notifyType
                "'IS_READ' INTEGER);"); // 14: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ABNORMAL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Abnormal entity) {
        // The statement is reused for each insert, so clearing is required: a null field is simply
        // left unbound, which SQLite stores as NULL, and without this it would keep the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite bind positions start at 1, so id at index 0 binds at 1 and every later column
            // is shifted by one.
            stmt.bindLong(1, id);
        }

        String indexId = entity.getIndexId();
        if (indexId != null) {
            stmt.bindString(2, indexId);
        }

        String timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindString(3, timeStamp);
        }

        String typicalRange = entity.getTypicalRange();
        if (typicalRange != null) {
            stmt.bindString(4, typicalRange);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(6, value);
        }

        String bed_id = entity.getBed_id();
        if (bed_id != null) {
            stmt.bindString(7, bed_id);
        }

        String bed_name = entity.getBed_name();
        if (bed_name != null) {
            stmt.bindString(8, bed_name);
        }

        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(9, device_id);
        }

        String device_name = entity.getDevice_name();
        if (device_name != null) {
            stmt.bindString(10, device_name);
        }

        String device_alias = entity.getDevice_alias();
        if (device_alias != null) {
            stmt.bindString(11, device_alias);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(12, user_id);
        }

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(13, user_name);
        }

        String notifyType = entity.getNotifyType();
        if (notifyType != null) {
            stmt.bindString(14, notifyType);
        }

        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // true binds 1 and false binds 0; a null isRead is skipped and stored as NULL.
            stmt.bindLong(15, isRead ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is read from the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Abnormal readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong or getString would turn NULL
        // into 0 or a null that loses the distinction for boxed types.
        Abnormal entity = new Abnormal( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // indexId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // timeStamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // typicalRange
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // value
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bed_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bed_name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // device_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // device_name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // device_alias
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_id
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // user_name
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // notifyType
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // isRead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Abnormal entity, int offset) {
        // Overwrites every field of the given instance, including with null where the column is
        // NULL, so local changes not yet saved are lost.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIndexId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimeStamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTypicalRange(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBed_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBed_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDevice_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDevice_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDevice_alias(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUser_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUser_name(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNotifyType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Any nonzero value reads as true: 1 gives true, 0 gives false, NULL gives null.
        entity.setIsRead(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Abnormal entity, long rowId) {
        // Sets the SQLite row id on the inserted object so getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Abnormal entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because Abnormal has a setter for every column, so the framework may fill
        // an existing instance in place instead of always building a new one.
        return true;
    }
    
}
