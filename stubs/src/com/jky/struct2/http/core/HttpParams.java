/* Stand-in for the in-house struct2 library's request parameters: ordered form fields and file parts. */
package com.jky.struct2.http.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public HttpParams() {
    }

    /** Sets a form field; a null key or value is ignored (a null value removes the field). */
    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    /** Sets a form field from any value's text; a File value becomes a file part. */
    public void put(String key, Object value) {
        if (value instanceof File) {
            addFile(key, (File) value);
        } else {
            put(key, value == null ? null : String.valueOf(value));
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        putFile(key, file);
    }

    /** Adds a file part (sent as multipart/form-data by a POST); like the library, refuses a file that isn't there. */
    public void putFile(String key, File file) throws FileNotFoundException {
        if (file != null && !file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        addFile(key, file);
    }

    private void addFile(String key, File file) {
        if (key == null) {
            return;
        }
        if (file == null) {
            files.remove(key);
        } else {
            files.put(key, file);
        }
    }

    /** The form fields, in insertion order. */
    public Map<String, String> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    /** The file parts, in insertion order. */
    public Map<String, File> getFiles() {
        return Collections.unmodifiableMap(files);
    }

    /** The form fields as a UTF-8 url-encoded string ("a=1&b=2"), empty when there are none. */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
