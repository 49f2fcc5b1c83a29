/*
 * Converts java.sql.Date to and from JSON strings in the "MMM d, yyyy" form. It is registered
 * through FACTORY, which answers only for that exact class. JSON null maps to null in both
 * directions.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.TypeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlDateTypeAdapter extends TypeAdapter<Date> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Exact class comparison, so subclasses of java.sql.Date and java.util.Date itself get
            // null here, and Gson keeps looking for another adapter.
            return type.getRawType() == Date.class
                    ? (TypeAdapter<T>) new SqlDateTypeAdapter()
                    : null;
        }
    };

    /**
     * SimpleDateFormat is not thread-safe, hence the synchronized read and write sharing this one
     * instance. It uses the default locale, so month names parse only when they match that locale.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateTypeAdapter() {
    }

    @Override
    public synchronized Date read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            // Only the millisecond instant is kept. Text that cannot be parsed becomes a
            // JsonSyntaxException.
            java.util.Date parsed = format.parse(reader.nextString());
            return new Date(parsed.getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter writer, Date value) throws IOException {
        // A null String passed to writer.value is written as JSON null.
        writer.value(value == null ? null : format.format(value));
    }
}
