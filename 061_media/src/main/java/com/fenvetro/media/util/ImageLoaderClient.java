package com.fenvetro.media.util;

/**
 * Marks a class whose images are loaded through {@link ImageLoader}, from its own resources.
 */
public interface ImageLoaderClient {
}
