package com.fenvetro.tos.ui.user.util;

import java.awt.image.BufferedImage;
import java.util.function.Consumer;

/**
 * Loads images from URLs asynchronously.
 * Whenever a new URL is provided to load, any currently running operation is cancelled.
 * <br/>
 * Usage:<pre>
 * {@code
 * var imageLoader = new ImageLoader(...);
 * imageLoader.loadImage(...);
 * }
 * </pre>
 */
public class ImageLoader {
    private final Consumer<BufferedImage> imageConsumer;
    private final Consumer<Exception> exceptionConsumer;
    /**
     * Only the most recent worker is kept, and only it can be cancelled.
     */
    private ImageLoadWorker loadWorker;

    /**
     * Construct an image loader.
     * @param imageConsumer Called with the image when successfully loaded.
     * @param exceptionConsumer Called when image couldn't be loaded.
     */
    public ImageLoader(Consumer<BufferedImage> imageConsumer, Consumer<Exception> exceptionConsumer) {
        this.imageConsumer = imageConsumer;
        this.exceptionConsumer = exceptionConsumer;
    }

    /**
     * Loads the image at a specified URL.
     * If any previously submitted image is still being loaded, it gets cancelled.
     * @param url A valid URL at which the image exists.
     */
    public void loadImage(String url) {
        // A null or empty URL is ignored, and any load already running carries on.
        if (url == null || url.isEmpty()) {
            return;
        }
        if (loadWorker != null) {
            // A cancelled worker's get() throws CancellationException, so its image or error never
            // reaches the consumers.
            loadWorker.cancel(true);
        }
        loadWorker = new ImageLoadWorker(url, imageConsumer, exceptionConsumer);
        loadWorker.execute();
    }
}
