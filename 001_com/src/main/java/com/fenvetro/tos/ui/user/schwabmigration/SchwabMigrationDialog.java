/*
 * Top-level window that hosts the embedded browser of SchwabMigrationPanel. It hands the panel a
 * child ContextDescriptor of the caller's context, sizes itself from font-size units, stays above
 * other windows and centers on the active main frame. When the user closes it, it detaches the
 * child context again.
 */
package com.fenvetro.tos.ui.user.schwabmigration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.MainDetachedFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/** The dialog that displays information about Schwab migration and provides different options for
 * conversion Td Ameritrade credentials to Schwab.
 */
public class SchwabMigrationDialog extends JFrame {

    public static final String TITLE = LocalizerHook.getString_u(
        "userbase.schwabmigration.SchwabMigrationDialog.Title",
        "Create Credentials - thinkorswim"
    );
    private static final Logging log = Logging.getLogging(SchwabMigrationDialog.class);
    private static final float DETACHED_BROWSER_WIDTH_FS = 85;
    private static final float DETACHED_BROWSER_HEIGHT_FS = 63;

    public SchwabMigrationDialog(ContextDescriptor parentCd) {
        super(TITLE);
        // A child context keeps the browser panel's context state apart from the parent context
        // until windowClosing detaches it.
        ContextDescriptor cd = new ContextDescriptor(parentCd);
        setAlwaysOnTop(true);
        setContentPane(new SchwabMigrationPanel(cd, this));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // 85 by 63 font-size units are converted to pixels for the current look and feel, so the
        // window scales with the font settings.
        setSize(LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), DETACHED_BROWSER_WIDTH_FS),
            LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), DETACHED_BROWSER_HEIGHT_FS));
        setLocationRelativeTo(MainDetachedFrame.getActiveFrame());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                setEnabled(true);
                requestFocus();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Runs on a user close request, after which DISPOSE_ON_CLOSE disposes the frame.
                cd.detachFromParent();
            }
        });
    }
}
