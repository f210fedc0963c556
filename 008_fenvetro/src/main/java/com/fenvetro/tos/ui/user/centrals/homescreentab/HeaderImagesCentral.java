/*
 * Fetches header images from the server through Request calls. One call returns the current user's
 * image URL, and ImageLoader then loads the picture. The other returns every image, with its
 * segment and role mapping and a priority order, for administration. Image bytes are decoded by
 * readFromBytes. If decoding fails, readFromBytes falls back to an image bundled in the classpath.
 * Each instance keeps its own loading flag to block overlapping user-image loads.
 */
package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.homescreentab.HeaderImages;
import com.fenvetro.tos.invoker.beans.HomeTabConfigurationDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.util.ImageLoader;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;

/**
 * Central for Header Images greetings.
 */
@NonNls
public class HeaderImagesCentral {
    private final ContextDescriptor cd;
    /**
     * Set when a user-image load starts. It is cleared on a request error, or when ImageLoader
     * reports an image or an error. While it is set, further calls return at once and their
     * callbacks never run.
     */
    private boolean loading;

    public HeaderImagesCentral(ContextDescriptor cd) {
        this.cd = cd;
    }

    /**
     * Loads Header Image associated with current user from the server.
     * Calls the callback with loaded image when operation is finished successfully.
     */
    public void loadMyHeaderImage(Consumer<BufferedImage> callback) {
        if (!loading) {
            loading = true;
            new Request(this, cd, HomeTabConfigurationDescriptor.GET_HEADER_IMAGE_FOR_CURRENT_USER)
                .setListener(request -> {
                    // A request error clears the flag, so a later call can try again.
                    if (request.getError() != null) {
                        loading = false;
                        request.getError().printStackTrace();
                    } else {
                        // The server returns only a URL; the image itself is fetched separately by
                        // ImageLoader, which then clears the flag.
                        String imageUrl = request.getResult();
                        if (imageUrl != null) {
                            ImageLoader loader = new ImageLoader(
                                image -> {
                                    loading = false;
                                    callback.accept(image);
                                },
                                error -> {
                                    loading = false;
                                    error.printStackTrace();
                                }
                            );

                            loader.loadImage(imageUrl);
                        }
                    }
                })
                .send();
        }
    }

    /**
     * Requests Header Images administration information from the server.
     * In case of successful operation there will be a list of Header Image Containers delivered to callback.
     * Elements in the list are ordered according to server (non-)prioritization which is actual for client too.
     */
    public void listHeaderImages(Consumer<List<HeaderImage>> callback) {
        new Request(this, cd, HomeTabConfigurationDescriptor.GET_HEADER_IMAGES)
            .setListener(request -> {
                if (request.getError() != null) {
                    request.getError().printStackTrace();
                } else {
                    HeaderImages headerImages = request.getResult();
                    // An image is marked as default only when its id equals this value; if the
                    // default is null, no image is marked.
                    Integer defaultImage = headerImages.getMapping().getDefaultImageId();
                    Map<Integer, HeaderImage> images = new HashMap<>();
                    // Each byte array goes through readFromBytes, so bytes that cannot be read
                    // produce the fallback image instead of an exception.
                    for (Integer imageId : headerImages.getImages().keySet()) {
                        images.put(imageId,
                                new HeaderImage(
                                        readFromBytes(headerImages.getImages().get(imageId)),
                                        imageId,
                                        imageId.equals(defaultImage)
                                )
                        );
                    }
                    // Each segment maps to exactly one image id, and several segments can share
                    // one image; the segment is added to that image's list.
                    for (Segment segment : headerImages.getMapping().getSegments().keySet()) {
                        Integer imageId = headerImages.getMapping().getSegments().get(segment);
                        images.get(imageId).getSegments().add(segment);
                    }
                    // Roles map to images in the same way as segments.
                    for (IRoleInfo roleId : headerImages.getMapping().getRoles().keySet()) {
                        Integer imageId = headerImages.getMapping().getRoles().get(roleId);
                        images.get(imageId).getRoles().add(roleId);
                    }

                    // not-prioritized - sorted by id decreasing, followed by prioritized ones
                    List<Integer> prioritizedIds = headerImages.getPrioritizedList();
                    // For example, with images 1 to 5 and the prioritized list [2, 4], the others
                    // sort to [5, 3, 1]. The prioritized ids follow in server order, giving 5, 3,
                    // 1, 2, 4.
                    List<Integer> notPrioritizedIds = new ArrayList<>(images.keySet());
                    // Removing the prioritized ids first keeps an image from being added twice.
                    notPrioritizedIds.removeAll(prioritizedIds);
                    notPrioritizedIds.sort(Collections.reverseOrder(Integer::compareTo));

                    List<HeaderImage> result = new ArrayList<>();
                    Consumer<Integer> addHeaderImageToResultAction =
                            id -> result.add(images.get(id));
                    notPrioritizedIds.forEach(addHeaderImageToResultAction);
                    prioritizedIds.forEach(addHeaderImageToResultAction);

                    callback.accept(result);
                }
            })
            .send();
    }

    /**
     * Public static helper. On an IOException it prints the trace and returns the bundled fallback
     * image.
     */
    public static BufferedImage readFromBytes(byte[] bytes) {
        try {
            return ImageUtil.loadImage(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            e.printStackTrace();
            return loadImage("/com/fenvetro/tos/ui/user/prefs/resource/user-monkey.png");
        }
    }

    private static BufferedImage loadImage(String name) {
        // The try-with-resources closes the stream; a read failure is rethrown unchecked, because
        // there is no further fallback.
        try (InputStream is = HeaderImagesCentral.class.getResourceAsStream(name)) {
            return ImageUtil.loadImage(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
