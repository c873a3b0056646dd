/*
 * Maps PaperSpaceEntity to PAPER_SPACE, which has an _id key and five nullable columns. bindValues
 * writes each non-null field at bind index ordinal + 1, and readEntity reads column offset +
 * ordinal back through the setters. Each null field is left unbound after clearBindings and so
 * stored as NULL, and isNull checks on reading keep it null. After an insert, updateKeyAfterInsert
 * writes the new row id into the entity. The spaces' id column is SPACEID, while PicaureEntityDao
 * names its column SPACE_ID.
 */
package com.ixtafen.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PAPER_SPACE".
 */
public class PaperSpaceDao extends AbstractDao<PaperSpaceEntity, Long> {

    public static final String TABLENAME = "PAPER_SPACE";

    /**
     * Properties of entity PaperSpaceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property spaceId = new Property(1, String.class, "spaceId", false, "SPACEID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        /**
         * An Integer field kept in an INTEGER column, bound as a long and read back with getInt.
         */
        public final static Property isWork = new Property(3, Integer.class, "isWork", false, "IS_WORK");
        public final static Property coverPath = new Property(4, String.class, "coverPath", false, "COVER_PATH");
        public final static Property cover = new Property(5, String.class, "cover", false, "COVER");
    }

    public PaperSpaceDao(DaoConfig config) {
        super(config);
    }

    public PaperSpaceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAPER_SPACE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"SPACEID\" TEXT," +
                "\"NAME\" TEXT," +
                "\"IS_WORK\" INTEGER," +
                "\"COVER_PATH\" TEXT," +
                "\"COVER\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAPER_SPACE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PaperSpaceEntity entity) {
        // Without this, a field that is null now would keep the value bound for the previous
        // entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String spaceId = entity.getSpaceId();
        if (spaceId != null) {
            stmt.bindString(2, spaceId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer isWork = entity.getIsWork();
        if (isWork != null) {
            // The Integer is unboxed and widened to long, so 0 binds as 0L.
            stmt.bindLong(4, isWork);
        }

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(5, coverPath);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the offset where this entity's columns begin.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected PaperSpaceEntity readEntity(Cursor cursor, int offset) {
        PaperSpaceEntity entity = new PaperSpaceEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PaperSpaceEntity entity, int offset) {
        // Each column index is offset plus the property's ordinal; at offset 0, NAME is column 2
        // and COVER is column 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpaceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // isNull is checked first because the result of getInt on a NULL column is left to the
        // implementation, and null must stay apart from 0.
        entity.setIsWork(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCoverPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(PaperSpaceEntity entity, long rowId) {
        // The row id is also _id, since that column is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PaperSpaceEntity entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that the entity's key can be set after an insert.
        return true;
    }
}
