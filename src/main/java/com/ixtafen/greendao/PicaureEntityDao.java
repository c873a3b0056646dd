/*
 * Maps PicaureEntity to PICAURE_ENTITY, which has an _id key and twelve nullable columns of text,
 * integer, real and blob. bindValues binds each non-null field at index ordinal + 1 after clearing
 * the old bindings, so a null field is stored as NULL. readEntity reads column offset + ordinal
 * back, checking isNull before each getter. After an insert, updateKeyAfterInsert copies SQLite's
 * row id into the entity. Adding a field means changing Properties, createTable, bindValues and
 * readEntity in the same order.
 */
package com.ixtafen.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PICAURE_ENTITY".
 */
public class PicaureEntityDao extends AbstractDao<PicaureEntity, Long> {

    public static final String TABLENAME = "PICAURE_ENTITY";

    /**
     * Properties of entity PicaureEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary key; the other properties pass false.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The spaces table calls its matching column SPACEID, so queries should take column names
         * from each DAO's Properties.
         */
        public final static Property spaceId = new Property(1, String.class, "spaceId", false, "SPACE_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property path = new Property(3, String.class, "path", false, "PATH");
        /**
         * An Integer kept in an INTEGER column, bound as a long and read back with getInt.
         */
        public final static Property isHaveBg = new Property(4, Integer.class, "isHaveBg", false, "IS_HAVE_BG");
        public final static Property text = new Property(5, String.class, "text", false, "TEXT");
        public final static Property bgUrl = new Property(6, String.class, "bgUrl", false, "BG_URL");
        /**
         * Float properties use REAL columns; the bind widens the value to double and the read
         * narrows it back to float.
         */
        public final static Property bgX = new Property(7, Float.class, "bgX", false, "BG_X");
        public final static Property bgY = new Property(8, Float.class, "bgY", false, "BG_Y");
        public final static Property bgScale = new Property(9, Float.class, "bgScale", false, "BG_SCALE");
        public final static Property bgAlpha = new Property(10, Float.class, "bgAlpha", false, "BG_ALPHA");
        public final static Property bgColor = new Property(11, String.class, "bgColor", false, "BG_COLOR");
        /**
         * A byte[] property kept in a BLOB column.
         */
        public final static Property smallPath = new Property(12, byte[].class, "smallPath", false, "SMALL_PATH");
    }

    public PicaureEntityDao(DaoConfig config) {
        super(config);
    }

    public PicaureEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, an existing table makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PICAURE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"SPACE_ID\" TEXT," +
                "\"NAME\" TEXT," +
                "\"PATH\" TEXT," +
                "\"IS_HAVE_BG\" INTEGER," +
                "\"TEXT\" TEXT," +
                "\"BG_URL\" TEXT," +
                "\"BG_X\" REAL," +
                "\"BG_Y\" REAL," +
                "\"BG_SCALE\" REAL," +
                "\"BG_ALPHA\" REAL," +
                "\"BG_COLOR\" TEXT," +
                "\"SMALL_PATH\" BLOB);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICAURE_ENTITY\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PicaureEntity entity) {
        // Clearing first stops a null field from keeping the value bound for the previous entity
        // on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite picks the next row id on insert.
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

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }

        Integer isHaveBg = entity.getIsHaveBg();
        if (isHaveBg != null) {
            // The Integer is unboxed and widened to long.
            stmt.bindLong(5, isHaveBg);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }

        String bgUrl = entity.getBgUrl();
        if (bgUrl != null) {
            stmt.bindString(7, bgUrl);
        }

        Float bgX = entity.getBgX();
        if (bgX != null) {
            // float to double is exact and getFloat narrows it back, so 0.1f is stored as
            // 0.10000000149011612 and read back as 0.1f.
            stmt.bindDouble(8, bgX);
        }

        Float bgY = entity.getBgY();
        if (bgY != null) {
            stmt.bindDouble(9, bgY);
        }

        Float bgScale = entity.getBgScale();
        if (bgScale != null) {
            stmt.bindDouble(10, bgScale);
        }

        Float bgAlpha = entity.getBgAlpha();
        if (bgAlpha != null) {
            stmt.bindDouble(11, bgAlpha);
        }

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(12, bgColor);
        }

        byte[] smallPath = entity.getSmallPath();
        if (smallPath != null) {
            // The array is bound whole, as a BLOB.
            stmt.bindBlob(13, smallPath);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the key, at the column where this entity's columns begin.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected PicaureEntity readEntity(Cursor cursor, int offset) {
        PicaureEntity entity = new PicaureEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PicaureEntity entity, int offset) {
        // Columns run from offset + 0 to offset + 12 in ordinal order; at offset 0, BG_X is column
        // 7 and SMALL_PATH is column 12.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpaceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsHaveBg(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBgUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // isNull comes first so a NULL stays null instead of whatever getFloat would give for it.
        entity.setBgX(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setBgY(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setBgScale(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setBgAlpha(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setBgColor(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // getBlob returns the column's bytes as a new array for the entity.
        entity.setSmallPath(cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12));
    }

    @Override
    protected Long updateKeyAfterInsert(PicaureEntity entity, long rowId) {
        // _id is the INTEGER PRIMARY KEY, so the row id is the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PicaureEntity entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that the entity's key can be set after an insert.
        return true;
    }
}
