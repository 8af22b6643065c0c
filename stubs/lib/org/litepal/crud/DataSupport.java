/*
 * Stand-in for LitePal's DataSupport (LitePal is served by no registry reachable here), with only
 * what the app calls: a model class is a table named after it, each of its fields (those of its
 * superclasses below DataSupport too) a text column; rows live in SQLite through Android's
 * SQLiteDatabase, values passed as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;

public class DataSupport {
    private static final String DATABASE = "litepal.db";
    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();

    /**
     * Inserts this object as a new row.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return database(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
    }

    /**
     * Deletes every row of the model's table and returns how many there were.
     */
    public static int deleteAll(Class<?> modelClass) {
        return database(modelClass).delete(modelClass.getSimpleName(), null, null);
    }

    public static ClusterQuery select(String... columns) {
        return new ClusterQuery(columns);
    }

    static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The app's database, with the model's table created on first use.
     */
    static SQLiteDatabase database(Class<?> modelClass) {
        if (db == null || context != LitePalApplication.getContext()) {
            context = LitePalApplication.getContext();
            db = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
            tables.clear();
        }
        if (!tables.add(modelClass)) {
            return db;
        }
        StringBuilder columns = new StringBuilder();
        for (Field field : fields(modelClass)) {
            columns.append(columns.length() == 0 ? "" : ", ").append(field.getName()).append(" TEXT");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName() + " (" + columns + ")");
        return db;
    }
}
