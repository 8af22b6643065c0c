/*
 * Stand-in for LitePal's ClusterQuery (LitePal is served by no registry reachable here): the
 * select(...).order(...).find(Class) chain the app calls, read back into new model objects.
 */
package org.litepal.crud;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private final String[] columns;
    private String orderBy;

    ClusterQuery(String[] columns) {
        // "*" asks for every column.
        this.columns = Arrays.asList(columns).contains("*") ? null : columns;
    }

    /**
     * An ORDER BY clause, such as "times desc".
     */
    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = DataSupport.database(modelClass).query(modelClass.getSimpleName(), columns, null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T row = modelClass.newInstance();
                for (Field field : DataSupport.fields(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        field.set(row, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
