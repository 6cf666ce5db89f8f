/*
 * Stand-in for the LitePal database library, which no registry here serves (see README). A model
 * extends DataSupport; its int and String fields are its columns.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.tablemanager.Connector;

public class DataSupport {

    /** Inserts this object as a new row; false when the insert fails. */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                values.put(field.getName().toLowerCase(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = Connector.getDatabase();
        try {
            return db.insert(tableName(getClass()), null, values) != -1;
        } finally {
            db.close();
        }
    }

    /** conditions[0] is the where clause, the rest are the values for its '?'s. */
    public static Query where(String... conditions) {
        Query query = new Query();
        query.where = conditions[0];
        query.whereArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        return query;
    }

    public static Query order(String column) {
        Query query = new Query();
        query.orderBy = column;
        return query;
    }

    public static String tableName(Class<?> model) {
        return model.getSimpleName().toLowerCase();
    }

    public static List<Field> columns(Class<?> model) {
        List<Field> columns = new ArrayList<>();
        for (Field field : model.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    public static class Query {
        private String where;
        private String[] whereArgs;
        private String orderBy;
        private String limit;

        public Query limit(int rows) {
            limit = String.valueOf(rows);
            return this;
        }

        /** Reads each matching row back into a new object of the model class. */
        public <T> List<T> find(Class<T> model) {
            List<T> rows = new ArrayList<>();
            SQLiteDatabase db = Connector.getDatabase();
            try (Cursor cursor = db.query(tableName(model), null, where, whereArgs, null, null, orderBy, limit)) {
                while (cursor.moveToNext()) {
                    T row = model.getDeclaredConstructor().newInstance();
                    for (Field field : columns(model)) {
                        int column = cursor.getColumnIndexOrThrow(field.getName().toLowerCase());
                        field.set(row, field.getType() == int.class ? cursor.getInt(column) : cursor.getString(column));
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                db.close();
            }
            return rows;
        }
    }
}
