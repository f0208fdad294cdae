package com.lidroid.xutils.db.table;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: names the table DbUtils
 * keeps a bean class in (its full class name with '_' for '.').
 */
public class TableUtils {
    private TableUtils() {
    }

    public static String getTableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_').replace('$', '_');
    }
}
