/*
 * Fetches a closed-caption file for a video and caches it by video id. load first tells the
 * listener which id it is handling. It then answers at once from the cache, or fails at once when
 * the URL root property is missing. Otherwise it runs a two-request fetch on the executor: list
 * the caption assets for the video to get the first asset id, then fetch that asset as XML, adjust
 * it and write it to a temporary file. The listener then receives either the file or a failure.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.auth.utils.NewsProvidersAuthUtils;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;

/**
 * This class loads closed captions for Reuters video news using kaltura TTML-files.
 */
@NonNls
class ClosedCaptionsReutersLoader implements ClosedCaptionsLoader {
    private static final Logging log = Logging.getLogging(ClosedCaptionsReutersLoader.class);

    private final Executor executor;

    /**
     * Maps video id to caption file; a concurrent map because it is read on the calling thread and
     * filled on executor threads.
     */
    private final Map<String, File> cache = new ConcurrentHashMap<>();

    public ClosedCaptionsReutersLoader(@NotNull Executor executor) {
        this.executor = Objects.requireNonNull(executor, "executor");
    }

    @Override
    public void load(@NotNull String token, @NotNull Map<String, String> properties, @NotNull String videoId, @NotNull ClosedCaptionsListener listener) {
        listener.setClosedCaptionId(videoId);
        File file = cache.get(videoId);
        if (file != null) {
            listener.closedCaptionLoaded(videoId, file);
            return;
        }
        String baseUrl = properties.get("reuters.kaltura.api.urlroot");
        if (baseUrl == null) {
            listener.closedCaptionFailed(videoId);
            log.warn("reuters.kaltura.api.urlroot is not set");
            return;
        }
        executor.execute(() -> {
            // ConcurrentHashMap.computeIfAbsent stores nothing when the function returns null, so
            // a failed load is retried on the next request for that id, while a successful one is
            // fetched only once.
            File result = cache.computeIfAbsent(videoId, id -> load(baseUrl, token, id));
            if (result == null)
                listener.closedCaptionFailed(videoId);
            else
                listener.closedCaptionLoaded(videoId, result);
        });
    }

    @Nullable
    private static File load(@NotNull String baseUrl, @NotNull String token, @NotNull String videoId) {
        try {
            final String closedCaptionId = getClosedCaptionId(baseUrl, token, videoId);
            // An empty id means the list held no caption asset, which is reported as a plain
            // failure rather than an exception.
            if (closedCaptionId.isEmpty())
                return null;
            return getClosedCaptionFile(baseUrl, token, closedCaptionId);
        } catch (Exception e) {
            log.warn("Cannot load subtitles for " + videoId, e);
            return null;
        }
    }

    @NotNull
    private static String getClosedCaptionId(@NotNull String baseUrl, @NotNull String token, @NotNull String videoId) throws Exception {
        // return empty string if closedCaptionId not found
        String idUrl = String.format(
                "%1$s?service=caption_captionAsset&action=list&filter%%3AentryIdEqual=%2$s&ks=%3$s",
                baseUrl, videoId, NewsProvidersAuthUtils.encodeURL(token));
        // The doubled percent in the format yields %3A, the URL-encoded colon in the filter
        // parameter name; the XPath takes the id of the first listed item.
        return NewsProvidersAuthUtils.loadString(idUrl, "/xml/result/objects/item[1]/id");
    }

    @NotNull
    private static File getClosedCaptionFile(@NotNull String baseUrl, @NotNull String token, @NotNull String captionId) throws Exception {
        String ttmlURL = String.format("%1$s?service=caption_captionAsset&action=serve&captionAssetId=%2$s&ks=%3$s",
                baseUrl, captionId, NewsProvidersAuthUtils.encodeURL(token));
        Document doc = NewsProvidersAuthUtils.loadXML(ttmlURL);

        ClosedCaptionsLoaderUtils.customizeTTML(doc);

        // The returned file is what gets cached and handed to listeners.
        return ClosedCaptionsLoaderUtils.createTempFile("TOS-RIT", ".ttml", doc);
    }
}
