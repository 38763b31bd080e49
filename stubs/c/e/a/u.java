// Stands in for OkHttp 2's MultipartBuilder (c.e.a.u): e = FORM, i = type, e(name, filename,
// body) and d(name, value) = addFormDataPart, h = build (a multipart/form-data body).
package c.e.a;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class u {

    public static final t e = t.c("multipart/form-data");

    private t type = e;
    // each part: its Content-Disposition and its body, a y or the bytes of a text value
    private final List<Object[]> parts = new ArrayList<>();

    public u i(t type) {
        this.type = type;
        return this;
    }

    public u e(String name, String filename, y body) {
        parts.add(new Object[]{"form-data; name=\"" + name + "\"; filename=\"" + filename + "\"", body});
        return this;
    }

    public u d(String name, String value) {
        parts.add(new Object[]{"form-data; name=\"" + name + "\"", value.getBytes(UTF_8)});
        return this;
    }

    public y h() {
        String boundary = UUID.randomUUID().toString();
        return new y(type + "; boundary=" + boundary) {
            @Override
            void write(OutputStream out) throws IOException {
                for (Object[] part : parts) {
                    String head = "--" + boundary + "\r\nContent-Disposition: " + part[0] + "\r\n";
                    if (part[1] instanceof y) head += "Content-Type: " + ((y) part[1]).type + "\r\n";
                    out.write((head + "\r\n").getBytes(UTF_8));
                    if (part[1] instanceof y) ((y) part[1]).write(out);
                    else out.write((byte[]) part[1]);
                    out.write("\r\n".getBytes(UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
            }
        };
    }
}
