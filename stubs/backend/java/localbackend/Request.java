// Part of the stand-in for the app's backend (stubs/backend): one parsed HTTP request.
package localbackend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Method, path segments and parameters of a request. Query and body parameters share one map
 * (body values come last); url-encoded and multipart bodies are both understood.
 */
public class Request {

    /** A file part of a multipart body. */
    public static class FilePart {
        public final String name, filename;
        public final byte[] data;

        FilePart(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    public final String method;
    /** Path split at '/', without empty pieces: "/api/users/3" gives [api, users, 3]. */
    public final List<String> segments = new ArrayList<>();
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    public final Map<String, FilePart> files = new LinkedHashMap<>();

    public Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod().toUpperCase();
        for (String s : exchange.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                segments.add(decode(s.getBytes(StandardCharsets.ISO_8859_1), false));
            }
        }
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    /** Last value given for the name, or "" when absent. */
    public String get(String name) {
        List<String> values = params.get(name);
        return values == null ? "" : values.get(values.size() - 1);
    }

    public List<String> all(String name) {
        return params.getOrDefault(name, List.of());
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The parameter as a number, or -1 when it is absent or not a number. */
    public int getInt(String name) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String segment(int i) {
        return i < segments.size() ? segments.get(i) : null;
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(name.getBytes(StandardCharsets.ISO_8859_1), true),
                    decode(value.getBytes(StandardCharsets.ISO_8859_1), true));
        }
    }

    /**
     * Percent-decodes ('+' is a space in forms and queries) and reads the bytes as UTF-8, or as
     * ISO-8859-1 when they are not valid UTF-8 (HttpClient's form entity uses that by default).
     */
    static String decode(byte[] raw, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i++) {
            byte b = raw[i];
            if (b == '+' && plusIsSpace) {
                out.write(' ');
            } else if (b == '%' && i + 2 < raw.length && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
                out.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return text(out.toByteArray());
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private void parseMultipart(byte[] body, String contentType) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                Matcher filename = FILENAME.matcher(headers);
                if (filename.find()) {
                    files.put(name.group(1), new FilePart(name.group(1), filename.group(1), content));
                } else {
                    add(name.group(1), text(content));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
