// Stands in for OkHttp 2's RequestBody; a file's body is read when it is sent.
package com.squareup.okhttp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public abstract class RequestBody {

    final String type;

    RequestBody(String type) {
        this.type = type;
    }

    abstract void write(OutputStream out) throws IOException;

    public static RequestBody create(MediaType type, File file) {
        return new RequestBody(type.toString()) {
            @Override
            void write(OutputStream out) throws IOException {
                Files.copy(file.toPath(), out);
            }
        };
    }
}
