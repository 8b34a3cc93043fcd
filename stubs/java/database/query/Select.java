package database.query;

import database.core.Model;

/**
 * Stands in for the ORM's select builder (no registry serves the library):
 * new Select().all().from(Model.class) selects every column of the model's table.
 */
public class Select {
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
