/*
 * Stateless singleton mapper that casts its input to SQLiteDatabase and passes it to
 * DatabaseStore.mapDatabase; any other input type fails the cast.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.database.sqlite.SQLiteDatabase;

final class SqliteDatabaseMapper implements DatabaseStore.Mapper {
    private static final DatabaseStore.Mapper INSTANCE = new SqliteDatabaseMapper();

    private SqliteDatabaseMapper() {
    }

    public static DatabaseStore.Mapper getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object obj) {
        return DatabaseStore.mapDatabase((SQLiteDatabase) obj);
    }
}
