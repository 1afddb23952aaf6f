/*
 * Builds a multipart/form-data request body in memory, then sends it in one piece. The constructor
 * opens the connection and sets the POST method, the boundary and the token header. Each
 * addFilePart appends one boundary-framed part, and finish closes the body and streams it with a
 * fixed length. finish then returns the response lines or throws for any status but 200. Calls
 * must end with finish, and it can run only once per instance.
 */
package com.telbevel.isoddesign.network;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST. Parts are collected first and sent by finish(), so header fields
 * added after a part still go out as request headers.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    /**
     * The same string opens every part and, with a trailing "--", closes the body in finish; the
     * Content-Type header set in the constructor tells the server what it is.
     */
    private final String boundary = "----IsodBoundary" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    /**
     * The token goes in the authToken header, as MyAPI sends it.
     */
    public MultipartUtility(String requestURL, String charset, String authToken) throws IOException {
        this.charset = charset;
        // openConnection does not connect yet, so request properties can still be set until finish
        // opens the output stream.
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("authToken", authToken);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The part's type comes from the file extension alone, and the check is case-sensitive:
        // "a.png" goes as image/png, while "a.PNG" or "a.webp" goes as image/jpeg.
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + (fileName.endsWith(".png") ? "image/png" : "image/jpeg") + LINE_FEED
                + LINE_FEED);
        // The whole file is copied into the in-memory body in 8 KB chunks, so memory use grows
        // with the size of every file added.
        try (InputStream in = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; )
                body.write(buffer, 0, read);
        }
        // This CRLF ends the part's data before the next boundary or the closing one.
        write(LINE_FEED);
    }

    /**
     * This only takes effect before finish opens the output; after that, HttpURLConnection refuses
     * new request properties with an IllegalStateException.
     */
    public void addHeaderField(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    /**
     * Sends the request and returns the response body's lines.
     *
     * @throws IOException when sending fails or the server answers other than 200 OK
     */
    public List<String> finish() throws IOException {
        // The closing delimiter must come last, so nothing may be added after this call.
        write("--" + boundary + "--" + LINE_FEED);
        // A fixed length sends a Content-Length header instead of chunked transfer, and it must
        // equal the bytes written next.
        connection.setFixedLengthStreamingMode(body.size());
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        try {
            int status = connection.getResponseCode();
            // Only 200 counts as success; a 201 or 204 also throws here.
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("Server returned non-OK status: " + status);
            List<String> response = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
                String line;
                while ((line = reader.readLine()) != null)
                    response.add(line);
            }
            return response;
        } finally {
            // This runs both after the lines are read and after the status exception.
            connection.disconnect();
        }
    }

    /**
     * The charset given to the constructor encodes all framing text; an unknown charset name
     * throws UnsupportedEncodingException, which is an IOException.
     */
    private void write(String text) throws IOException {
        body.write(text.getBytes(charset));
    }
}
