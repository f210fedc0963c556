/*
 * A modal dialog that lets a user pick registered mobile devices to unregister. The constructor
 * builds the content with a loading prompt, then asks for all of the user's devices, with this
 * dialog as the listener. When the answer comes, requestCompleted replaces the prompt with one
 * checkbox per device, or with a "no devices" label. Checkbox toggles add and remove device ids in
 * a list the dialog shares. OK sends an unregister request for that list, if it is not empty, and
 * closes. Cancel closes without sending anything.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.notifications.MobileDevice;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.invoker.beans.NotificationConfigDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;

import java.awt.Dialog;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog to unregister mobile devices that are saved for current user.
 */
public class UnregisterMobileDevicesDialog extends JDialog implements RequestListener {
    private static final String TITLE = LocalizerHook.getString_u("userbase.prefs.UnregisterMobileDevicesDialog.Title", "Devices To Unregister");
    private static final String NO_DEVICES_INFO = LocalizerHook.getString_u("userbase.prefs.UnregisterMobileDevicesDialog.NoDevicesInfo",
            "There are no devices registered for this user.");
    private static final String LOADING_PROMPT = LocalizerHook.getString_u("userbase.prefs.MainPanel.LoadingPrompt",
            "Please wait until registered devices will be loaded...");

    private final ContextDescriptor cd;
    private final UserKey userKey;
    /**
     * Ids of the devices that are checked now. DevicePanel actions add and remove ids here, and
     * the OK listener reads the list.
     */
    private final List<Integer> deviceIdsToUnregister = new ArrayList<Integer>();
    /**
     * Set by MainPanel.createContentPanel during initializeUI. It must exist before
     * requestCompleted runs.
     */
    private JPanel deviceListPanel;

    public UnregisterMobileDevicesDialog(ContextDescriptor cd, UserKey key, Dialog parent) throws HeadlessException {
        super(parent, TITLE, true);
        this.cd = cd;
        // A null key falls back to the current user's key from the context.
        userKey = key == null ? CurrentUserProperty.KEY.getValue(cd) : key;
        // initializeUI has to run before getUserDevices, because requestCompleted fills
        // deviceListPanel, which initializeUI creates.
        initializeUI();
        getUserDevices();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Dialogs.setLocationRelativeTo(this, parent);
    }

    /**
     * Rebuilds the list on the thread chosen by Threads.invokeLater. Swing components are changed
     * there, not on the caller's thread.
     */
    @Override
    public void requestCompleted(final Request request) {
        Threads.invokeLater(() -> {
            deviceListPanel.removeAll();
            // The result is taken to be the list of MobileDevice that was asked for by
            // GET_ALL_MOBILE_DEVICES.
            @SuppressWarnings("unchecked") List<MobileDevice> devices = (List<MobileDevice>) request.getResult();
            if (devices.isEmpty()) {
                deviceListPanel.add(UIName.set(new JLabel(NO_DEVICES_INFO), "UnregisterMobileDevicesDialog.1"));
            } else {
                for (MobileDevice device : devices) {
                    deviceListPanel.add(new DevicePanel(device));
                }
            }
            deviceListPanel.validate();
            UnregisterMobileDevicesDialog component = UnregisterMobileDevicesDialog.this;
            // Keeps the current width and sets the height to the preferred height. The packed
            // dialog is sized for the loading prompt, and setResizable(false) stops the user from
            // resizing it.
            component.setSize(component.getWidth(), component.getPreferredSize().height);
            component.validate();
        });
    }

    private void initializeUI() {
        UnregisterMobileDevicesDialog.MainPanel p = new UnregisterMobileDevicesDialog.MainPanel();

        JButton okButton = p.getOkButton();
        okButton.setText(OkCancelPanel.OK);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With nothing checked, no request is sent and the dialog only closes.
                if (!deviceIdsToUnregister.isEmpty()) {
                    new Request(this, cd, NotificationConfigDescriptor.UNREGISTER_USER_DEVICES, new Object[]{deviceIdsToUnregister, userKey}).send();
                }
                dispose();
            }
        });
        JButton cancelButton = p.getCancelButton();
        cancelButton.addActionListener(e -> UnregisterMobileDevicesDialog.this.dispose());

        setContentPane(p);
        pack();
        setResizable(false);
    }

    private void getUserDevices() {
        // Asks for the devices of userKey. The reply arrives through requestCompleted.
        new Request(this, cd, NotificationConfigDescriptor.GET_ALL_MOBILE_DEVICES, new Object[]{userKey}).setListener(this).send();
    }

    @SuppressWarnings("serial")
    private class DevicePanel extends JPanel {
        private final MobileDevice device;
        private final JCheckBox checkBox = UIName.set(new JCheckBox(), "UnregisterMobileDevicesDialog.5");

        private DevicePanel(MobileDevice device) {
            this.device = device;
            initializeUI();
        }

        private void initializeUI() {
            setLayout(new MigLayout("ins 0, gap 0, fill"));
            // The action's name is the device name, so it becomes the checkbox text.
            checkBox.setAction(new AbstractAction(device.getDeviceName()) {
                private static final long serialVersionUID = -7341629410664646869L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (((AbstractButton) e.getSource()).isSelected()) {
                        deviceIdsToUnregister.add(device.getDeviceId());
                    } else {
                        // The cast to Integer picks remove(Object). Without it, remove(int) would
                        // remove by index instead of by id.
                        deviceIdsToUnregister.remove((Integer) device.getDeviceId());
                    }
                }
            });
            add(checkBox);
        }
    }

    private class MainPanel extends DialogContentPane {
        public MainPanel() {
            createContent();
        }

        @Override
        protected JPanel createContentPanel() {
            JPanel p = UIName.set(new JPanel(new MigLayout("ins 0, gap 0, flowy, fillx")), "UnregisterMobileDevicesDialog.3");
            deviceListPanel = UIName.set(new JPanel(new MigLayout("gap 0, flowy")), "UnregisterMobileDevicesDialog.4");
            deviceListPanel.add(UIName.set(new JLabel(LOADING_PROMPT, SwingConstants.CENTER), "UnregisterMobileDevicesDialog.2"));
            p.add(deviceListPanel, "shrinky");
            p.setBorder(FormConst.createContainerGapBorder());
            return p;
        }
    }
}
