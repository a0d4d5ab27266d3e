/*
 * Maps LocalSalonDraft objects to rows of LOCAL_SALON_DRAFT for greenDAO's AbstractDao. Writes go
 * through values(), which lists the fields in Properties order, and bindValues(), which binds them
 * to the statement. Reads go through readEntity(), which takes the same columns back from a
 * cursor, starting at an offset. The key methods treat an id of 0 as absent. insertOrUpdate
 * therefore adds a row for a new draft, and greenDAO writes the new row id back into it, while a
 * stored draft replaces its own row.
 */
package com.ralmenia.linglong.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Reads and writes the local salon drafts: the greenDAO DAO of {@link LocalSalonDraft}, in the
 * shape greenDAO generates, plus insertOrUpdate.
 */
public class LocalSalonDraftDao extends AbstractDao<LocalSalonDraft, Long> {

    public static final String TABLENAME = "LOCAL_SALON_DRAFT";

    /** The columns of the table, one property each. */
    public static class Properties {
        /**
         * The ordinals 0 to 8 are the column positions that bindValues uses as ordinal + 1 and
         * readEntity as offset + ordinal; a new column has to change Properties, createTable,
         * values() and readEntity together.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property DraftId = new Property(1, Integer.class, "draftId", false, "DRAFT_ID");
        public static final Property Title = new Property(2, String.class, "title", false, "TITLE");
        public static final Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public static final Property Img = new Property(4, String.class, "img", false, "IMG");
        public static final Property LabelId = new Property(5, Integer.class, "labelId", false, "LABEL_ID");
        public static final Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public static final Property RulesJson = new Property(7, String.class, "rulesJson", false, "RULES_JSON");
        public static final Property UpdateTime = new Property(8, Long.class, "updateTime", false, "UPDATE_TIME");
    }

    public LocalSalonDraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true an existing table is left alone; with false, an existing table makes
     * execSQL fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"LOCAL_SALON_DRAFT\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"DRAFT_ID\" INTEGER," + "\"TITLE\" TEXT,"
                + "\"CONTENT\" TEXT," + "\"IMG\" TEXT," + "\"LABEL_ID\" INTEGER," + "\"TYPE\" INTEGER,"
                + "\"RULES_JSON\" TEXT," + "\"UPDATE_TIME\" INTEGER);");
    }

    /** Stores the draft (a new row while it has no id, else its row) and answers its row key. */
    public long insertOrUpdate(LocalSalonDraft draft) {
        // insertOrReplace binds NULL for the id of an unsaved draft, so SQLite picks a new row id,
        // which updateKeyAfterInsert stores in the draft. A draft with an id replaces the row with
        // that key whole, so every column takes the draft's current value.
        return insertOrReplace(draft);
    }

    /** Deletes the draft's row; a draft never stored has none. */
    @Override
    public void delete(LocalSalonDraft draft) {
        // Checking hasKey first makes deleting an unsaved draft (id 0) do nothing, rather than
        // asking greenDAO to delete by an absent key.
        if (hasKey(draft)) {
            super.delete(draft);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, LocalSalonDraft entity) {
        // Clearing is needed because null values are skipped rather than bound; a reused statement
        // would otherwise keep the previous draft's value in that slot.
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            // Strings bind as text and Integer or Long values widen to long; a null field stays
            // unbound and is stored as NULL. SQL parameter indexes start at 1, hence i + 1.
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] != null) {
                stmt.bindLong(i + 1, ((Number) values[i]).longValue());
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalSalonDraft entity) {
        // Wraps the Android statement so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** The column values in the order of Properties; a null id lets the database number the row. */
    private static Object[] values(LocalSalonDraft e) {
        // An id of 0 becomes null so the INSERT lets the database number the row: a new draft with
        // a null id gives getId() 0, binds NULL for _id, and gets the next row id.
        return new Object[]{e.getId() == 0 ? null : e.getId(), e.getDraftId(), e.getTitle(), e.getContent(),
                e.getImg(), e.getLabelId(), e.getType(), e.getRulesJson(), e.getUpdateTime()};
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public LocalSalonDraft readEntity(Cursor cursor, int offset) {
        LocalSalonDraft entity = new LocalSalonDraft();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalSalonDraft entity, int offset) {
        // Each column is read at offset plus its Properties ordinal, with NULL giving a null
        // field; getInt fills the Integer fields and getLong the Long ones.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setDraftId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLabelId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRulesJson(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(LocalSalonDraft entity, long rowId) {
        // Storing the new row id in the draft makes a later insertOrUpdate replace this row
        // instead of adding another.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalSalonDraft entity) {
        // A null draft or an id of 0 has no key, which matches the NULL that values() binds for an
        // unsaved draft.
        return entity == null || entity.getId() == 0 ? null : entity.getId();
    }

    @Override
    public boolean hasKey(LocalSalonDraft entity) {
        // Unlike getKey, this expects a non-null draft.
        return entity.getId() != 0;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
