/*
 * Builds and shows JOptionPane-based dialogs through a fluent chain. createDialog fixes the type
 * and message and takes the type's localized default title. The setters adjust title, icon,
 * options, placement and modality. show builds the pane and dialog through one shared
 * SeahorseDialogsFactory, positions the dialog and displays it. The user's choice reaches a
 * ResultListener as an option index or JOptionPane.CLOSED_OPTION. For a modal dialog it arrives
 * after Dialogs.showDialog returns; for a non-modal one it arrives when the dialog is hidden.
 * placeUnder and placeOver share relativeTo, so whichever is called last decides placement.
 */
package com.fenvetro.tos.ui.dialog;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.sysmessages.SeahorseDialogsFactory;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.MainDetachedFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A wrapper to create the Swing dialogs
 */
public class DialogBuilder {
    private final Object message;
    private String title;
    private boolean animated = true;
    private Icon icon;
    private int optionType;
    /**
     * When set, getUserChoice reports the chosen entry's index in this array rather than the
     * pane's raw value.
     */
    private Object[] options;
    private Object initialValue;
    /**
     * Only placeUnder and placeOver move it away from CENTER.
     */
    private Position position = Position.CENTER;
    /**
     * Handed to factory.createDialog for every position, not only for UNDER and OVER.
     */
    private Component relativeTo;
    /**
     * Null keeps whatever modality the factory gives the dialog.
     */
    private Boolean modalOverride;

    public enum Position {
        CENTER, OVER, UNDER
    }

    public enum DialogType {
        /**
         * Default titles are looked up once, when the enum class is initialized, and kept as plain
         * strings. CONFIRM and QUESTION share QUESTION_MESSAGE and differ only in title.
         */
        INFO(
                JOptionPane.INFORMATION_MESSAGE,
                LocalizerHook.getString_u("userbase.dialog.DialogBuilder.Message", "Message")),
        WARNING(
                JOptionPane.WARNING_MESSAGE,
                LocalizerHook.getString_u("userbase.dialog.DialogBuilder.Warning", "Warning")),
        ERROR(
                JOptionPane.ERROR_MESSAGE,
                LocalizerHook.getString_u("userbase.dialog.DialogBuilder.ErrorMsg", "Error")),
        CONFIRM(
                JOptionPane.QUESTION_MESSAGE,
                LocalizerHook.getString_u("userbase.dialog.DialogBuilder.ConfirmMsg", "Confirm")),
        QUESTION(
                JOptionPane.QUESTION_MESSAGE,
                LocalizerHook.getString_u("userbase.dialog.DialogBuilder.InputMsg", "Input")),
        PLAIN(
                JOptionPane.PLAIN_MESSAGE,
                LocalizerHook.getString_u("userbase.dialog.DialogBuilder.PlainMessage", "Message"));

        private final String defaultTitle;
        private final int swingMessageType;

        DialogType(int swingMessageType, String defaultTitle) {
            this.swingMessageType = swingMessageType;
            this.defaultTitle = defaultTitle;
        }

        public int getSwingMessageType() {
            return swingMessageType;
        }

        public String getDefaultTitle() {
            return defaultTitle;
        }
    }

    private final DialogType dialogType;

    /**
     * Shared by every builder and every show call.
     */
    private static final SeahorseDialogsFactory factory = new SeahorseDialogsFactory();

    private DialogBuilder(DialogType type, Object message) {
        dialogType = type;
        this.message = message;
        title = type.getDefaultTitle();
    }

    public static DialogBuilder createDialog(DialogType type, Object message) {
        return new DialogBuilder(type, message);
    }

    public DialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder animated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public DialogBuilder icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    /**
     * optionType and options go to the pane unchanged; initialValue is also set again and focused
     * in show.
     */
    public DialogBuilder options(int optionType, Object[] options, Object initialValue) {
        this.optionType = optionType;
        this.options = options;
        this.initialValue = initialValue;
        return this;
    }

    /**
     * Returns the top bar of the main app window, to place dialogs relative to it
     */
    public static Component windowHeader(ContextDescriptor cd) {
        // The context's desktop frame must be a MainDetachedFrame, or the cast throws
        // ClassCastException.
        return ((MainDetachedFrame) DesktopUtils.DESKTOP_FRAME.getValue(cd)).getTopBar();
    }

    /**
     * Place dialog under a component
     */
    public DialogBuilder placeUnder(Component component) {
        this.relativeTo = component;
        this.position = Position.UNDER;

        return this;
    }

    /**
     * Place dialog above a component
     */
    public DialogBuilder placeOver(Component component) {
        this.relativeTo = component;
        this.position = Position.OVER;

        return this;
    }

    /**
     * Overrides the modality of the created {@link JDialog}
     */
    public DialogBuilder overrideModality(Boolean modal) {
        this.modalOverride = modal;
        return this;
    }

    public void show(ResultListener resultListener) {
        JOptionPane pane = factory.createOptionPane(message,
                optionType, dialogType.getSwingMessageType(),
                icon,
                options,
                initialValue);

        pane.setInitialValue(initialValue);

        final JDialog dialog = factory.createDialog(pane, relativeTo, title, !animated);
        Dialogs.addTopmostWindow(dialog);

        if (modalOverride != null) {
            dialog.setModal(modalOverride);
        }
        // Non-modal dialogs report the choice when they are hidden. Modal dialogs report it below,
        // after Dialogs.showDialog returns, so a listener is served by only one of the two paths.
        if (resultListener != null && !dialog.isModal()) {
            dialog.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentHidden(ComponentEvent event) {
                    resultListener.resultReceived(getUserChoice(pane));
                }
            });
        }

        // CENTER passes null to setLocationRelativeTo, which in Swing centres the dialog on the
        // screen.
        switch (position) {
            case CENTER:
                dialog.setLocationRelativeTo(null);
                break;
            case UNDER:
                placeWindowUnderComponent(dialog, relativeTo);
                break;
            case OVER:
                factory.setLocationRelativeTo(dialog, relativeTo);
                break;
            default:
                break;
        }

        // Focuses the initial value before the dialog becomes visible.
        pane.selectInitialValue();
        Dialogs.showDialog(dialog);

        if (resultListener != null && dialog.isModal()) {
            resultListener.resultReceived(getUserChoice(pane));
        }
        // Only modal dialogs are disposed here; non-modal ones stay undisposed by show.
        if (dialog.isModal()) {
            dialog.dispose();
        }
    }

    /**
     * Maps the pane's value to a result. A null value, meaning closed without a choice, gives
     * CLOSED_OPTION. Without options, an Integer value such as JOptionPane.OK_OPTION is returned
     * as is. With options {"Yes", "No"} and "No" chosen, the result is 1. A value matching no
     * option also gives CLOSED_OPTION.
     */
    private int getUserChoice(JOptionPane pane) {
        Object selected_value = pane.getValue();
        if (selected_value == null)
            return JOptionPane.CLOSED_OPTION;
        if (options == null) {
            if (selected_value instanceof Integer)
                return (Integer) selected_value;
            return JOptionPane.CLOSED_OPTION;
        }
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(selected_value))
                return i;
        }
        return JOptionPane.CLOSED_OPTION;
    }

    @SuppressWarnings("Duplicates")
    public static void placeWindowUnderComponent(Window window, Component c) {
        // The component must be showing on screen, because getLocationOnScreen throws
        // IllegalComponentStateException otherwise.
        final Point componentLocation = c.getLocationOnScreen();
        final Dimension componentSize = c.getSize();

        final int y = componentLocation.y + componentSize.height;
        // Centres the window horizontally on the component's bottom edge. A component at (100, 50)
        // sized 300x40 with a 200-wide window gives x = 100 + (300 - 200) / 2 = 150 and y = 90. A
        // window wider than the component starts left of it.
        final int x = (componentLocation.x
                + (componentSize.width
                - window.getWidth()) / 2);
        window.setLocation(x, y);
    }

    public interface ResultListener {

        void resultReceived(int result);

    }
}
