/*
 * Modal dialog that shows one disclosure document with a checkbox that must be ticked before the
 * Subscribe button becomes enabled. The caller supplies two callbacks. onSubscribe receives the
 * dialog and is responsible for closing it, because pressing Subscribe does not dispose the
 * window. onClose runs when the user presses Cancel, which also disposes the dialog, and when the
 * user closes the window from its frame, through the window listener. The agreement texts next to
 * the checkbox come from the GlobalParameters of the given context.
 */
package com.fenvetro.tos.ui.user.bookmap.dialog;

import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.disclosures.DisclosureAcceptanceRecord;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapUtils;
import com.fenvetro.tos.ui.user.disclosures.AbstractDisclosureViewPanel;
import com.fenvetro.tos.ui.user.disclosures.SingleDisclosureViewPanel;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class BookMapDisclosureDialog extends PreconfiguredDialog {
    private static final long serialVersionUID = -2370130023505482313L;
    private static final String TITLE = LocalizerHook.getString_u("userbase.bookmap.dialog.BookMapDisclosureDialog.Title",
            "Bookmap subscription");
    private static final String HINT = LocalizerHook.getString_u("userbase.bookmap.dialog.BookMapDisclosureDialog.Hint",
            "You need to accept the following agreement between you and Example Brokerage prior to subscribing.");
    private static final String SUBSCRIBE = LocalizerHook.getString_u("userbase.bookmap.dialog.BookMapDisclosureDialog.Subscribe",
            "Subscribe");

    private final ContextDescriptor cd;
    /**
     * Receives the dialog itself, so the callback decides whether it stays open, is disabled, or
     * is disposed.
     */
    private final Consumer<Window> onSubscribe;
    /**
     * Called from both the Cancel path and the window-closing listener.
     */
    private final Runnable onClose;

    public BookMapDisclosureDialog(@NotNull Frame owner,
                                   @NotNull ContextDescriptor cd,
                                   @NotNull DisclosureDocument document,
                                   @NotNull Consumer<Window> onSubscribe,
                                   @NotNull Runnable onClose) {
        super(owner, TITLE, true);
        this.cd = cd;
        this.onSubscribe = onSubscribe;
        this.onClose = onClose;
        // Closing from the frame disposes the window; the listener added below still gets
        // windowClosing first, so onClose runs on that path too.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setMinimumSize(AbstractDisclosureViewPanel.getMinSize());
        setContent(document);
        // Positioned after setContent has packed it, so centering uses the final size.
        setLocationRelativeTo(owner);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onClose.run();
            }
        });
    }

    private void setContent(@NotNull DisclosureDocument document) {
        DocumentPanel documentPanel = new DocumentPanel();
        // Wraps the bare document in an acceptance record built from the document alone, because
        // the panel displays records.
        DisclosureAcceptanceRecord documentRecord = new DisclosureAcceptanceRecord.Builder(document).build();
        documentPanel.showDocument(documentRecord);
        setContentPane(documentPanel);
        setMinimumSize(AbstractDisclosureViewPanel.getMinSize());
        pack();
    }

    @NonNls
    private class DocumentPanel extends SingleDisclosureViewPanel {
        /**
         * Field initializers run after the superclass constructor, so the base panel's OK button
         * already exists when this field captures it.
         */
        private final JButton okButton = getOkButton();

        DocumentPanel() {
            super(HINT, SUBSCRIBE, Buttons.CANCEL);
            // Starts disabled; only the checkbox listener turns it on.
            okButton.setEnabled(false);
        }

        @Override
        public void onAcceptButtonPressed() {
            // Passes the outer dialog rather than the panel, and leaves it open.
            onSubscribe.accept(BookMapDisclosureDialog.this);
        }

        @Override
        public void onDeclineButtonPressed() {
            // Disposes first and then notifies, which matches the close path through the window
            // listener.
            BookMapDisclosureDialog.this.dispose();
            onClose.run();
        }

        @Override
        @NotNull
        protected String getContentPrefix(@NotNull DisclosureDocument document) {
            // Together with getContentSuffix, wraps the document content in a single paragraph
            // element.
            return "<p>";
        }

        @Override
        @NotNull
        protected String getContentSuffix(@NotNull DisclosureDocument document) {
            return "</p>";
        }

        @Override
        protected void fillAdditionalMessage(DisclosureAcceptanceRecord record) {
        }

        @Override
        protected void fillLeftButtonsPanel(JPanel container) {
            // Lays out the checkbox and the bold label on one left-aligned row with no gaps.
            JPanel panel = new JPanel(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, false, 0, 0));
            JCheckBox checkBox = new JCheckBox();
            panel.add(checkBox);
            // Keeps the OK button in step with the checkbox, so unticking it disables the button
            // again.
            checkBox.addActionListener(e -> okButton.setEnabled(checkBox.isSelected()));
            CustomLabel rightLabel = new CustomLabel();
            rightLabel.setFontSettings(BookMapUtils.BIG_AND_BOLD_FONT_SETTINGS);
            panel.add(rightLabel);
            GlobalParameters parameters = GlobalParametersProperty.getGlobalParameters(cd);
            checkBox.setText(parameters.getBookmapDisclosureLeftText());
            rightLabel.setText(parameters.getBookmapDisclosureRightText());
            container.add(panel);
        }

        @Override
        public void setControlsEnabled(boolean enabled) {
            getCancelButton().setEnabled(enabled);
        }
    }
}
