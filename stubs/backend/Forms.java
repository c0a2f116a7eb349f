/*
 * Back-end stand-in (stubs/backend): stands in for the real server's request parsing. Reads the
 * parameters the app's loopj AsyncHttpClient sends: a URL query (GET), an
 * application/x-www-form-urlencoded body (POST), or a multipart/form-data body (POST with a File,
 * e.g. ProfileApi.updateProfile's "image").
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Forms {
    /** One uploaded file of a multipart body. */
    static final class Part {
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private Forms() {
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** a=1&b=%D0%90 into out; later values of a repeated name win. */
    static void parseQuery(String query, Map<String, String> out) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Text fields go to fields, file parts (those with a filename) to files. */
    static void parseBody(String contentType, byte[] body, Map<String, String> fields, Map<String, Part> files) {
        if (body.length == 0) return;
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) parseMultipart(m.group(1), body, fields, files);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), fields);
        }
    }

    private static void parseMultipart(String boundary, byte[] body, Map<String, String> fields, Map<String, Part> files) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) break;
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            String name = header(headers, "name");
            String filename = header(headers, "filename");
            Matcher ct = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)").matcher(headers);
            String partType = ct.find() ? ct.group(1).trim() : "application/octet-stream";
            if (name != null) {
                if (filename != null) files.put(name, new Part(filename, partType, data));
                else fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = dataEnd + 2; // at the "--boundary" that ends this part
        }
    }

    private static String header(String headers, String attribute) {
        Matcher m = Pattern.compile("(?i)[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
