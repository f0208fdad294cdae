package com.lidroid.xutils.db.converter;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the converters DbUtils uses
 * for each field type. The plain types (boolean, short, int, long, float, double, String, Date)
 * have their own; the app registers one for any other type it stores.
 */
public class ColumnConverterFactory {
    private static final Map<Class<?>, ColumnConverter<?>> registered = new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();
    private static final Map<Class<?>, ColumnConverter<?>> plain = new HashMap<Class<?>, ColumnConverter<?>>();

    static {
        // Each converter here is found by the field's exact class, and only these eight kinds have
        // one, so byte, char, byte[] and java.sql.Date fields get null and are not stored in this
        // stub, unlike xUtils, whose factory also has converters for those types.
        Class<?>[][] kinds = {
                {boolean.class, Boolean.class}, {short.class, Short.class}, {int.class, Integer.class},
                {long.class, Long.class}, {float.class, Float.class}, {double.class, Double.class},
                {String.class}, {Date.class}};
        for (Class<?>[] kind : kinds) {
            PlainConverter converter = new PlainConverter(kind[kind.length - 1]);
            for (Class<?> type : kind) {
                plain.put(type, converter);
            }
        }
    }

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> columnConverter) {
        registered.put(columnType, columnConverter);
    }

    /**
     * The converter for a field type: a registered one first, then a plain one; null when the
     * type has none (such a field is not stored).
     */
    @SuppressWarnings("unchecked")
    public static ColumnConverter<Object> getColumnConverter(Class<?> columnType) {
        ColumnConverter<?> converter = registered.get(columnType);
        if (converter == null) {
            converter = plain.get(columnType);
        }
        return (ColumnConverter<Object>) converter;
    }

    private static final class PlainConverter implements ColumnConverter<Object> {
        private final Class<?> type;

        PlainConverter(Class<?> type) {
            this.type = type;
        }

        @Override
        public Object getFieldValue(Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                return null;
            }
            if (type == Boolean.class) {
                return cursor.getInt(index) == 1;
            } else if (type == Short.class) {
                return cursor.getShort(index);
            } else if (type == Integer.class) {
                return cursor.getInt(index);
            } else if (type == Long.class) {
                return cursor.getLong(index);
            } else if (type == Float.class) {
                return cursor.getFloat(index);
            } else if (type == Double.class) {
                return cursor.getDouble(index);
            } else if (type == Date.class) {
                return new Date(cursor.getLong(index));
            }
            return cursor.getString(index);
        }

        @Override
        public Object getFieldValue(String value) {
            if (value == null) {
                return null;
            }
            if (type == Boolean.class) {
                return "1".equals(value) || "true".equalsIgnoreCase(value);
            } else if (type == Short.class) {
                return Short.valueOf(value);
            } else if (type == Integer.class) {
                return Integer.valueOf(value);
            } else if (type == Long.class) {
                return Long.valueOf(value);
            } else if (type == Float.class) {
                return Float.valueOf(value);
            } else if (type == Double.class) {
                return Double.valueOf(value);
            } else if (type == Date.class) {
                return new Date(Long.parseLong(value));
            }
            return value;
        }

        @Override
        public Object fieldValue2ColumnValue(Object value) {
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1 : 0;
            } else if (value instanceof Date) {
                return ((Date) value).getTime();
            }
            return value;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            if (type == Float.class || type == Double.class) {
                return ColumnDbType.REAL;
            } else if (type == String.class) {
                return ColumnDbType.TEXT;
            }
            return ColumnDbType.INTEGER;
        }
    }
}
