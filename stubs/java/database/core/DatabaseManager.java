package database.core;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the ORM's database manager (no registry serves the library): opens the SQLite file
 * the config names and creates a model's table on its first use. Callers that come before init()
 * (the app runs it on a background thread) wait for it.
 */
public final class DatabaseManager {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    private DatabaseManager() {
    }

    public static synchronized void init(DatabaseConfig config) {
        helper = new SQLiteOpenHelper(config.context, config.name, null, config.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        created.clear();
        DatabaseManager.class.notifyAll();
    }

    /** The open database, with the table of type (when given) created. */
    public static synchronized SQLiteDatabase open(Class<? extends Model> type) {
        while (helper == null) {
            try {
                DatabaseManager.class.wait();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (type != null && created.add(type)) {
            db.execSQL(TableInfo.of(type).createSql());
        }
        return db;
    }
}
