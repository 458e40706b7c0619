package com.prirotor.mobile.commons.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * A {@link SelectionBuilder} class that provides a useful syntax to create and execute SQLite
 * queries. The class provides two main categories of methods:
 * <ul>
 * <li>Methods that allow you to construct <i>WHERE</i> clauses.
 * <li>Helper methods that <i>execute</i> a query on an instance of {@link SQLiteDatabase}.
 * </ul>
 * The helper methods execute an action (delete, update or query) using the current state of
 * the builder as the <i>WHERE</i> clause.
 * <p>
 * The <i>WHERE</i> clause is built using a logical <i>AND</i> of all terms.
 */
public class SelectionBuilder {
    private String table = null;

    private Map<String, String> projectionMap = Maps.newMap();

    private StringBuilder selection = new StringBuilder();

    private ArrayList<String> selectionArgs = ArrayLists.newArrayList();

    private String groupBy = null;

    private String having = null;

    /**
     * Appends {@code clause} to the {@code WHERE} clause, surrounded by parentheses. If {@code
     * selectionArgs} are provided, they are collected in order and bound to the <code>'?'</code>
     * characters of the clause when the statement is executed.
     * 
     * <b>It is up to you to ensure that SQL injection does not occur when passing
     * values in.</b>
     *
     * <p>
     * When adding additional clauses, the conjunction <i>AND</i> is appended.
     * 
     * @param clause The clause to be inserted (<i>without</i> the parentheses).
     * @param selectionArgs The value to be bound to the '?' in the clause.
     * @return The modified {@link SelectionBuilder}.
     */
    public SelectionBuilder where(final String clause, final String... selectionArgs) {
        // An empty or null clause is skipped, but passing arguments with it throws, because they
        // would have no '?' to bind to.
        if (TextUtils.isEmpty(clause)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments=");
            }
        } else {
            // If there already was a clause inserted, then append " AND".
            if (this.selection.length() > 0) {
                // Each clause was wrapped in parentheses, so joining with AND keeps a clause
                // containing OR from mixing with its neighbours.
                this.selection.append(" AND ");
            }

            // Append the clause and add in the arguments (if any).
            this.selection.append("(").append(clause).append(")");
            if (selectionArgs != null) {
                // Arguments accumulate across calls in call order and must match the order of the
                // '?' placeholders in the combined selection.
                Collections.addAll(this.selectionArgs, selectionArgs);
            }
        }
        return this;
    }

    /**
     * Sets the "table" field in the builder, used to form the {@code FROM} clause of the SQL
     * statement. In the case of joins, multiple tables can be included as the source.
     * 
     * @param table The table name(s) to be used in the FROM clause.
     * @return The modified {@link SelectionBuilder}.
     */
    public SelectionBuilder setTable(final String table) {
        this.table = table;
        return this;
    }

    /**
     * Sets the table (<i>FROM tableFormat</i> in the eventual sql statement) of this selection
     * builder, replacing each '?' in {@code tableFormat} with the next of {@code values},
     * surrounded by double quotes.
     * 
     * @param tableFormat
     *            -- table name to be used in the FROM clause
     * @param values
     *            -- field values substituted for '?' in the table format
     * @return The modified {@link SelectionBuilder}.
     */
    public SelectionBuilder tableWithArgs(final String tableFormat, final String... values) {
        if (values != null && values.length > 0) {
            // The limit of values.length + 1 keeps any '?' beyond the supplied values in the last
            // part as literal text; with fewer '?' than values the extra values are ignored.
            final String[] parts = tableFormat.split("[?]", values.length + 1);
            final StringBuilder query = new StringBuilder(parts[0]);

            for (int i = 1; i < parts.length; i++) {
                // Embedded double quotes are doubled so a value cannot close the quoted identifier.
                query.append('"').append(String.valueOf(values[i - 1]).replace("\"", "\"\"")).append('"')
                        .append(parts[i]);
            }

            table = query.toString();
        } else {
            table = tableFormat;
        }

        return this;
    }

    /**
     * Verify that a table was specified.
     * 
     * @throws IllegalStateException
     */
    private void checkTable() {
        if (table == null) {
            throw new IllegalStateException(
                    "Table not specified");
        }
    }

    /**
     * Automatically converts a column name like "blah" to "TableName.blah". This is used to prevent
     * collisions with columns in the same name in different tables.
     * <p>
     * The mapping must be specified as a from->to pair, so in the above example it would be:
     * 
     * <pre>
     * [&quot;blah&quot;, &quot;TableName&quot;]
     * </pre>
     * 
     * @param from column name
     * @param to table whose name is put in front of the column to resolve the naming collision.
     * @return The modified {@link SelectionBuilder}.
     */
    public SelectionBuilder mapColumn(final String from, final String to) {
        // Only the from column is rewritten, so mapColumn("_id", "items") turns "_id" into
        // "items._id" in a projection.
        projectionMap.put(from, to + "." + from);
        return this;
    }

    /**
     * Returns an empty string, not null, when no clause was added.
     */
    public String getSelection() {
		return selection.toString();
    }
    
    public String[] getSelectionArgs() {
    	return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
    /**
     * Apply the ProjectionMap to the argument (really column name).
     * 
     * @param columns
     */
    private void applyProjectionMap(final String[] columns) {
        // Modifies the caller's array in place, so the column names passed to query are changed
        // after the call.
        for (int i = 0; i < columns.length; i++) {
            final String mappedColumn = projectionMap.get(columns[i]);
            if (mappedColumn != null) {
                columns[i] = mappedColumn;
            }
        }
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + table + ", selection=" + getSelection()
        		 + ", selectionArgs=" + Arrays.toString(getSelectionArgs())+ "projectionMap = "+ projectionMap +" ]";
    }

    /**
     * Execute a query using the current builder state, with the projection map applied to the
     * columns.
     * 
     * @param db
     *            the {@link SQLiteDatabase} to be queried
     * @param distinct
     *            whether each returned row should be unique
     * @param columns
     *            the columns to return, or null for all
     * @param orderBy
     * @param limit
     * 
     * @return A {@link Cursor} object over the database record
     */
    public Cursor query(final SQLiteDatabase db, final boolean distinct, final String[] columns,
    						final String orderBy, final String limit) {
        // Throws IllegalStateException before touching the database if neither setTable nor
        // tableWithArgs was called.
        checkTable();
        if (columns != null) {
            applyProjectionMap(columns);
        }
        Logger.log("SelectionBuilder", "query(columns=" + Arrays.toString(columns) + ", distinct=" + distinct + ") "
                + this);
        // groupBy and having are never assigned in this class, so they always pass null.
        return db.query(distinct, table, columns, getSelection(), getSelectionArgs(), groupBy, having,
        		orderBy, limit);
    }

    /**
     * Execute an update using the current builder state.
     * 
     * @param db
     *            A {@link SQLiteDatabase} instance on which the update will take place.
     * @param insertionValues
     *            The {@link ContentValues} to be written to the matching rows.
     * @return The number of rows affected.
     * @throws IllegalStateException
     */
    public int update(final SQLiteDatabase db, final ContentValues insertionValues) {
        checkTable();
        Logger.log("SelectionBuilder", "update() " + this);
        // With no where clause the selection is empty, which updates every row in the table.
        return db.update(table, insertionValues, getSelection(), getSelectionArgs());
    }

    /**
     * Execute a delete using the current builder state.
     * 
     * @param db The {@link SQLiteDatabase} instance on which the delete operation will take place.
     * @return The number of rows affected.
     * @throws IllegalStateException
     */
    public int delete(final SQLiteDatabase db) {
        checkTable();
        Logger.log("SelectionBuilder", "delete() " + this);
        // With no where clause every row in the table is deleted.
        return db.delete(table, getSelection(), getSelectionArgs());
    }
}
