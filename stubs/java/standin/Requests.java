// Part of the stand-in for the router server of HD Router (see RouterServer): reads what a
// request carries (query string, multipart/form-data body).
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Requests {

    /** One multipart part: its file name (null for a text field) and its bytes. */
    record Part(String fileName, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private Requests() {
    }

    /** "a=1&b=x%20y" -> {a=1, b=x y}; a key without '=' maps to "". Later keys win. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException badEscape) {
            return text;
        }
    }

    /**
     * The parts of a multipart/form-data body by field name; empty when the content type is not
     * multipart or has no boundary. The body is handled as ISO-8859-1 text, which maps each byte
     * to one char, so part bodies come back byte for byte.
     */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")
                || !boundary.find()) {
            return parts;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) {
                break; // closing delimiter
            }
            int headersEnd = all.indexOf("\r\n\r\n", start);
            int next = headersEnd < 0 ? -1 : all.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) {
                break; // truncated body
            }
            String headers = all.substring(start, headersEnd);
            String name = attribute(headers, "name");
            if (name != null) {
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                }
                byte[] data = all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name, new Part(fileName, data));
            }
            pos = next + 2;
        }
        return parts;
    }

    /** A Content-Disposition attribute such as name="file" ("; name=" never matches "filename="). */
    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
