/*
 * Working stand-in for LitePal's DataSupport (LitePal is not served by the registries here),
 * written from this app's callers alone: one SQLite database for the app, one table per entity
 * class (made on first use) with an id and a column per non-static field, conditions and values
 * passed as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static final String DATABASE_NAME = "litepal.db";
    private static SQLiteDatabase database;
    private static Context databaseContext;
    private static final Set<String> tables = new HashSet<>();

    /** Fields named in setToDefault, written with a new instance's value by updateAll. */
    private transient Set<String> fieldsToDefault = new HashSet<>();

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return query(modelClass, conditions[0], args(conditions));
        }
    }

    /** Stores this entity as a new row. */
    public boolean save() {
        try {
            ContentValues values = new ContentValues();
            for (Field field : columns(getClass())) {
                put(values, field, field.get(this));
            }
            return db(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Updates the rows matching the conditions with each field that differs from a new instance's
     * value, and each field named in setToDefault; returns how many rows changed.
     */
    public int updateAll(String... conditions) {
        try {
            Object fresh = getClass().newInstance();
            ContentValues values = new ContentValues();
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                Object defaultValue = field.get(fresh);
                if (fieldsToDefault.contains(field.getName())) {
                    put(values, field, defaultValue);
                } else if (value == null ? defaultValue != null : !value.equals(defaultValue)) {
                    put(values, field, value);
                }
            }
            if (values.size() == 0) {
                return 0;
            }
            String where = conditions.length > 0 ? conditions[0] : null;
            return db(getClass()).update(getClass().getSimpleName(), values, where, args(conditions));
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setToDefault(String fieldName) {
        fieldsToDefault.add(fieldName);
    }

    private static <T> List<T> query(Class<T> modelClass, String where, String[] args) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db(modelClass).query(modelClass.getSimpleName(), null, where, args,
                null, null, "id")) {
            List<Field> columns = columns(modelClass);
            while (cursor.moveToNext()) {
                T entity = modelClass.newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == int.class) {
                        field.setInt(entity, cursor.getInt(index));
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                result.add(entity);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /** The values that follow the where clause in LitePal's conditions. */
    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    private static void put(ContentValues values, Field field, Object value) {
        if (value instanceof Integer) {
            values.put(field.getName(), (Integer) value);
        } else {
            values.put(field.getName(), (String) value);
        }
    }

    /** The entity's own non-static, non-transient fields, each a column. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The app's database, with the entity's table made on first use. */
    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (database == null || databaseContext != context) {
            if (database != null) {
                database.close();
            }
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            databaseContext = context;
            tables.clear();
        }
        String table = modelClass.getSimpleName();
        if (!tables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName())
                        .append(field.getType() == int.class ? " INTEGER" : " TEXT");
            }
            database.execSQL(sql.append(")").toString());
            tables.add(table);
        }
        return database;
    }
}
