/*
 * Stand-in for xUtils 2's WhereBuilder (the xUtils library is not served by any registry): a WHERE
 * clause built from conditions, each value bound as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    /**
     * Adds the other builder's conditions in parentheses, so they count as one condition.
     */
    public WhereBuilder and(WhereBuilder group) {
        sql.append(" AND (").append(group.sql).append(')');
        args.addAll(group.args);
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    private WhereBuilder append(String connector, String column, String op, Object value) {
        if (connector != null) {
            sql.append(' ').append(connector).append(' ');
        }
        sql.append('"').append(column).append("\" ").append(op).append(" ?");
        args.add(String.valueOf(value));
        return this;
    }
}
