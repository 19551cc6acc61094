/*
 * Passes every write, flush and close straight to the wrapped output stream without tracing
 * anything. write(byte[]) is inherited from OutputStream and reaches the wrapped stream through
 * the three-argument write here.
 */
package com.fenrelia.Servers;

import java.io.IOException;
import java.io.OutputStream;

public class TraceOutputStream extends OutputStream {

    OutputStream os;

    public TraceOutputStream(OutputStream os) {
        this.os = os;
    }


    @Override
    public void write(int b) throws IOException {
        os.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            os.write(b, off, len);
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            os.flush();
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            os.close();
        } catch (IOException ioe) {
            throw ioe;
        }
    }
}
