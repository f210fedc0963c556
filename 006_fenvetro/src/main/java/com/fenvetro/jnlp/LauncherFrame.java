/*
 * Thin wrapper around the shared UpdaterFrameManager singleton: every method forwards to it. The
 * constructor stores the proxy and listener, tries to install the look and feel, and then shows
 * the frame, so later calls update that same frame.
 */
package com.fenvetro.jnlp;

import com.fenvetro.jnlp.utils.UpdateErrorType;
import com.fenvetro.suit.ui.UpdaterFrameManager;

import org.jetbrains.annotations.Nullable;

public class LauncherFrame {

    public LauncherFrame() {
        // Passes a null proxy and a null listener. The listener can be set afterwards through
        // setListener.
        this(null, null);
    }

    public LauncherFrame(String proxy, LauncherFrameListener listener) {
        UpdaterFrameManager.getInstance().setProxy(proxy);
        UpdaterFrameManager.getInstance().setLauncherFrameListener(listener);
        try {
            UpdaterFrameManager.installLookAndFeel();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        UpdaterFrameManager.getInstance().showFrame();
    }

    public void setListener(LauncherFrameListener l) {
        UpdaterFrameManager.getInstance().setLauncherFrameListener(l);
    }

    public void addMessage(String line) {
        UpdaterFrameManager.getInstance().addLogMessage(line);
    }

    public void setRetryState(boolean b) {
        // Passes a null error type, which is the value the @Nullable overload accepts when no
        // specific update error applies.
        setRetryState(b, null);
    }

    public void setRetryState(boolean b, @Nullable UpdateErrorType updateErrorType) {
        UpdaterFrameManager.getInstance().showConnectionFailedPanel(b, updateErrorType);
    }

    public void setTitleLabelText(String text) {
        UpdaterFrameManager.getInstance().setTitleLabel(text);
    }

    public void hideButtonsAndDenyClose() {
        UpdaterFrameManager.getInstance().hideButtonsAndDenyClose();
    }

}
