/*
 * Maps Friend objects to rows of the FRIEND table for greenDAO's AbstractDao, which runs the
 * inserts, queries and refreshes and calls the hooks here. Ten columns share one fixed order. The
 * Property ordinal, the column position in createTable, the statement bind index (ordinal plus
 * one) and the cursor position (offset plus ordinal) must all agree, so adding or moving a column
 * means changing all four places together. The key is the nullable Long id; a row inserted without
 * one gets its id from SQLite, and updateKeyAfterInsert writes that id back into the entity.
 */
package com.peldevo.baseapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table FRIEND.
*/
public class FriendDao extends AbstractDao<Friend, Long> {

    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key stored in the _id column; the other nine are plain text
         * columns whose ordinals match their bind and cursor positions below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FriendId = new Property(2, String.class, "friendId", false, "FRIEND_ID");
        public final static Property FriendName = new Property(3, String.class, "friendName", false, "FRIEND_NAME");
        public final static Property RelationId = new Property(4, String.class, "relationId", false, "RELATION_ID");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property ProvinceName = new Property(6, String.class, "provinceName", false, "PROVINCE_NAME");
        public final static Property CityName = new Property(7, String.class, "cityName", false, "CITY_NAME");
        public final static Property CountyName = new Property(8, String.class, "countyName", false, "COUNTY_NAME");
        public final static Property NursinghomeId = new Property(9, String.class, "nursinghomeId", false, "NURSINGHOME_ID");
    };


    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when FRIEND already exists; with false it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the highest
        // row is deleted, unlike the plain key of PROVINCE.
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'FRIEND_ID' TEXT," + // 2: friendId
                "'FRIEND_NAME' TEXT," + // 3: friendName
                "'RELATION_ID' TEXT," + // 4: relationId
                "'AVATAR' TEXT," + // 5: avatar
                "'PROVINCE_NAME' TEXT," + // 6: provinceName
                "'CITY_NAME' TEXT," + // 7: cityName
                "'COUNTY_NAME' TEXT," + // 8: countyName
                "'NURSINGHOME_ID' TEXT);"); // 9: nursinghomeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // The compiled statement can be reused for several entities, so bindings are cleared
        // first; a null field then stays unbound and is stored as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so the insert stores NULL in the INTEGER PRIMARY
        // KEY and SQLite picks the next row id itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(3, friendId);
        }

        String friendName = entity.getFriendName();
        if (friendName != null) {
            stmt.bindString(4, friendName);
        }

        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(5, relationId);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }

        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(7, provinceName);
        }

        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(8, cityName);
        }

        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(9, countyName);
        }

        String nursinghomeId = entity.getNursinghomeId();
        if (nursinghomeId != null) {
            stmt.bindString(10, nursinghomeId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0; a NULL column yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // offset lets this table's columns start anywhere in a wider cursor, such as one that
        // joins other tables; each column is read at offset plus its ordinal, and SQL NULL becomes
        // Java null.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // friendName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // relationId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // provinceName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cityName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // countyName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // nursinghomeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriendId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFriendName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRelationId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvinceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCityName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCountyName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNursinghomeId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Friend entity, long rowId) {
        // rowId is the id SQLite returned for the insert; for example, a Friend saved with a null
        // id whose row got id 12 leaves here with getId() equal to 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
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
        return true;
    }
    
}
