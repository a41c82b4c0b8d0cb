/*
 * Writes strings to the wrapped stream as UTF-8 bytes. println ends each line with CR LF, and
 * close closes the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Menulis baris teks UTF-8 ke sebuah stream.
 */
public final class LogWriter {
    private final OutputStream out;

    public LogWriter(OutputStream out) {
        this.out = out;
    }

    public void print(String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    public void println(String text) throws IOException {
        print(text + "\r\n");
    }

    public void close() throws IOException {
        out.close();
    }
}
