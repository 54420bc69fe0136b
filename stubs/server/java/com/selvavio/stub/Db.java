/*
 * Stand-in for the app's backend (not part of the app): the in-memory store, one list of rows
 * per table, ids counted per table from 1.
 */
package com.selvavio.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Db {

    private final Map<String, List<Row>> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    public synchronized List<Row> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Stores the row with the next id of its table and an uptime when it has none. */
    public synchronized Row insert(String table, Row row) {
        int id = ids.merge(table, 1, Integer::sum);
        row.put("id", String.valueOf(id));
        row.putIfAbsent("uptime", now());
        table(table).add(row);
        return row;
    }

    public synchronized Row find(String table, String id) {
        return first(table, r -> r.get("id").equals(id));
    }

    public synchronized Row first(String table, Predicate<Row> where) {
        for (Row r : table(table)) if (where.test(r)) return r;
        return null;
    }

    public synchronized List<Row> where(String table, Predicate<Row> where) {
        List<Row> out = new ArrayList<>();
        for (Row r : table(table)) if (where.test(r)) out.add(r);
        return out;
    }

    /** Matching rows, newest (highest id) first. */
    public synchronized List<Row> newest(String table, Predicate<Row> where) {
        List<Row> out = where(table, where);
        Collections.reverse(out);
        return out;
    }

    public synchronized boolean remove(String table, Predicate<Row> where) {
        return table(table).removeIf(where);
    }

    public synchronized void clear() {
        tables.clear();
        ids.clear();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
