/*
 * Stand-in for the LitePal database library, which no registry here serves (see README). Opens the
 * database that assets/litepal.xml names, with a table for each class it maps.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

public class Connector {
    /**
     * Returns a new open handle; the caller closes it. Tables are created when missing, with an
     * integer id and a column per field of the model, named in lower case.
     */
    public static SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        String config;
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("assets/litepal.xml is missing", e);
        }
        Matcher name = Pattern.compile("<dbname value=\"([^\"]+)\"").matcher(config);
        if (!name.find()) {
            throw new IllegalStateException("litepal.xml names no dbname");
        }
        SQLiteDatabase db = context.openOrCreateDatabase(name.group(1) + ".db", Context.MODE_PRIVATE, null);
        Matcher mapping = Pattern.compile("<mapping class=\"([^\"]+)\"").matcher(config);
        while (mapping.find()) {
            Class<?> model;
            try {
                model = Class.forName(mapping.group(1));
            } catch (ClassNotFoundException e) {
                db.close();
                throw new IllegalStateException(e);
            }
            StringBuilder sql = new StringBuilder("create table if not exists ")
                    .append(DataSupport.tableName(model)).append(" (id integer primary key autoincrement");
            for (Field field : DataSupport.columns(model)) {
                sql.append(", ").append(field.getName().toLowerCase())
                        .append(field.getType() == int.class ? " integer" : " text");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }
}
