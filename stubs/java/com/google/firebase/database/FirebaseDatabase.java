// Stand-in for the Firebase Realtime Database client: the whole database is one JSON document,
// read from the path or URL in the system property "velvivio.database" (default stubs/database.json).
package com.google.firebase.database;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FirebaseDatabase {
    static final String PROPERTY = "velvivio.database";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Key order of the real database: all-digit keys numerically first, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean na = a.matches("[0-9]+"), nb = b.matches("[0-9]+");
        if (na != nb) return na ? -1 : 1;
        if (na) {
            String sa = a.replaceFirst("^0+(?=.)", ""), sb = b.replaceFirst("^0+(?=.)", "");
            if (sa.length() != sb.length()) return sa.length() - sb.length();
            int c = sa.compareTo(sb);
            if (c != 0) return c;
        }
        return a.compareTo(b);
    };

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference(String path) { return new DatabaseReference(path); }

    /** Reads and parses the whole document; returns its root as plain Java values. */
    static Object readDocument() throws Exception {
        String where = System.getProperty(PROPERTY, "stubs/database.json");
        byte[] bytes;
        if (where.matches("^[A-Za-z][A-Za-z0-9+.-]+:.*")) {
            try (InputStream in = new URL(where).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                bytes = out.toByteArray();
            }
        } else {
            bytes = Files.readAllBytes(Paths.get(where));
        }
        JSONTokener tokener = new JSONTokener(new String(bytes, StandardCharsets.UTF_8));
        Object root = tokener.nextValue();
        char after = tokener.nextClean(); // end of text reads as 0 or '\uffff'
        if (after != 0 && after != '\uffff') throw new IllegalArgumentException("Trailing text after the JSON document in " + where);
        return convert(root);
    }

    /** JSON value to the values the database hands out; null and empty nodes do not exist (null). */
    static Object convert(Object json) {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = convert(o.opt(k));
                if (v != null) map.put(k, v);
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < a.length(); i++) {
                Object v = convert(a.opt(i));
                if (v != null) map.put(String.valueOf(i), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof Number) {
            Number n = (Number) json;
            if (n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte) return n.longValue();
            double d = n.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.2e18) return (long) d;
            return d;
        }
        if (json instanceof String || json instanceof Boolean) return json;
        return null; // JSONObject.NULL
    }
}
