/*
 * Static entry points that send shared config requests: update, save, fetch data, fetch a scaled
 * image, save an image, fetch an item, and fetch lineages. Each method builds a Request from a
 * descriptor constant and an argument array, then attaches a RequestResultListener subclass that
 * supplies only its own localized error text, and sends it. The outcome arrives later at the
 * caller's SharedConfigListener. On error the shared listener logs the message with the cause and
 * passes the throwable to onFailure; on success it casts the result to the expected type and
 * passes it on.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.invoker.beans.SharedConfigDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class SharedConfigLoader {

    @NonNls
    private static final Logging log = Logging.getLogging(SharedConfigLoader.class);

    /**
     * Eagerly created and passed as the first argument of every Request; the private constructor
     * prevents other instances.
     */
    private static final SharedConfigLoader INSTANCE = new SharedConfigLoader();

    /**
     * Localized format strings; each %s is filled in getErrorMessage with the item, data, link, id
     * or joined ids of that call.
     */
    private static final String COULD_NOT_UPDATE_CONFIG_ERROR = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLoader.CouldNotUpdateConfigError",
            "Could not update shared config. Config = %s");

    private static final String COULD_NOT_SAFE_CONFIG_ERROR = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLoader.CouldNotSafeConfigError",
            "Could not safe shared config. Config = %s");

    private static final String COULD_NOT_LOAD_DATA_ERROR = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLoader.CouldNotLoadDataError",
            "Could not successfully load shared configuration data. Item's id = %s");

    private static final String COULD_NOT_LOAD_IMAGE_ERROR = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLoader.CouldNotLoadImageError", 
            "Could not successfully load shared configuration item image. Item's link = %s");

    private static final String COULD_NOT_SAVE_IMAGE_ERROR = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLoader.CouldNotSaveImageError", 
            "Could not successfully save shared configuration item image. Item's id = %s");

    private static final String COULD_NOT_LOAD_ITEM = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLoader.CouldNotLoadItem",
            "Could not successfully load shared configuration item. Item's id = %s");

    private static final String COULD_NOT_LOAD_LINEAGE = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.SharedConfigLoader.CouldNotLoadLineage",
            "Could not successfully load shared configuration lineages. Item ids = %s");

    private SharedConfigLoader() {}
    
    /**
     * Fire and forget: the result listener ignores both outcomes, so a failure shows up only in
     * the log.
     */
    public static void updateSharedConfig(ContextDescriptor requestCd, SharedConfigItem configItem) {

        Request saveSharedConfigRequest = new Request(INSTANCE, requestCd,
                SharedConfigDescriptor.UPDATE_SHARED_CONFIG, new Object[] {configItem});

        saveSharedConfigRequest.setListener(new RequestResultListener<SharedConfigItem>(saveSharedConfigRequest,
                new SharedConfigListener<SharedConfigItem>() {
                    @Override
                    public void onResultReceived(SharedConfigItem result) {}

                    @Override
                    public void onFailure(Throwable cause) {}
                }) {
            @Override
            protected String getErrorMessage() {
                return String.format(COULD_NOT_UPDATE_CONFIG_ERROR, configItem);
            }
        }).send();
    }
    
    /**
     * The listener receives the saved item returned by the request.
     */
    public static void saveSharedConfig(ContextDescriptor requestCd, SharedConfigData configData,
            SharedConfigListener<SharedConfigItem> listener) {

        Request saveSharedConfigRequest = new Request(INSTANCE, requestCd,
                                            SharedConfigDescriptor.SAVE_SHARED_CONFIG, new Object[] {configData});

        saveSharedConfigRequest.setListener(new RequestResultListener<SharedConfigItem>(saveSharedConfigRequest,
                                                                                        listener) {
            @Override
            protected String getErrorMessage() {
                return String.format(COULD_NOT_SAFE_CONFIG_ERROR, configData);
            }
        }).send();
    }

    public static void getSharedConfigData(ContextDescriptor requestCd, String link,
                                           SharedConfigListener<SharedConfigData> listener) {

        Request getSharedConfigDataRequest = new Request(INSTANCE, requestCd,
                SharedConfigDescriptor.GET_SHARED_CONFIG_DATA, new Object[] {link});

        getSharedConfigDataRequest.setListener(new RequestResultListener<SharedConfigData>(getSharedConfigDataRequest,
                                                                                           listener) {
            @Override
            protected String getErrorMessage() {
                return String.format(COULD_NOT_LOAD_DATA_ERROR, link);
            }
        }).send();
    }

    /**
     * Width and height travel as request arguments after the link.
     */
    public static void getSharedItemImage(ContextDescriptor requestCd, String link,
                                          SharedConfigListener<byte[]> listener,
                                          int expectedWidth, int expectedHeight) {

        Request getSharedItemImageRequest = new Request(INSTANCE, requestCd,
                SharedConfigDescriptor.GET_SHARED_ITEM_SCALED_IMAGE_BYTES,
                new Object[] {link, expectedWidth, expectedHeight});

        getSharedItemImageRequest.setListener(new RequestResultListener<byte[]>(getSharedItemImageRequest,
                                                                                listener) {
            @Override
            public void requestCompleted(Request request) {
                if (request.checkError()) {
                    onError(request.getError());
                } else {
                    byte[] imageBytes = (byte[]) request.getResult();
                    listener.onResultReceived(imageBytes);
                }
            }

            @Override
            protected String getErrorMessage() {
                return String.format(COULD_NOT_LOAD_IMAGE_ERROR, link);
            }
        }).send();
    }

    /**
     * The image is encoded before any request is built, so an IOException reaches the caller
     * directly and nothing is sent.
     */
    public static void saveSharedItemImage(ContextDescriptor requestCd, long itemId,
                                           RenderedImage image,
                                           SharedConfigListener<Object> listener) throws IOException {

        byte[] imageBytes = ImageUtil.toBytes(image);

        Request saveSharedItemImageRequest = new Request(INSTANCE, requestCd,
                SharedConfigDescriptor.SAVE_SHARED_ITEM_IMAGE_BYTES,
                new Object[]{itemId, imageBytes});

        saveSharedItemImageRequest.setListener(new RequestResultListener<Object>(saveSharedItemImageRequest,
                                                                                 listener) {
            @Override
            protected String getErrorMessage() {
                return String.format(COULD_NOT_SAVE_IMAGE_ERROR, itemId);
            }
        }).send();
    }

    public static void getSharedConfigItem(ContextDescriptor requestCd, String link,
                                           SharedConfigListener<SharedConfigItem> listener) {

        Request getSharedConfigItemRequest = new Request(INSTANCE, requestCd,
                SharedConfigDescriptor.GET_SHARED_CONFIG_ITEM, new Object[]{link});

        getSharedConfigItemRequest.setListener(new RequestResultListener<SharedConfigItem>(getSharedConfigItemRequest,
                                                                                           listener) {
            @Override
            protected String getErrorMessage() {
                return String.format(COULD_NOT_LOAD_ITEM, link);
            }
        }).send();
    }

    public static void getSharedConfigLineages(ContextDescriptor requestCd, List<String> links,
                                               SharedConfigListener<Collection<SharedConfigItem>> listener) {

        Request getSharedConfigItemRequest = new Request(INSTANCE, requestCd,
                SharedConfigDescriptor.GET_SHARED_CONFIG_LINEAGES, new Object[]{links});

        getSharedConfigItemRequest.setListener(new RequestResultListener<Collection<SharedConfigItem>>(
                                                        getSharedConfigItemRequest, listener) {
            @Override
            protected String getErrorMessage() {
                // Ids are joined with commas; an empty list leaves the placeholder empty.
                return String.format(COULD_NOT_LOAD_LINEAGE, String.join(",", links));
            }
        }).send();
    }

    /**
     * Shared completion handling for every request here; subclasses only supply the error text, or
     * in one case also override completion.
     */
    private static abstract class RequestResultListener<R> implements RequestListener<Request> {

        private final SharedConfigListener<R> resultListener;
        protected final Request request;

        private RequestResultListener(Request request, SharedConfigListener<R> resultListener) {
            this.request = request;
            this.resultListener = resultListener;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void requestCompleted(Request request) {
            // The error check decides the branch; on success the result is cast unchecked to R, so
            // a wrong type surfaces only inside the listener.
            if (request.checkError()) {
                onError(request.getError());
            } else {
                resultListener.onResultReceived((R) request.getResult());
            }
        }

        protected abstract String getErrorMessage();

        /**
         * Logs before notifying, so a failure is recorded even when the listener ignores it, as in
         * updateSharedConfig.
         */
        protected void onError(Throwable error) {
            log.error(getErrorMessage() + "\nReason:", error);
            resultListener.onFailure(error);
        }
    }
}
