package com.fenvetro.tos.ui.user.util;

import com.fenvetro.io.URLInputStream;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

/**
 * Retrieves images by URL in the background.
 */
public class ImageLoadWorker extends SwingWorker<BufferedImage, Void> {
    private final Consumer<BufferedImage> imageConsumer;
    private final Consumer<Exception> exceptionConsumer;
    private final String url;

    /**
     * Construct an image loader that can be instructed to {@link SwingWorker#execute execute()} or
     * {@link SwingWorker#cancel cancel()} as required.
     * @param url The location of the image to retrieve.
     * @param imageConsumer Called with the image when successfully loaded.
     * @param exceptionConsumer Called when image couldn't be loaded.
     */
    public ImageLoadWorker(String url, Consumer<BufferedImage> imageConsumer, Consumer<Exception> exceptionConsumer) {
        this.imageConsumer = imageConsumer;
        this.exceptionConsumer = exceptionConsumer;
        this.url = url;
    }

    @Override
    protected BufferedImage doInBackground() throws Exception {
        // The stream is closed even when decoding throws. The exception then reaches done()
        // wrapped in an ExecutionException.
        try (URLInputStream us = new URLInputStream(url)) {
            return ImageUtil.loadImage(us);
        }
    }

    @Override
    protected void done() {
        try {
            // SwingWorker calls done() on the event dispatch thread once the work has finished, so
            // get() returns at once.
            acceptIfPresented(imageConsumer, get());
        } catch (InterruptedException ignored) {
            // no-op: interrupted while waiting, nothing to deliver
        } catch (CancellationException ignored) {
            // no-op: the load was cancelled, nothing to deliver
        } catch (ExecutionException e) {
            // The consumer gets the ExecutionException wrapper; the real failure is its cause.
            acceptIfPresented(exceptionConsumer, e);
        }
    }

    /**
     * Either consumer may be null; that outcome is then silently dropped.
     */
    private static <T> void acceptIfPresented(Consumer<T> consumer, T value) {
        if (consumer != null) {
            consumer.accept(value);
        }
    }
}
