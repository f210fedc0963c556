/*
 * Shows seminar search results in a Swing panel driven by a SeminarSearchModel that it creates and
 * listens to. The public search method and the previous and next controls first switch the panel
 * to a loading state through searchStart, then ask the model for a page. The model later calls
 * searchFinished, which hides the loading label and shows either the list or the no-results label,
 * plus whichever paging controls the model allows. Seminars picked in the list are passed on to
 * the optional selection listener given at construction.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarSearchListener;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.ui.user.util.text.Labels;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * Visual representation of current SeminarSearch model.
 */
public class SeminarSearchPanel extends JPanel implements SeminarSearchListener, SeminarSelectionListener {
    /**
     * Each text is a localized lookup with an English fallback; the two paging texts take the page
     * size through %d.
     */
    public static final String NO_SEMINARS_FOUND = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarSearchPanel.NoSeminarsFound", "No seminars found");
    public static final String DURATION = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarSearchPanel.Duration", "Duration");
    public static final String PREVIOUS_ENTRIES = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarSearchPanel.PreviousEntries", "Previous %d entries");
    public static final String NEXT_ENTRIES = LocalizerHook.getString_u(
        "userbase.chat.seminar.SeminarSearchPanel.NextEntries", "Next %d entries");

    private final SeminarSearchModel model;
    private final SeminarSelectionListener selectionListener;
    private final JLabel loadingLabel = UIName.set(
            new JLabel(Constants.LOADING),
            "SeminarSearchPanel.5"
    );
    private final JLabel noSeminarsLabel = UIName.set(
        new JLabel(NO_SEMINARS_FOUND),
        "SeminarSearchPanel.1"
    );
    private final Component glue = Box.createVerticalGlue();
    private final SeminarListPanel seminarsPanel;
    @NonNls
    private JPanel bottomControls;
    private AbstractButton prevArrow;
    private URLLinkLabel prevLink;
    private AbstractButton nextArrow;
    private URLLinkLabel nextLink;

    /**
     * createBottomControls runs before the layout code because it assigns bottomControls, which is
     * added in the second grid row at the end.
     */
    public SeminarSearchPanel(ContextDescriptor cd, int chatId, SeminarSelectionListener selectionListener) {
        super(new EnhancedGridBagLayout());
        this.selectionListener = selectionListener;
        model = new SeminarSearchModel(cd, chatId);
        model.addListener(this);
        createBottomControls();
        seminarsPanel = UIName.set(
                new SeminarListPanel(cd, Labels.DATE, Labels.TIME, DURATION),
                "SeminarSearchPanel.8"
        );
        seminarsPanel.setScrollable(true);
        seminarsPanel.setShowBottomLine(true);
        // The panel registers as the list's selection listener only when an outside listener was
        // passed, so list selections reach seminarSelected only in that case.
        if (selectionListener != null)
            seminarsPanel.setSelectionListener(this);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        // loadingLabel, noSeminarsLabel and seminarsPanel share the cell at gridx 0, gridy 0 and
        // overlap; searchStart and searchFinished keep just one of them visible at a time.
        add(loadingLabel, gbc);
        add(noSeminarsLabel, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        add(seminarsPanel, gbc);
        gbc.gridy++;
        // With weighty 0 the controls row keeps its preferred height, and any extra vertical space
        // goes to the list row above.
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(bottomControls, gbc);
    }

    private void createBottomControls() {
        ActionListener loadPrevPage = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadPrevPage();
            }
        };
        ActionListener loadNextPage = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadNextPage();
            }
        };

        // With the English fallback and a page size of 20, this gives "Previous 20 entries"; the
        // next title below is built the same way.
        String prevLinkTitle = String.format(PREVIOUS_ENTRIES, SeminarSearchModel.NUM_SEMINARS_ON_PAGE);
        prevLink = UIName.set(new URLLinkLabel(prevLinkTitle) {
            protected void openURL() {
                loadPrevPage();
            }
        }, "SeminarSearchPanel.9");
        // The link gets the preferred size of a plain JLabel with the same text.
        prevLink.setPreferredSize(
                UIName.set(new JLabel(prevLinkTitle), "SeminarSearchPanel.3").getPreferredSize());

        String nextLinkTitle = String.format(NEXT_ENTRIES, SeminarSearchModel.NUM_SEMINARS_ON_PAGE);
        nextLink = UIName.set(new URLLinkLabel(nextLinkTitle) {
            protected void openURL() {
                loadNextPage();
            }
        }, "SeminarSearchPanel.7");
        nextLink.setPreferredSize(
                UIName.set(new JLabel(nextLinkTitle), "SeminarSearchPanel.2").getPreferredSize());

        prevArrow = UIName.set(new IconButton(TosIconFactory.getLeftArrowIcon()), "SeminarSearchPanel.10");
        prevArrow.addActionListener(loadPrevPage);

        nextArrow = UIName.set(new IconButton(TosIconFactory.getRightArrowIcon()), "SeminarSearchPanel.6");
        nextArrow.addActionListener(loadNextPage);

        JLabel vh = UIName.set(new JLabel(" | "), "SeminarSearchPanel.4");

        // There are three columns. The outer two share size group 1 and both grow, so they stay
        // equally wide and the " | " separator in the middle column stays centred. The previous
        // pair is right-aligned in the first column and the next pair left-aligned in the third.
        bottomControls = UIName.set(new JPanel(new MigLayout("ins 5, gap 5",
                "[sg 1, grow||sg 1, grow]")), "SeminarSearchPanel.11");
        bottomControls.add(prevArrow, "split 2, right");
        bottomControls.add(prevLink, "right, width pref!");
        bottomControls.add(vh);
        bottomControls.add(nextLink, "split 2, left, width pref!");
        bottomControls.add(nextArrow, "left");
    }

    public void search(String text) {
        // The loading state is shown only for non-empty text because the model's requestSearch
        // returns without a request for null or empty text, so no searchFinished call would come
        // to clear it.
        if (text != null && !text.isEmpty())
            searchStart();
        model.requestSearch(text);
    }

    /**
     * If the model has no such page it returns without a request, so the loading state set here
     * stays until the next searchFinished call.
     */
    private void loadPrevPage() {
        searchStart();
        model.requestPrevPage();
    }

    private void loadNextPage() {
        searchStart();
        model.requestNextPage();
    }

    private void searchStart() {
        seminarsPanel.setVisible(false);
        bottomControls.setVisible(false);
        glue.setVisible(false);
        noSeminarsLabel.setVisible(false);
        loadingLabel.setVisible(true);
    }

    /**
     * The list holds at most NUM_SEMINARS_ON_PAGE entries, because the model's extra fetched entry
     * only makes hasNextPage true. For example, 21 found on the first page shows 20 entries, with
     * only the next controls visible.
     */
    public void searchFinished(List<SeminarInfo> seminars) {
        loadingLabel.setVisible(false);
        seminarsPanel.setSeminars(seminars);

        boolean noSeminars = seminars.isEmpty();
        noSeminarsLabel.setVisible(noSeminars);
        seminarsPanel.setVisible(!noSeminars);
        glue.setVisible(!noSeminars);
        // An empty page hides the paging controls even when the model still reports a previous
        // page.
        bottomControls.setVisible(!noSeminars && (model.hasNextPage() || model.hasPrevPage()));
        // Each arrow and link pair is toggled on its own, so on a last page reached by paging
        // forward only the previous pair shows.
        if (bottomControls.isVisible()) {
             nextArrow.setVisible(model.hasNextPage());
             nextLink.setVisible(model.hasNextPage());
             prevArrow.setVisible(model.hasPrevPage());
             prevLink.setVisible(model.hasPrevPage());
        }
    }

    /**
     * The list panel calls this on selection, and the seminar is handed on unchanged to the
     * outside listener if one was passed.
     */
    public void seminarSelected(Seminar seminar) {
        if (selectionListener != null)
            selectionListener.seminarSelected(seminar);
    }
}
