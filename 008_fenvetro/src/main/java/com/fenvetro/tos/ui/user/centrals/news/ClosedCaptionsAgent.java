/*
 * Forwards caption load requests from one view to the shared ClosedCaptionsCentral. It wraps the
 * caller's listener so that every callback reaches it through Threads.invokeLater rather than on
 * the thread that produced it. When the context reports it is disconnected, the agent unregisters
 * itself from its central. Without a central, the caller gets only the video id back.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class ClosedCaptionsAgent extends BaseAgent<ClosedCaptionsCentral> {

    public ClosedCaptionsAgent(@NotNull ContextDescriptor cd) {
        super(cd, ClosedCaptionsCentral.KEY);
        Objects.requireNonNull(cd, "cd");
        // Fires on every ROOT change. While disconnected, it unregisters if a central is attached.
        cd.addListener(SystemContext.ROOT, key -> {
            if (!SystemContext.ROOT.isConnected(cd) && central != null) {
                central.unregisterAgent(this);
            }
        });
    }

    public void loadClosedCaptions(@NotNull NewsSource newsSource, @NotNull String videoId,
                                   @NotNull ClosedCaptionsListener listener) {
        // With no central, only the id is reported; no loaded or failed callback follows.
        if (central == null) {
            listener.setClosedCaptionId(videoId);
            return;
        }
        central.loadClosedCaptions(newsSource, videoId, new EdtClosedCaptionsListener(listener));
    }

    /**
     * Each method posts its call to the wrapped listener with Threads.invokeLater, so the listener
     * never runs inside the loader's own call stack.
     */
    private static final class EdtClosedCaptionsListener implements ClosedCaptionsListener {
        private final ClosedCaptionsListener listener;

        EdtClosedCaptionsListener(@NotNull ClosedCaptionsListener listener) {
            this.listener = listener;
        }

        @Override
        public void setClosedCaptionId(@NotNull String id) {
            //noinspection Convert2Lambda
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.setClosedCaptionId(id);
                }
            });
        }

        @Override
        public void closedCaptionLoaded(@NotNull final String id, @NotNull final File file) {
            //noinspection Convert2Lambda
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.closedCaptionLoaded(id, file);
                }
            });
        }

        @Override
        public void closedCaptionFailed(@NotNull final String id) {
            //noinspection Convert2Lambda
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.closedCaptionFailed(id);
                }
            });
        }
    }
}
