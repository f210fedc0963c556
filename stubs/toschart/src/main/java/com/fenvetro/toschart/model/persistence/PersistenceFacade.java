// Stand-in for the chart engine (com.fenvetro.toschart): stores chart content as text.
package com.fenvetro.toschart.model.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

public class PersistenceFacade {
    private PersistenceFacade() {
    }

    /**
     * Writes the object as Base64 text of its serialized form; an object that cannot be written
     * fails with {@link CoderException}.
     */
    public static String encodeToString(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new CoderException("Cannot encode " + object, e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Reads back what {@link #encodeToString} wrote; other text fails with {@link CoderException}.
     */
    public static Object decodeFromString(String encoded) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            throw new CoderException("Cannot decode stored chart content", e);
        }
    }
}
