/*
 * Records which integer image id applies to each segment and each role, plus a default id, and
 * hands the maps back as stored.
 */
package com.fenvetro.tos.homescreentab;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.enums.Segment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HeaderImagesMapping implements Serializable {
    private static final long serialVersionUID = 5284111182252797496L;

    private Integer defaultImageId;
    /**
     * These initial maps are replaced in the constructor, so passing null leaves the field null.
     */
    private Map<Segment, Integer> segments = new HashMap<>();
    private Map<IRoleInfo, Integer> roles = new HashMap<>();

    public HeaderImagesMapping(Integer defaultImageId, Map<Segment, Integer> segments, Map<IRoleInfo, Integer> roles) {
        this.defaultImageId = defaultImageId;
        this.segments = segments;
        this.roles = roles;
    }

    public Integer getDefaultImageId() {
        return defaultImageId;
    }

    public Map<Segment, Integer> getSegments() {
        return segments;
    }

    public Map<IRoleInfo, Integer> getRoles() {
        return roles;
    }

    @Override
    public String toString() {
        // The default image id is not part of this text.
        return "HeaderImagesMapping{" +
                "segments=" + segments +
                ", roles=" + roles +
                '}';
    }
}
