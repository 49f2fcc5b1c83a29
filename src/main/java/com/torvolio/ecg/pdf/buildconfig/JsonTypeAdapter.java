/*
 * Base class for converting between a type T and JSON with Gson's streaming API. Subclasses
 * implement only readValue and writeValue. The final methods route strings, readers, writers and
 * JsonElement trees through those two. nullSafe wraps an adapter so that JSON null maps to Java
 * null in both directions.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

public abstract class JsonTypeAdapter<T> {
    /**
     * 读取json数据为一个目标类型。
     *
     * @param json 序列化的一个json字符串
     * @return 解析好的类型
     */
    public final T fromJson(String json) throws IOException {
        return fromReader(new StringReader(json));
    }

    /**
     * 读取序列化的json到类型。
     */
    public final T fromReader(Reader in) throws IOException {
        // Reads a single value. Any input left after that value is not checked.
        JsonReader jsonReader = new JsonReader(in);
        return readValue(jsonReader);
    }

    /**
     * 解析传入的json到类型。
     */
    public abstract T readValue(JsonReader in) throws IOException;

    /**
     * 将解析后的json类型转换为一个json字符串
     */
    public final String toJson(T value) {
        StringWriter stringWriter = new StringWriter();
        // Writing to a StringWriter cannot throw IOException, so the catch only satisfies the
        // compiler.
        try {
            writeJson(stringWriter, value);
        } catch (IOException e) {
            throw new AssertionError(e); // No I/O writing to a StringWriter.
        }
        return stringWriter.toString();
    }

    /**
     * 将解析后的json类型写入到一个输出流中。
     */
    public final void writeJson(Writer out, T value) throws IOException {
        // The caller owns out; it is neither flushed nor closed here.
        JsonWriter writer = new JsonWriter(out);
        writeValue(writer, value);
    }

    /**
     * 将解析后的json类型写入到一个writer中。
     */
    public abstract void writeValue(JsonWriter out, T value) throws IOException;

    /**
     * 将解析后的类型序列化为JsonElement节点
     */
    public final JsonElement toJsonTree(T value) {
        try {
            // JsonTreeWriter builds a JsonElement in memory instead of text, so the same
            // writeValue serves both outputs.
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            writeValue(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            // The IOException is rethrown as an unchecked JsonIOException so callers need no
            // throws clause.
            throw new JsonIOException(e);
        }
    }

    /**
     * 将JsonElement转换为一个解析好的类型
     */
    public final T fromJsonTree(JsonElement jsonTree) {
        try {
            // JsonTreeReader presents the element as a token stream, so readValue works unchanged.
            return readValue(new JsonTreeReader(jsonTree));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    /**
     * 将原有的类型流转换为一个空安全的类型处理类
     */
    public final JsonTypeAdapter<T> nullSafe() {
        // The wrapper handles null itself and delegates every other value to the enclosing adapter
        // through JsonTypeAdapter.this.
        return new JsonTypeAdapter<T>() {
            @Override
            public void writeValue(JsonWriter out, T value) throws IOException {
                // A null value becomes a JSON null, so the wrapped writeValue never receives null.
                if (value == null) {
                    out.nullValue();
                } else {
                    JsonTypeAdapter.this.writeValue(out, value);
                }
            }

            @Override
            public T readValue(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    // nextNull consumes the null token, so the reader moves past it before null is
                    // returned.
                    reader.nextNull();
                    return null;
                }
                return JsonTypeAdapter.this.readValue(reader);
            }
        };
    }

}
