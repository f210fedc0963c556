package com.fenvetro.tos.ui.user.prefs;

import java.io.IOException;
import java.io.InputStream;

/**
 * AvatarSource allows to get name and content of a profile picture.
 */
public interface AvatarSource {

    /**
     * Returns the name of a profile picture(avatar).
     */
    String getName();

    /**
     * Returns InputStream which provides content of a profile picture(avatar).
     */
    InputStream openStream() throws IOException;
}
