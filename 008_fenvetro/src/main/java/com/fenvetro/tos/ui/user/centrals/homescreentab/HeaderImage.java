package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.enums.Segment;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

/**
 * A header image with the segments and roles it is shown to.
 */
public class HeaderImage {
    private final BufferedImage image;
    private final int id;
    private final boolean defaultImage;
    private final Set<Segment> segments = new HashSet<>();
    private final Set<IRoleInfo> roles = new HashSet<>();

    public HeaderImage(BufferedImage image, int id, boolean defaultImage) {
        this.image = image;
        this.id = id;
        this.defaultImage = defaultImage;
    }

    /**
     * Returns the segments the image is shown to; the set is the image's own and may be changed.
     */
    public Set<Segment> getSegments() {
        return segments;
    }

    /**
     * Returns the roles the image is shown to; the set is the image's own and may be changed.
     */
    public Set<IRoleInfo> getRoles() {
        return roles;
    }

    @Override
    public String toString() {
        return "HeaderImage{" + id + (defaultImage ? ", default" : "") + ", " + image.getWidth() + "x" +
            image.getHeight() + ", segments=" + segments + ", roles=" + roles + "}";
    }
}
