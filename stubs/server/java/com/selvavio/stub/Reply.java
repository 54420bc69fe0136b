/*
 * Stand-in for the app's backend (not part of the app): one answer, written as the JSON that
 * the app's BaseMessage reads: {"code", "message", "result": {"<Model>": object or list}}.
 */
package com.selvavio.stub;

import java.util.List;
import java.util.Map;

public class Reply {

    public static final String OK = "10000";
    public static final String NONE = "14001";

    final String code;
    final String message;
    final String model;
    final Object result;

    private Reply(String code, String message, String model, Object result) {
        this.code = code;
        this.message = message;
        this.model = model;
        this.result = result;
    }

    public static Reply ok() {
        return new Reply(OK, "ok", null, null);
    }

    public static Reply fail(String code, String message) {
        return new Reply(code, message, null, null);
    }

    public static Reply object(String model, Row row) {
        return row == null ? fail(NONE, "not found") : new Reply(OK, "ok", model, row);
    }

    public static Reply list(String model, List<Row> rows) {
        return new Reply(OK, "ok", model, rows);
    }

    /** Page pageId (1-based) of rows; an empty page answers NONE, never an empty list. */
    public static Reply page(String model, List<Row> rows, String pageId, int size) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageId));
        } catch (RuntimeException e) {
            page = 1;
        }
        int from = (page - 1) * size;
        if (from >= rows.size()) return fail(NONE, "no more");
        return list(model, rows.subList(from, Math.min(rows.size(), from + size)));
    }

    public String toJson() {
        StringBuilder sb = new StringBuilder("{\"code\":");
        str(sb, code).append(",\"message\":");
        str(sb, message).append(",\"result\":{");
        if (model != null) {
            str(sb, model).append(':');
            if (result instanceof List) {
                sb.append('[');
                List<?> rows = (List<?>) result;
                for (int i = 0; i < rows.size(); i++) {
                    if (i > 0) sb.append(',');
                    obj(sb, (Map<?, ?>) rows.get(i));
                }
                sb.append(']');
            } else {
                obj(sb, (Map<?, ?>) result);
            }
        }
        return sb.append("}}").toString();
    }

    private static void obj(StringBuilder sb, Map<?, ?> row) {
        sb.append('{');
        boolean first = true;
        for (Map.Entry<?, ?> e : row.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            str(sb, String.valueOf(e.getKey())).append(':');
            str(sb, e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        sb.append('}');
    }

    private static StringBuilder str(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"');
    }
}
