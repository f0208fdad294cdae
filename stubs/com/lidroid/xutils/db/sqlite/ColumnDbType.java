package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the SQLite type of a
 * column.
 */
public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
