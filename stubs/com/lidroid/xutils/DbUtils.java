package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves. Keeps bean objects in
 * Android's SQLite, in the database "xUtils.db" of the app's database folder: a table per bean
 * class (named by TableUtils), a column per field under the field's name, of the type its
 * converter (ColumnConverterFactory) gives. Static fields, @Transient fields and fields of a type
 * without a converter are left out. The int or long field "id" (or "_id") is the autoincrement
 * primary key, 0 meaning "not saved yet". Every value is bound as a parameter.
 */
public class DbUtils {
    private static final String DATABASE_NAME = "xUtils.db";
    private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Set<String> createdTables = ConcurrentHashMap.newKeySet();
    private volatile boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** One instance per database file, shared by every caller. */
    public static synchronized DbUtils create(Context context) {
        File file = context.getDatabasePath(DATABASE_NAME);
        DbUtils db = instances.get(file.getAbsolutePath());
        if (db == null || !db.database.isOpen()) {
            file.getParentFile().mkdirs();
            db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            instances.put(file.getAbsolutePath(), db);
        }
        return db;
    }

    /** With true, the list operations (…All) run as one transaction each. */
    public void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Table table = table(selector.getEntityType());
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.query(quote(table.name), null, selector.getWhereClause(),
                    selector.getWhereArgs(), null, null, null);
            while (cursor.moveToNext()) {
                Object entity = newInstance(selector.getEntityType());
                table.id.set(entity, convertId(table.id, cursor.getLong(cursor.getColumnIndexOrThrow(table.id.getName()))));
                for (int i = 0; i < table.fields.size(); i++) {
                    Field field = table.fields.get(i);
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0) {
                        continue;
                    }
                    Object value = table.converters.get(i).getFieldValue(cursor, index);
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(entity, value);
                    }
                }
                result.add((T) entity);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Inserts the entity as a new row and sets its id field to the row's id. */
    public void saveBindingId(Object entity) throws DbException {
        Table table = table(entity.getClass());
        try {
            long rowId = database.insertOrThrow(quote(table.name), null, values(table, entity, false));
            table.id.set(entity, convertId(table.id, rowId));
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void saveBindingIdAll(List<?> entities) throws DbException {
        forEach(entities, new EntityAction() {
            public void apply(Object entity) throws DbException {
                saveBindingId(entity);
            }
        });
    }

    /** An entity with id 0 is inserted (and gets its id), any other replaces the row of its id. */
    public void saveOrUpdate(Object entity) throws DbException {
        Table table = table(entity.getClass());
        if (idValue(table, entity) == 0) {
            saveBindingId(entity);
            return;
        }
        try {
            database.replaceOrThrow(quote(table.name), null, values(table, entity, true));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        forEach(entities, new EntityAction() {
            public void apply(Object entity) throws DbException {
                saveOrUpdate(entity);
            }
        });
    }

    public void delete(Object entity) throws DbException {
        Table table = table(entity.getClass());
        try {
            database.delete(quote(table.name), quote(table.id.getName()) + " = ?",
                    new String[] {String.valueOf(idValue(table, entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        forEach(entities, new EntityAction() {
            public void apply(Object entity) throws DbException {
                delete(entity);
            }
        });
    }

    private interface EntityAction {
        void apply(Object entity) throws DbException;
    }

    private void forEach(List<?> entities, EntityAction action) throws DbException {
        boolean transaction = allowTransaction;
        try {
            if (transaction) {
                database.beginTransaction();
            }
            try {
                for (Object entity : entities) {
                    action.apply(entity);
                }
                if (transaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (transaction) {
                    database.endTransaction();
                }
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** The columns of a bean class; its table is created on first use. */
    private Table table(Class<?> entityType) throws DbException {
        // Every operation, finds and deletes included, creates a missing table here. In xUtils,
        // findAll returns null and delete returns without touching the database when the class has
        // no table; in this stub, findAll gives an empty list and delete runs against a freshly
        // created empty table.
        Table table = new Table(entityType);
        if (!createdTables.contains(table.name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name))
                    .append(" (").append(quote(table.id.getName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 0; i < table.fields.size(); i++) {
                sql.append(", ").append(quote(table.fields.get(i).getName())).append(' ')
                        .append(table.converters.get(i).getColumnDbType().name());
            }
            try {
                database.execSQL(sql.append(')').toString());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            createdTables.add(table.name);
        }
        return table;
    }

    private static ContentValues values(Table table, Object entity, boolean withId) throws DbException {
        ContentValues values = new ContentValues();
        try {
            if (withId) {
                values.put(table.id.getName(), idValue(table, entity));
            }
            for (int i = 0; i < table.fields.size(); i++) {
                String name = table.fields.get(i).getName();
                Object value = table.fields.get(i).get(entity);
                Object columnValue = value == null ? null : table.converters.get(i).fieldValue2ColumnValue(value);
                if (columnValue == null) {
                    values.putNull(name);
                } else if (columnValue instanceof Float || columnValue instanceof Double) {
                    values.put(name, ((Number) columnValue).doubleValue());
                } else if (columnValue instanceof Number) {
                    values.put(name, ((Number) columnValue).longValue());
                } else if (columnValue instanceof Boolean) {
                    values.put(name, ((Boolean) columnValue) ? 1L : 0L);
                } else if (columnValue instanceof byte[]) {
                    values.put(name, (byte[]) columnValue);
                } else {
                    values.put(name, columnValue.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    private static long idValue(Table table, Object entity) throws DbException {
        try {
            Object id = table.id.get(entity);
            return id == null ? 0 : ((Number) id).longValue();
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object convertId(Field idField, long rowId) {
        Class<?> type = idField.getType();
        return type == int.class || type == Integer.class ? Integer.valueOf((int) rowId) : Long.valueOf(rowId);
    }

    private static Object newInstance(Class<?> type) throws DbException {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static final class Table {
        final String name;
        Field id;
        final List<Field> fields = new ArrayList<Field>();
        final List<ColumnConverter<Object>> converters = new ArrayList<ColumnConverter<Object>>();

        Table(Class<?> entityType) throws DbException {
            name = TableUtils.getTableName(entityType);
            for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class)) {
                        continue;
                    }
                    Class<?> fieldType = field.getType();
                    // Only an int or long field named id or _id becomes the key in this stub, and
                    // a class without one throws. xUtils also takes a field marked @Id under any
                    // name and allows non-numeric ids, which it does not autoincrement.
                    if (id == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))
                            && (fieldType == int.class || fieldType == Integer.class
                                    || fieldType == long.class || fieldType == Long.class)) {
                        field.setAccessible(true);
                        id = field;
                        continue;
                    }
                    ColumnConverter<Object> converter = ColumnConverterFactory.getColumnConverter(fieldType);
                    if (converter != null) {
                        field.setAccessible(true);
                        fields.add(field);
                        converters.add(converter);
                    }
                }
            }
            if (id == null) {
                throw new DbException("no int or long id field in " + entityType.getName());
            }
        }
    }
}
