/*
 * Shows a modal best-score dialog: the constructor displays a loading label and sends a
 * GET_GAME_SCORES request for the current user and game type, and requestCompleted hands the
 * returned map to showResults, which swaps the label for tabs. Each level gets an outer tab with
 * the user's own best score and a set of inner period tabs. Each period tab holds a fixed-height
 * table of nicknames and scores.
 */
package com.fenvetro.tos.ui.user.gadgets.games;

import com.fenvetro.tos.data.GameScore;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.GameType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SeahorseTable;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.invoker.beans.UserMediaManagementDescriptor.GET_GAME_SCORES;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class BestScoreDialog extends PreconfiguredDialog implements RequestListener {
    private static final DoubleFormat FORMATTER = DoubleFormat.DV;

    private static final String RESULT_IS_LOADING = getString_u("usergames.gadgets.games.BestScoreDialog.ResultIsLoading", "Result is loading ...");
    private static final String YOUR_BEST_SCORE = getString_u("usergames.gadgets.games.BestScoreDialog.YourBestScore", "Your best score: ");
    private static final String UNDEFINED_TEXT = getString_u("usergames.gadgets.games.BestScoreDialog.Undefined", "Undefined");
    private static final String NICKNAME = getString_u("usergames.gadgets.games.BestScoreDialog.Nickname", "Nickname");
    private static final String SCORE = getString_u("usergames.gadgets.games.BestScoreDialog.Score", "Score");

    private final ContextDescriptor cd;
    private final GameType gameType;
    /**
     * Index of the level tab selected on display, counted in gameType.getLevels() order.
     */
    private final int level;

    public BestScoreDialog(ContextDescriptor cd, GameType gameType, String dialogName, int level, int x, int y) {
        super(Dialogs.getSharedOwnerFrame(), dialogName, true);
        this.cd = cd;
        this.gameType = gameType;
        this.level = level;
        Dialogs.addTopmostWindow(this);
        setResizable(false);
        setLocation(x, y);
        getContentPane().setLayout(new EnhancedGridBagLayout());
        JLabel label = set(new JLabel(RESULT_IS_LOADING), "BestScoreDialog.3");
        // Sizes the loading label at 1.2 times its text width and 8 times its height, so a 100 by
        // 15 label becomes 120 by 120, and that size drives the first pack.
        label.setPreferredSize(new Dimension((int) (label.getPreferredSize().width * 1.2),
                label.getPreferredSize().height * 8));
        getContentPane().add(label);
        // The dialog is the request's listener, so the reply arrives through requestCompleted.
        new Request(this, cd, GET_GAME_SCORES, new Object[] {
            CurrentUserProperty.KEY.getUserKey(cd),
            gameType
        }).setListener(this).send();
        pack();
    }

    private void showResults(Map<String, List<GameScore>> scores) {
        BestScoreTabbedPane tabs = new BestScoreTabbedPane();
        GridBagConstraints gbc = new GridBagConstraints();
        // With only gridwidth set, each component in a level panel takes its own row, so the
        // best-score label sits above the period tabs.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        int userId = CurrentUserProperty.KEY.getUserId(cd);
        for (String lev : gameType.getLevels()) {
            // The user's own scores sit under the user id written as a decimal string.
            GameScore userBest = findUserBest(scores.get(String.valueOf(userId)), lev);
            JPanel panel = set(new JPanel(new EnhancedGridBagLayout()), "BestScoreDialog.5");
            panel.add(set(new JLabel(YOUR_BEST_SCORE + FORMATTER.format(userBest.getScore())),
                "BestScoreDialog.1"), gbc);
            BestScoreTabbedPane mTabs = new BestScoreTabbedPane();
            for (GameType.Period period : gameType.getPeriods()) {
                JPanel mPanel = set(new JPanel(new BorderLayout()), "BestScoreDialog.4");
                // Period lists are keyed by the period's enum name, an underscore and the level
                // string; a missing list becomes empty so the table still shows its blank rows.
                List<GameScore> gs = scores.get(period.name() + '_' + lev);
                SeahorseTable table = set(new CustomTableImpl(new BestScoreTableModel(gameType.getScoreSize(),
                    gs != null ? gs : Collections.<GameScore>emptyList())), "BestScoreDialog.2");
                mPanel.add(table.getTableHeader(), BorderLayout.NORTH);
                mPanel.add(table, BorderLayout.CENTER);
                mTabs.add(period.getName(), mPanel);
            }
            panel.add(mTabs, gbc);
            tabs.add(lev, panel);
        }
        tabs.setSelectedIndex(level);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // Removes the loading label so the tabs are the only content when the dialog is packed
        // again.
        getContentPane().removeAll();
        getContentPane().add(tabs, gbc);
        pack();
    }

    /**
     * Keeps the score for this level that orders lowest under GameScore's comparator, and a later
     * score that compares equal replaces an earlier one. With no match it returns a placeholder
     * with an undefined user and a NaN score, so the label can still be built.
     */
    private GameScore findUserBest(List<GameScore> scores, String lev) {
        GameScore userBest = null;
        Comparator<GameScore> comparator = GameScore.getScoreComparator();
        for (GameScore score : scores) {
            if (score.getLevel().equals(lev) && (userBest == null || comparator.compare(score, userBest) <= 0))
                userBest = score;
        }
        return userBest != null ? userBest :
            new GameScore(gameType, lev, UserKey.UNDEFINED, UNDEFINED_TEXT, 0, Double.NaN);
    }

    /**
     * On an error result nothing is shown and the loading label stays.
     */
    @SuppressWarnings({"unchecked"})
    public void requestCompleted(Request request) {
        if (!request.checkError())
            showResults((Map<String, List<GameScore>>) request.getResult());
    }


    private static class BestScoreTabbedPane extends CustomTabbedPane {
        public BestScoreTabbedPane() {
            setSingleRowLayout(true);
        }
    }

    /**
     * Row count is fixed from the game type's score size, however many scores the list holds.
     */
    private static class BestScoreTableModel extends AbstractTableModel {

        private final int rowCount;
        private final List<GameScore> scores;

        public BestScoreTableModel(int rowCount, List<GameScore> scores) {
            this.rowCount = rowCount;
            this.scores = scores;
        }

        public int getRowCount() {
            return rowCount;
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? NICKNAME : SCORE;
        }

        /**
         * Rows past the list's end return null and show empty: with a score size of 10 and three
         * scores, rows 3 to 9 are blank.
         */
        public Object getValueAt(int row, int column) {
            if (row >= scores.size()) {
                return null;
            }
            GameScore gs = scores.get(row);
            return column == 0 ? gs.getNickname() :
                FORMATTER.format(gs.getScore());
        }
    }
}
