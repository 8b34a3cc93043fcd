/*
 * Holds the builder's application context; version defaults to 1 and name stays null unless set.
 */
package database.core;

import android.content.Context;

/**
 * Stands in for the ORM's database settings (no registry serves the library): file name and schema version.
 */
public class DatabaseConfig {
    final Context context;
    final String name;
    final int version;

    private DatabaseConfig(Builder builder) {
        context = builder.context.getApplicationContext();
        name = builder.name;
        version = builder.version;
    }

    public static class Builder {
        private final Context context;
        private String name;
        private int version = 1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
