/*
 * Resolves resource:NAME as a class resource of the current MIDlet.
 */
package org.microemu.cldc.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;
import org.microemu.cldc.ClosedConnection;

/** Stand-in for the Siemens phone's resource: scheme, which MicroEmulator lacks: resource:NAME reads the program's resource NAME. */
public class Connection implements ClosedConnection, InputConnection {

    private String name;

    public javax.microedition.io.Connection open(String name) throws IOException {
        this.name = name.substring(name.indexOf(':') + 1);
        return this;
    }

    public InputStream openInputStream() throws IOException {
        InputStream input = MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream("/" + name);
        if (input == null) {
            throw new IOException("no resource " + name);
        }
        return input;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public void close() {
    }
}
