// Stands in for OkHttp 2's RequestBody (c.e.a.y): c = create(type, file); the file is read when
// the body is sent.
package c.e.a;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public abstract class y {

    final String type;

    y(String type) {
        this.type = type;
    }

    abstract void write(OutputStream out) throws IOException;

    public static y c(t type, File file) {
        return new y(type.toString()) {
            @Override
            void write(OutputStream out) throws IOException {
                Files.copy(file.toPath(), out);
            }
        };
    }
}
