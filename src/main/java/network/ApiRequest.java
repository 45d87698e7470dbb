/*
 * Packs seventeen text positions and an optional file into a multipart/form-data POST and returns
 * the response body as text. fields() maps the positions to their form names and drops null or
 * empty values, except that page is kept when empty. send() writes those fields, then the file
 * part, then the closing boundary. It reads the reply only when the status is 200.
 */
package network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import utils.AppConfig;

/**
 * One API call as built by ApiClient.buildRequest: the 18 positions of the builder, sent as a
 * multipart/form-data POST to AppConfig.apiUrl.
 */
public class ApiRequest {

    /**
     * Field names of positions 1 to 17; position 18 is the file part "image".
     */
    private static final String[] NAMES = {"method", "page", "quote_id", "search", "like", "cat_id", "type", "tags",
            "name", "p10", "user_id", "email", "password", "p14", "p15", "device_id", "p17"};

    /**
     * Read by index against NAMES, so it must hold at least 17 entries; fields() throws
     * ArrayIndexOutOfBoundsException on a shorter array and ignores extras.
     */
    private final String[] values;
    private final File file;

    /**
     * @param values positions 1 to 17 (page as text)
     * @param file   position 18, may be null
     */
    public ApiRequest(String[] values, File file) {
        this.values = values;
        this.file = file;
    }

    /**
     * The text fields to send, by name. Empty values are left out; page is always sent.
     */
    public Map<String, String> fields() {
        // LinkedHashMap keeps NAMES order, so the parts go out in the same order on every call.
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < NAMES.length; i++) {
            // Index 1 is page, kept even when empty; a null value is dropped at every index.
            if (values[i] != null && (!values[i].isEmpty() || i == 1)) {
                fields.put(NAMES[i], values[i]);
            }
        }
        return fields;
    }

    /**
     * Posts the request and returns the response body. Any HTTP error status throws IOException.
     */
    public String send() throws IOException {
        // A random UUID gives a boundary that is unlikely to occur inside a field value or the
        // file bytes.
        String boundary = "----ApiRequest" + UUID.randomUUID();
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.apiUrl).openConnection();
        try {
            // Timeouts are in milliseconds: 15 s to connect and 30 s for each read wait.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // The try-with-resources closes the body stream before getResponseCode runs, so the
            // whole body has been written first.
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                for (Map.Entry<String, String> field : fields().entrySet()) {
                    // Each part is "--" plus the boundary, CRLF, its Content-Disposition header, a
                    // blank line, the UTF-8 value and a closing CRLF.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(field.getValue().getBytes(StandardCharsets.UTF_8));
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                if (file != null) {
                    // Guessed from the file name's extension, for example photo.jpg gives
                    // image/jpeg; when nothing is known, application/octet-stream is used.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    // The file is streamed in 8 KB chunks through copy rather than read into
                    // memory whole.
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                // The delimiter with two trailing dashes marks the end of the multipart body.
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }

            // Any status other than 200, other 2xx codes included, becomes an IOException carrying
            // the code, for example "HTTP 500"; the error body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                // Decoded as UTF-8 whatever charset the response declares.
                return body.toString("UTF-8");
            }
        } finally {
            // Runs after success and after any exception, releasing the connection either way.
            connection.disconnect();
        }
    }

    /**
     * Copies until read returns -1; neither stream is closed here, so the callers own closing
     * them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
