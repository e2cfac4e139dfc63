/* Part of the backend replacement in stubs/server: a stand-in for the app's server, which can't be had. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One HTTP request as the handlers read it: path segments, query, headers and the body in its three encodings. */
final class Request {

    /** A failed call: answered with this status and {"message": ...}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One part of a multipart body; filename is null for a text field. */
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    final String method;
    final String[] seg;
    private final HttpExchange exchange;
    private final Map<String, List<String>> query;
    private final byte[] body;

    Request(HttpExchange exchange, String prefix) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        seg = exchange.getRequestURI().getPath().substring(prefix.length()).split("/", -1);
        query = decode(exchange.getRequestURI().getRawQuery());
        body = exchange.getRequestBody().readAllBytes();
    }

    /** True for this method and path, where "*" stands for any one segment. */
    boolean is(String m, String... parts) {
        if (!method.equals(m) || seg.length != parts.length) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].equals("*") && !parts[i].equals(seg[i])) {
                return false;
            }
        }
        return true;
    }

    String q(String key) {
        return first(query, key);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    boolean isJson() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.startsWith("{");
    }

    JsonObject json() {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) {
            throw new Fail(400, "A JSON object is expected");
        }
        return e.getAsJsonObject();
    }

    Map<String, List<String>> form() {
        return decode(new String(body, StandardCharsets.UTF_8));
    }

    Map<String, List<Part>> parts() {
        Map<String, List<Part>> parts = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(header("Content-Type")));
        if (!b.find()) {
            throw new Fail(400, "A multipart body is expected");
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                        .add(new Part(file.find() ? file.group(1) : null, Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            }
            pos = next;
        }
        return parts;
    }

    static String first(Map<String, ? extends List<?>> map, String key) {
        List<?> values = map.get(key);
        if (values == null || values.isEmpty()) {
            return "";
        }
        Object v = values.get(0);
        return v instanceof Part ? ((Part) v).text() : String.valueOf(v);
    }

    private static Map<String, List<String>> decode(String text) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
