package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownSide;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.chat.VolumeChangeListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

/**
 * Special group of buttons allowing to set a volume level and mute state.
 */
public class VolumeControl extends JPanel implements AWTEventListener {

    /**
     * Each wheel notch moves the volume by this step: one notch up (rotation -1) at volume 50
     * gives 60, two notches down (rotation 2) at 60 gives 40.
     */
    private static final int VOLUME_MULTIPLIER = 10;

    private final IconButton mainButton;
    private final VolumeSliderPanel popupPanel;
    private final VolumePopupMenu popupMenu;
    private boolean mute;
    /**
     * Slider value saved when muting and put back on unmute. It is never below MIN_VOLUME's lower
     * bound.
     */
    private int volumeBeforeMuting;
    private final Set<VolumeChangeListener> listeners;
    /**
     * No-op default so setMute can always notify. There is one listener, not a list.
     */
    private ActionListener muteListener = e -> {};
    /**
     * One event instance is reused for every mute notification.
     */
    private final ActionEvent muteEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "muteEvent");
    private final VolumeControlType controlType;

    /**
     * @param controlType the instance has to display either microphone or speaker icons
     */
    public VolumeControl(@NotNull VolumeControlType controlType) {
        setLayout(new BorderLayout());
        this.controlType = controlType;
        listeners = new HashSet<>();
        popupPanel =
                UIName.set(new VolumeSliderPanel(), "VolumeControl.1");
        // Every slider change re-derives the icon and mute state, then notifies the volume
        // listeners.
        popupPanel.addChangeListener(e -> {
            checkState();
            fireVolumeChanged(popupPanel.getVolume());
        });
        popupMenu = new VolumePopupMenu();
        popupMenu.setLayout(new BorderLayout());
        popupMenu.add(popupPanel, BorderLayout.CENTER);
        mainButton = UIName.set(new IconButton(controlType.getDefaultCharacter()), "VolumeControl.2");
        AwrySwingUtil.doNotCancelPopup(mainButton);
        add(mainButton, BorderLayout.CENTER);
        // A click toggles mute. Mute state otherwise follows the slider reaching or leaving 0.
        mainButton.addActionListener(e -> setMute(!isMute()));
        mainButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hovering opens the slider popup. eventDispatched decides when it closes.
                setSliderVisible(true);
            }
        });
        // The wheel over the button changes volume even while the popup is closed.
        mainButton.addMouseWheelListener(this::mouseWheelMoved);
    }


    /**
     * Returns a slider responsible for volume change and having a vertical orientation.
     *
     * @return a slider responsible for volume change
     */
    public JSlider getVolumeSlider() {
        return popupPanel.getVolumeSlider();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // JPanel's constructor calls updateUI before this class's fields are assigned, so
        // popupMenu can be null here.
        if (popupMenu != null)
            LAFUtil.updateComponentTreeUI(popupMenu);
    }

    @Override
    public void paint(Graphics g) {
        // only child components must be painted with no respect to opaque check
        paintChildren(g);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        // This global listener is registered only while the popup is shown.
        if (!(event instanceof MouseEvent))
            return;
        MouseEvent me = (MouseEvent) event;
        // Ignore events from components outside this control's window.
        if (!SwingUtilities.isDescendingFrom(me.getComponent(), SwingUtilities.getRoot(this)))
            return;
        //wheel rotation processing
        if (me instanceof MouseWheelEvent) {
            // While the popup is open, wheel rotation anywhere in the window adjusts the volume.
            mouseWheelMoved((MouseWheelEvent) me);
            return;
        }

        /*
         * Determine whether mouse position is inside the volume control.
         */
        boolean cursorOutOfVolumeControl =
                popupMenu.isVisible() && !containsPoint(me.getPoint(), me.getComponent());
        // getMousePosition(true) is null when the pointer is over neither the popup nor its
        // children.
        boolean cursorOutOfSlider = popupMenu.getMousePosition(true) == null; // check child components along with slider itself
        boolean mouseExited = me.getID() == MouseEvent.MOUSE_EXITED;
        boolean mouseReleased = me.getID() == MouseEvent.MOUSE_RELEASED;
        // Close only when the pointer is outside both the button and the slider panel, after
        // leaving the slider or releasing a button.
        if ((mouseExited && cursorOutOfSlider || mouseReleased)
                && cursorOutOfVolumeControl
                /*
                    While the volume is being adjusted with the slider,
                    the slider is not closed even if the mouse is outside.
                 */
                && !popupPanel.isVolumeAdjusting()
                )
            setSliderVisible(false);
    }

    /**
     * @return whether the point, given in the source's coordinates, is inside the main button or the slider panel
     */
    public boolean containsPoint(Point point, Component source) {
        // The slider panel lives in the popup, so the point is converted separately into each
        // target's coordinates.
        Point point1 = SwingUtilities.convertPoint(source, point, this);
        Point point2 = SwingUtilities.convertPoint(source, point, popupPanel);
        return mainButton.contains(point1) || popupPanel.contains(point2);
    }

    public void setVolume(int value) {
        popupPanel.setVolume(value);
    }

    public int getVolume() {
        return isMute() ? VolumeType.MUTE_VOLUME.getLower() : popupPanel.getVolume();
    }

    /**
     * Boxed, but backed by a primitive, so it is never null.
     */
    public Boolean isMute() {
        return mute;
    }

    public void setMute(Boolean mute) {
        // Passing null throws NullPointerException on unboxing. The equal-state return also stops
        // re-entry from checkState.
        if (this.mute == mute) return;
        // Assigned before setVolume, whose change listener calls checkState and then setMute
        // again. That nested call must find the state already set and return.
        this.mute = mute;
        if (mute) {
            mainButton.setIconCharacter(controlType.getMuteCharacter());
            // When muting because the slider hit 0, this saves 0, which setVolumeBeforeMuting
            // raises to 1.
            setVolumeBeforeMuting(popupPanel.getVolume());
            setVolume(VolumeType.MUTE_VOLUME.getLower());
        } else {
            // The slider is still at 0, so restore the saved level. Otherwise the slider already
            // moved up and only the icon needs refreshing.
            if (VolumeType.MUTE_VOLUME.isVolumeInside(getVolume()))
                setVolume(volumeBeforeMuting);
            else
                checkState();
        }
        // Fired once per real state change, after the slider and icon are updated.
        muteListener.actionPerformed(muteEvent);
    }

    private void setSliderVisible(boolean b) {
        // Already in the requested state; avoids registering the AWT listener twice.
        if (popupMenu.isVisible() == b) return;
        if (b) {
            SeahorsePopupUtil.popup(popupMenu, this, DropDownSide.UP);
        } else {
            // Clear the skip flag so this explicit hide is not swallowed by a pending wheel event.
            popupMenu.setSkipNextCloseRequest(false);
            popupMenu.setVisible(false);
        }
    }

    /**
     * @deprecated use {@link #addMuteListener(ActionListener)} to change mute state and {@link #addVolumeChangeListener(VolumeChangeListener)}
     */
    @Deprecated
    public void addChangeListener(ChangeListener l) {
        popupPanel.addChangeListener(l);
    }

    /**
     * Set semantics: adding the same listener twice has no effect, and notification order is
     * unspecified.
     */
    public void addVolumeChangeListener(VolumeChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Replaces any previous mute listener.
     */
    public void addMuteListener(ActionListener l) {
        muteListener = l;
    }

    private void fireVolumeChanged(int value) {
        for (VolumeChangeListener listener : listeners)
            listener.volumeChanged(value);
    }

    /**
     * Checks the slider state -- volume value, and updates main button accordingly.
     * Simply mute/unmute the control according to the volume slider value.
     */
    public void checkState() {
        // setMute(true) below replaces this icon with the mute character.
        int volume = popupPanel.getVolume();
        mainButton.setIconCharacter(controlType.getIcon(volume));
        setMute(VolumeType.MUTE_VOLUME.isVolumeInside(volume));
    }


    /**
     * Can be used to preserve/restore the volume value.
     * Returns the last available value.
     */
    public int getVolumeBeforeMuting() {
        return volumeBeforeMuting;
    }

    /**
     * Can be used to preserve/restore the volume value.
     */
    public void setVolumeBeforeMuting(int volumeBeforeMuting) {
        // Floor of 1 keeps a restored volume out of the mute range. For example, 0 is stored as 1.
        this.volumeBeforeMuting = Math.max(volumeBeforeMuting, VolumeType.MIN_VOLUME.getLower());
    }

    public IconButton getMainButton() {
        return mainButton;
    }

    /**
     * We should manage volume here
     */
    private void mouseWheelMoved(MouseWheelEvent e) {
        // skip consumed event
        if (e.isConsumed()) return;
        // The same wheel event can reach both the button listener and the global AWT listener.
        // Consuming it applies the step only once.
        e.consume();
        // set volume
        if (!popupPanel.isVolumeAdjusting())
            setVolume(getVolume() - e.getWheelRotation() * VOLUME_MULTIPLIER);
        // if event were originated from the main button -- do not close the popup
        if (e.getSource() == mainButton)
            popupMenu.setSkipNextCloseRequest(true);
    }

    private class VolumePopupMenu extends JPopupMenu
            implements Runnable /* to be run later */ {

        /**
         * Whenever mouse wheel is moved over the main button -- the next popup close request is skipped.
         */
        private boolean skipNextCloseRequest;

        /**
         * Showing registers the mouse event listener; closing is deferred
         * until pending events are processed.
         */
        @Override
        public void setVisible(boolean b) {
            if (b) {
                // Removed again in run, right before the popup actually hides.
                Toolkit.getDefaultToolkit().addAWTEventListener(VolumeControl.this,
                        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
                super.setVisible(true);
            }
            else
                Threads.invokeLater(this);
        }

        /**
         * Finally close the popup.
         * Is invoked later because it is designed to close the popup later.
         */
        @Override
        public void run() {
            // The flag cancels exactly one close. The popup and the AWT listener stay active.
            if (skipNextCloseRequest) {
                skipNextCloseRequest = false;
                return;
            }

            // Unregister first so no global events reach a hidden popup.
            Toolkit.getDefaultToolkit().removeAWTEventListener(VolumeControl.this);
            super.setVisible(false);
        }

        public void setSkipNextCloseRequest(boolean skipNextCloseRequest) {
            this.skipNextCloseRequest = skipNextCloseRequest;
        }

    }

}
