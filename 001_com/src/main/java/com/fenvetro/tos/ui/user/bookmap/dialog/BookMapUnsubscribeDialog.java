/*
 * Modal "Unsubscribe" dialog that only shows information: a main text and a phone text in a big
 * bold font, both read from the GlobalParameters of the given context. No buttons are added, and
 * closing the window disposes it.
 */
package com.fenvetro.tos.ui.user.bookmap.dialog;

import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapUtils;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class BookMapUnsubscribeDialog extends PreconfiguredDialog {
    private static final long serialVersionUID = -6253481181635281780L;
    private static final String UNSUBSCRIBE = LocalizerHook.getString_u("userbase.bookmap.dialog.BookMapUnsubscribeDialog.Unsubscribe",
            "Unsubscribe");
    private final ContextDescriptor cd;

    public BookMapUnsubscribeDialog(Frame owner, ContextDescriptor cd) throws HeadlessException {
        super(owner, UNSUBSCRIBE, true);
        // Must be assigned before createContent runs, because createContent reads the parameters
        // through cd.
        this.cd = cd;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Positioned before the content is set and packed, so the placement is computed from the
        // dialog's size at that point.
        setLocationRelativeTo(owner);
        setContentPane(createContent());
        pack();
    }

    private JComponent createContent() {
        // Stacks the labels vertically with a 0.4 gap and surrounds them with an empty border, in
        // the layout's scaled units.
        CustomPanel panel = new CustomPanel(new SeahorseVerticalLineLayout(0.4f));
        panel.setBorder(new SeahorseEmptyBorder(1.5f, 0.8f, 2f, 5f));
        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        panel.add(new JLabel(globalParameters.getBookmapUnsubscribeMainText()));
        CustomLabel phoneLabel = new CustomLabel(globalParameters.getBookmapUnsubscribePhoneText());
        phoneLabel.setFontSettings(BookMapUtils.BIG_AND_BOLD_FONT_SETTINGS);
        panel.add(phoneLabel);
        return panel;
    }
}
