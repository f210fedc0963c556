/*
 * Bundles image bytes keyed by integer id, an ordered list of ids and a HeaderImagesMapping, all
 * set once in the constructor and returned as the same references.
 */
package com.fenvetro.tos.homescreentab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HeaderImages implements Serializable {
    private static final long serialVersionUID = -7689113591007829100L;

    private final Map<Integer, byte[]> images;
    private final List<Integer> prioritizedList;
    private final HeaderImagesMapping mapping;

    public HeaderImages(Map<Integer, byte[]> images, List<Integer> prioritizedList, HeaderImagesMapping mapping) {
        this.images = images;
        this.prioritizedList = prioritizedList;
        this.mapping = mapping;
    }

    public Map<Integer, byte[]> getImages() {
        return images;
    }

    public List<Integer> getPrioritizedList() {
        return prioritizedList;
    }

    public HeaderImagesMapping getMapping() {
        return mapping;
    }

    @Override
    public String toString() {
        // Arrays print as type and hash, not their bytes, and the prioritized list is left out.
        return "HeaderImages{images=" + images + ", mapping=" + mapping + "}";
    }
}
