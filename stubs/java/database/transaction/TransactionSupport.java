package database.transaction;

import database.core.DatabaseManager;

/**
 * Stands in for the ORM's transaction calls (no registry serves the library): a
 * transaction on the app's database, on the calling thread.
 */
public final class TransactionSupport {
    private TransactionSupport() {
    }

    public static void beginTransaction() {
        DatabaseManager.open(null).beginTransaction();
    }

    public static void setTransactionSuccessful() {
        DatabaseManager.open(null).setTransactionSuccessful();
    }

    public static void endTransaction() {
        DatabaseManager.open(null).endTransaction();
    }
}
