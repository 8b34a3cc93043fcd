package database.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import database.core.DatabaseManager;
import database.core.Model;
import database.core.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the ORM's query on one table (no registry serves the library):
 * where (values bound as parameters, Boolean as 1/0), offset, limit, execute() and count().
 */
public class From {
    private final Class<? extends Model> type;
    private final TableInfo table;
    private String where;
    private final List<String> args = new ArrayList<>();
    private Integer offset;
    private Integer limit;

    From(Class<? extends Model> type) {
        this.type = type;
        table = TableInfo.of(type);
    }

    /**
     * A second where() call here replaces the earlier clause while its values are added to the
     * earlier ones, unlike the ORM, which joins successive clauses with AND.
     */
    public From where(String clause, Object... values) {
        where = clause;
        for (Object value : values) {
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public From offset(int offset) {
        this.offset = offset;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public <T> ArrayList<T> execute() {
        List<String> params = new ArrayList<>(args);
        String sql = "SELECT * FROM " + table.name + (where == null ? "" : " WHERE " + where);
        if (limit != null || offset != null) {
            sql += " LIMIT ? OFFSET ?";
            params.add(String.valueOf(limit == null ? -1 : limit));
            params.add(String.valueOf(offset == null ? 0 : offset));
        }
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = DatabaseManager.open(type).rawQuery(sql, params.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                list.add(table.<T>read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int count() {
        SQLiteDatabase db = DatabaseManager.open(type);
        String sql = "SELECT COUNT(*) FROM " + table.name + (where == null ? "" : " WHERE " + where);
        return (int) DatabaseUtils.longForQuery(db, sql, args.toArray(new String[0]));
    }
}
