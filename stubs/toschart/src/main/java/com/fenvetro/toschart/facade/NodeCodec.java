// Stand-in for the chart engine (com.fenvetro.toschart): how the facade stores chart objects as
// text.
package com.fenvetro.toschart.facade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Writes a serializable object as Base64 text of its serialized form and reads it back.
 */
final class NodeCodec {
    private NodeCodec() {
    }

    static String encode(Serializable node) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(node);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot encode " + node, e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Text that is not such a form fails with {@link IllegalArgumentException}.
     */
    static Object decode(String encoded) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot decode a chart node", e);
        }
    }
}
