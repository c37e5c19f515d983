/*
 * Stand-in for xUtils 2's DbUtils (the xUtils library is not served by any registry): stores
 * entities in Android's SQLite. Each entity class gets a table, created when it is first saved,
 * with a column per field of a plain type (String, numbers, boolean); the field "id" is the
 * auto-increment key. Queries on a table that does not exist yet answer null.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

    private final Context context;
    private final SQLiteDatabase database;
    private final Set<String> tables = new HashSet<String>();

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private DbUtils(DaoConfig config) {
        context = config.context;
        database = context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        // A changed version is only recorded here; xUtils 2, given no upgrade listener, drops
        // every table of the database first.
        if (database.getVersion() != config.dbVersion) {
            database.setVersion(config.dbVersion);
        }
    }

    public static DbUtils create(Context context) {
        return create(new DaoConfig(context));
    }

    /**
     * One instance per database name, opened again when the application or the connection changed.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        DbUtils db = instances.get(config.dbName);
        if (db == null || db.context != config.context || !db.database.isOpen()) {
            db = new DbUtils(config);
            instances.put(config.dbName, db);
        }
        return db;
    }

    /**
     * Writes the new row id into the entity's id field; in xUtils 2 save leaves the id alone and
     * saveBindingId does this.
     */
    public void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTableIfNotExists(type);
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : columns(type)) {
                // Only a field named exactly "id" is the key here; xUtils 2 also takes a field
                // marked with its @Id annotation, or one named "_id".
                if (field.getName().equals("id")) {
                    idField = field;
                    continue;
                }
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            long rowId = database.insertOrThrow(tableName(type), null, values);
            if (idField != null && (idField.getType() == int.class || idField.getType() == Integer.class)) {
                idField.set(entity, (int) rowId);
            } else if (idField != null) {
                idField.set(entity, rowId);
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public Object findFirst(Selector selector) throws DbException {
        List<?> found = findAll(selector.limit(1));
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    public List<?> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableExists(type)) {
            return null;
        }
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selector.toSql(tableName(type)), selector.getArgs());
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (SQLException | InstantiationException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes the row with the entity's id.
     */
    public void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableExists(type)) {
            return;
        }
        try {
            Field idField = null;
            for (Field field : columns(type)) {
                if (field.getName().equals("id")) {
                    idField = field;
                }
            }
            if (idField == null) {
                throw new DbException(type.getName() + " has no id field");
            }
            database.delete(tableName(type), "\"id\" = ?", new String[]{String.valueOf(idField.get(entity))});
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        if (!tableExists(type)) {
            return;
        }
        try {
            database.delete(tableName(type), where.getSql(), where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    /**
     * The instance fields of the class and its superclasses that have a plain type.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Fields of any other type are neither stored nor read here; xUtils 2 also converts types such
     * as short, byte, char, Date and byte[].
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private synchronized boolean tableExists(Class<?> type) {
        String table = tableName(type);
        if (tables.contains(table)) {
            return true;
        }
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            if (cursor.moveToFirst()) {
                tables.add(table);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private synchronized void createTableIfNotExists(Class<?> type) {
        if (tableExists(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        boolean first = true;
        for (Field field : columns(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(field.getName()).append("\" ");
            sql.append(field.getName().equals("id") ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
        }
        database.execSQL(sql.append(')').toString());
        tables.add(tableName(type));
    }
}
