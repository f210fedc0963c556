/*
 * Caches thumbnail images by id and fetches each missing one from a server address that the
 * constructor requests. Callers queue a callback per id, and only the first caller for an id
 * starts a load. Loads wait until processTomcatAddress has the address, which then starts a load
 * for every queued id. A successful load caches the image, runs all queued callbacks and drops the
 * queue. A failed load drops the queue without calling the callbacks, so a later request tries
 * again.
 */
package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.invoker.beans.HomeTabConfigurationDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.util.ImageLoader;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;

public class ThumbnailImagesCentral {

    public static final PropertyKey<ThumbnailImagesCentral> KEY = new PropertyKey<>(ThumbnailImagesCentral.class, false);

    public static ThumbnailImagesCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    @NonNls
    private final static Logging log = Logging.getLogging(ThumbnailImagesCentral.class);

    private final Map<Integer, BufferedImage> imagesMap = new HashMap<>();
    private final Map<Integer, List<Consumer<BufferedImage>>> waitingCallbacksMap = new HashMap<>();
    /**
     * Null until the address request succeeds, and stays null after a failure, so queued ids are
     * then never loaded.
     */
    private String tomcatAddress;

    public ThumbnailImagesCentral(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, this);
        new Request(this, cd, HomeTabConfigurationDescriptor.GET_TOMCAT_ADDRESS)
                .setListener(this::processTomcatAddress)
                .send();
    }

    /**
     * A cached image is delivered synchronously inside this call. Otherwise the callback runs
     * later, or not at all if the load fails.
     */
    public void loadThumbnailImage(int thumbnailId, Consumer<BufferedImage> callback) {
        BufferedImage image = imagesMap.get(thumbnailId);
        if (image != null) {
            callback.accept(image);
            return;
        }
        List<Consumer<BufferedImage>> imageCallbacks = waitingCallbacksMap.get(thumbnailId);
        boolean alreadyRequested = imageCallbacks != null;
        if (!alreadyRequested) {
            imageCallbacks = new ArrayList<>();
            waitingCallbacksMap.put(thumbnailId, imageCallbacks);
        }
        imageCallbacks.add(callback);
        // until the address is known, pending ids are loaded from processTomcatAddress
        if (tomcatAddress != null && !alreadyRequested) {
            loadImage(thumbnailId);
        }
    }

    /**
     * Ids of zero or below raise an exception that reaches the caller of loadThumbnailImage or
     * processTomcatAddress.
     */
    private void loadImage(int thumbnailId) {
        if (thumbnailId <= 0) {
            throw new IllegalArgumentException("thumbnailId should be positive");
        }
        Consumer<Exception> exceptionConsumer = (e) -> {
            log.error("Can't load image: " + thumbnailId, e);
            waitingCallbacksMap.remove(thumbnailId);
        };
        Consumer<BufferedImage> imageConsumer = (image) -> processImage(thumbnailId, image);
        ImageLoader loader = new ImageLoader(imageConsumer, exceptionConsumer);
        String imageUrl = getImageUrl(thumbnailId);
        loader.loadImage(imageUrl);
    }

    private void processImage(int thumbnailId, BufferedImage image) {
        imagesMap.put(thumbnailId, image);
        List<Consumer<BufferedImage>> imageCallbacks = waitingCallbacksMap.get(thumbnailId);
        imageCallbacks.forEach(consumer -> consumer.accept(image));
        waitingCallbacksMap.remove(thumbnailId);
    }

    /**
     * For id 42 this yields the address followed by "/thumbnail?id=42".
     */
    private String getImageUrl(int thumbnailId) {
        return tomcatAddress + String.format("/thumbnail?id=%d", thumbnailId);
    }

    /**
     * On success, loads every id queued while the address was unknown. On failure, the queued
     * callbacks stay waiting.
     */
    private void processTomcatAddress(Request request) {
        if (request.checkError()) {
            log.error("Can't get tomcat address", request.getError());
        } else {
            tomcatAddress = request.getResult();
            waitingCallbacksMap.keySet().forEach(this::loadImage);
        }
    }
}
