package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: a query for the rows of
 * one bean class, as conditions on its columns joined by AND. Values are bound as parameters,
 * turned into column values by the same converters that store them; "= null" means IS NULL and
 * "!= null" IS NOT NULL.
 */
public class Selector {
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=");

    private final Class<?> entityType;
    private final StringBuilder whereClause = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereClause.setLength(0);
        whereArgs.clear();
        return and(columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        if (!OPERATORS.contains(op)) {
            throw new IllegalArgumentException("operator " + op);
        }
        if (whereClause.length() > 0) {
            whereClause.append(" AND ");
        }
        whereClause.append('"').append(columnName.replace("\"", "\"\"")).append('"');
        if (value == null) {
            if (!"=".equals(op) && !"!=".equals(op) && !"<>".equals(op)) {
                throw new IllegalArgumentException("null with operator " + op);
            }
            whereClause.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            whereClause.append(' ').append(op).append(" ?");
            ColumnConverter<Object> converter = ColumnConverterFactory.getColumnConverter(value.getClass());
            Object columnValue = converter == null ? value : converter.fieldValue2ColumnValue(value);
            whereArgs.add(String.valueOf(columnValue));
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE condition with ? for each value, or null when there is none. */
    public String getWhereClause() {
        return whereClause.length() == 0 ? null : whereClause.toString();
    }

    public String[] getWhereArgs() {
        return whereArgs.toArray(new String[0]);
    }
}
