/*
 * Builds the play/stop, volume, subtitles and optional detach controls for a video panel and wires
 * each one to its action. Play/stop goes to the host VideoPanel, volume changes are written to the
 * shared VIDEO_VOLUME_KEY property in the context, and detaching moves playback into a new frame.
 * Where the controls go is left to a Layout supplied by the caller.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.plaf.VolumeControl;
import com.fenvetro.tos.ui.user.plaf.VolumeControlType;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JPanel;

public class VideoControlPanel extends JPanel {
    private final ContextDescriptor cd;
    private final VideoPanel hostPanel;
    private final VideoPlayerPanel videoPlayerPanel;
    public IconButton playStopButton;
    public VolumeControl volumeControl;
    public SubtitlesSelector subtitlesSelector;
    public JButton detachButton;

    public VideoControlPanel(
        ContextDescriptor cd, VideoPanel hostPanel, VideoPlayerPanel videoPlayerPanel, boolean enableDetach)
    {
        this.cd = cd;
        this.hostPanel = hostPanel;
        this.videoPlayerPanel = videoPlayerPanel;
        createControls(enableDetach);
    }

    private void createControls(boolean enableDetach) {
        // create controls
        playStopButton = UIName.set(new IconButton(IconFontCharacter.PLAY, true), "AbstractVideoPanel.4");
        playStopButton.addActionListener(ae -> hostPanel.playStop());
        volumeControl = UIName.set(new VolumeControl(VolumeControlType.SPEAKER), "AbstractVideoPanel.3");
        // The volume is not sent to the player directly; writing the context property lets every
        // listener on that key pick up the value, the player panel included.
        volumeControl.addVolumeChangeListener(e ->
            VideoPlayerWithControlsPanel.VIDEO_VOLUME_KEY.setValue(cd, volumeControl.getVolume()));
        subtitlesSelector = new SubtitlesSelector(videoPlayerPanel);
        if (enableDetach) {
            detachButton = UIName.set(new IconButton(TosIconFactory.getDetachIcon()), "AbstractVideoPanel.5");
            detachButton.addActionListener(ae -> detachPlayer());
            // Keeps the detach button disabled while a detached frame is open; it is enabled for
            // any value other than Boolean.TRUE, null included.
            cd.addListener(
                DetachedVideoPlayerFrame.DETACHED_VIDEO_FRAME_IS_OPEN_KEY,
                key -> detachButton.setEnabled(
                    DetachedVideoPlayerFrame.DETACHED_VIDEO_FRAME_IS_OPEN_KEY.getValue(cd) != Boolean.TRUE));
        }
    }

    public void layoutControls(Layout layout) {
        // detachButton is null when detach was not enabled, so a Layout implementation must accept
        // a null last argument.
        layout.placeControls(this, playStopButton, volumeControl, subtitlesSelector, detachButton);
    }

    protected void updatePlayStopButton(boolean playing) {
        // PAUSE is shown while playing so the button offers the opposite action; PLAY is shown
        // otherwise.
        IconFontCharacter character = playing ? IconFontCharacter.PAUSE : IconFontCharacter.PLAY;
        playStopButton.setIconCharacter(character);
    }

    private void detachPlayer() {
        // Order matters: the content is set and setupDetachedFrame runs before the frame is shown.
        // Playback moves only if the host was playing, and the host is stopped first so that only
        // the new panel plays.
        ContextDescriptor detachedCD = DetachedFrame.createDetachedContext(cd, "videopanel");
        VideoPanel newPanel = (VideoPanel) hostPanel.detachComponent(detachedCD);
        DetachedFrame frame = new DetachedVideoPlayerFrame(detachedCD);
        frame.setContent((Container) newPanel);
        newPanel.setupDetachedFrame(frame);
        frame.setVisible(true);
        if (hostPanel.isPlaying()) {
            hostPanel.stop();
            newPanel.play();
        }
    }

    public int getVolume() {
        return volumeControl.getVolume();
    }

    public void setVolume(int volume) {
        volumeControl.setVolume(volume);
    }

    public interface Layout {
        void placeControls(JPanel target, JButton playStopButton, VolumeControl volumeControl,
            SubtitlesSelector subtitlesSelector, JButton detachButton);
    }
}
