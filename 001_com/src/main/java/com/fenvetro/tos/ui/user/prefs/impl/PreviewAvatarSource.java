/*
 * Names eight bundled sample avatar images, four user and four admin variants, each opened as a
 * classpath resource.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.ui.user.prefs.AvatarSource;

import java.io.InputStream;

import org.jetbrains.annotations.NonNls;

/**
 * Avatar images for previews.
 */
public enum PreviewAvatarSource implements AvatarSource {
    @NonNls
    USER_MAN("user-man.png"),
    @NonNls
    USER_WOMAN("user-woman.png"),
    @NonNls
    USER_PENGUIN("user-penguin.png"),
    @NonNls
    USER_MONKEY("user-monkey.png"),
    @NonNls
    ADMIN_MAN("admin-man.png"),
    @NonNls
    ADMIN_WOMAN("admin-woman.png"),
    @NonNls
    ADMIN_PENGUIN("admin-penguin.png"),
    @NonNls
    ADMIN_MONKEY("admin-monkey.png");

    @NonNls
    public static final String RESOURCE_PATH_STRING = "resource/%s";

    private final String resource;

    PreviewAvatarSource(String resource) {
        this.resource = resource;
    }

    @Override
    public String getName() {
        return resource;
    }

    @Override
    public InputStream openStream() {
        // The path has no leading slash, so Class.getResourceAsStream resolves it relative to
        // AvatarSource's package: USER_MAN becomes
        // com/fenvetro/tos/ui/user/prefs/resource/user-man.png, and a missing file yields null.
        return AvatarSource.class.getResourceAsStream(String.format(RESOURCE_PATH_STRING, resource));
    }
}
