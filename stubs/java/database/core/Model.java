package database.core;

import android.content.ContentValues;

/**
 * Stands in for the ORM's model base (no registry serves the library): save()
 * inserts the row, then updates it by id; delete() removes it.
 */
public abstract class Model {
    Long id;

    public final void save() {
        TableInfo table = TableInfo.of(getClass());
        ContentValues values = table.values(this);
        if (id == null) {
            id = DatabaseManager.open(getClass()).insert(table.name, null, values);
        } else {
            DatabaseManager.open(getClass()).update(table.name, values, table.id + " = ?", new String[]{id.toString()});
        }
    }

    public final void delete() {
        TableInfo table = TableInfo.of(getClass());
        DatabaseManager.open(getClass()).delete(table.name, table.id + " = ?", new String[]{String.valueOf(id)});
        id = null;
    }
}
