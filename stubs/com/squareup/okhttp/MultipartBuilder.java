// Stands in for OkHttp 2's MultipartBuilder: a multipart/form-data body of form-data parts.
package com.squareup.okhttp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MultipartBuilder {

    public static final MediaType FORM = MediaType.parse("multipart/form-data");

    /**
     * Defaults to form-data here; OkHttp's MultipartBuilder defaults to multipart/mixed.
     */
    private MediaType type = FORM;
    // each part: its Content-Disposition and its body, a y or the bytes of a text value
    private final List<Object[]> parts = new ArrayList<>();

    public MultipartBuilder type(MediaType type) {
        this.type = type;
        return this;
    }

    public MultipartBuilder addFormDataPart(String name, String filename, RequestBody body) {
        parts.add(new Object[]{"form-data; name=\"" + name + "\"; filename=\"" + filename + "\"", body});
        return this;
    }

    public MultipartBuilder addFormDataPart(String name, String value) {
        parts.add(new Object[]{"form-data; name=\"" + name + "\"", value.getBytes(UTF_8)});
        return this;
    }

    /**
     * With no parts this gives a body of just the closing boundary; OkHttp throws
     * IllegalStateException.
     */
    public RequestBody build() {
        String boundary = UUID.randomUUID().toString();
        return new RequestBody(type + "; boundary=" + boundary) {
            @Override
            void write(OutputStream out) throws IOException {
                for (Object[] part : parts) {
                    String head = "--" + boundary + "\r\nContent-Disposition: " + part[0] + "\r\n";
                    if (part[1] instanceof RequestBody) head += "Content-Type: " + ((RequestBody) part[1]).type + "\r\n";
                    out.write((head + "\r\n").getBytes(UTF_8));
                    if (part[1] instanceof RequestBody) ((RequestBody) part[1]).write(out);
                    else out.write((byte[]) part[1]);
                    out.write("\r\n".getBytes(UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
            }
        };
    }
}
