/*
 * Hosts a Minesweeper game as a gadget: it wires a MineSweeperModel taken from the context
 * descriptor to a header, a scrollable field and a shared FieldMouseController, and rebuilds that
 * wiring each time the model key fires. The gadget's menu is built as four groups (new game, level
 * radio buttons, question-mark toggle, best times). getActionsMap maps the same label strings to
 * their actions, so a menu label and its map key must stay identical. Model callbacks redraw the
 * header counters and the changed field regions. A win on a non-custom level sends the elapsed
 * time to the server as a game score.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.GameScore;
import com.fenvetro.tos.enums.GameType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.invoker.beans.UserMediaManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.gadgets.games.BestScoreDialog;
import com.fenvetro.tos.ui.user.gadgets.games.GameState;
import com.fenvetro.tos.ui.user.gadgets.games.minesweeper.FieldMouseController;
import com.fenvetro.tos.ui.user.gadgets.games.minesweeper.GameLevel;
import com.fenvetro.tos.ui.user.gadgets.games.minesweeper.MineSweeperField;
import com.fenvetro.tos.ui.user.gadgets.games.minesweeper.MineSweeperHeader;
import com.fenvetro.tos.ui.user.gadgets.games.minesweeper.MineSweeperModel;
import com.fenvetro.tos.ui.user.gadgets.games.minesweeper.MineSweeperModelListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *  Mine Sweeper game.
 */
public class MineSweeper extends AbstractGameGadget implements PropertyListener, MineSweeperModelListener {
    /**
     * These localized labels serve both as menu text and as action-map keys; one constant feeds
     * both places, so a translation changes them together.
     */
    private static final String QUESTION_SIGN = LocalizerHook.getString_u("usergames.gadgets.MineSweeper.QuestionSign", "Marks (?)");
    private static final String BEST_TIME = LocalizerHook.getString_u("usergames.gadgets.MineSweeper.BestTime", "Best Times...");
    public static final String FASTEST_MINE_SWEEPERS = LocalizerHook.getString_u("usergames.gadgets.MineSweeper.FastestMineSweepers", "Fastest Mine Sweepers");

    public static final int CELL_WIDTH    = 16;
    public static final int CELL_HEIGHT   = 16;
    public static final int BORDER_THICKNESS = 2;

    public static final Color COLOR_FIELD        = new Color(192, 192, 192);
    public static final Color COLOR_BORDER_LIGHT = new Color(255, 255, 255);
    public static final Color COLOR_BORDER_DARK  = new Color(128, 128, 128);

    /**
     * Nine colors, so valid indexes run from 0 to 8; indexes 0 and 7 are both black.
     */
    public static final Color[] COLORS = {
        new Color(0, 0, 0),
        new Color(0, 0, 255),
        new Color(0, 128, 0),
        new Color(255, 0, 0),
        new Color(0, 0, 128),
        new Color(128, 0, 0),
        new Color(0, 128, 128),
        new Color(0, 0, 0),
        new Color(128, 128, 128)
    };

    /**
     * Minimum and default height are equal, so the gadget opens at its smallest allowed height of
     * 185 pixels.
     */
    private static final int MINIMUM_HEIGHT = 185;
    private static final int DEFAULT_HEIGHT = 185;

    /**
     * Replaced by propertyFired whenever MineSweeperModel.KEY fires; propertyFired always leaves
     * it non-null, so it is null only before the first firing.
     */
    private MineSweeperModel model;
    /**
     * One controller is shared by header and field and is re-initialised with the current model in
     * propertyFired.
     */
    private FieldMouseController fmc;
    private MineSweeperHeader header;
    private MineSweeperField field;
    private JScrollPane sp;
    private final JPanel main = UIName.set(new JPanel(new EnhancedGridBagLayout()), "MineSweeper.5");
    private final JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "MineSweeper.6");

    public MineSweeper(ContextDescriptor cd) {
        super(cd, GadgetType.MINE_SWEEPER);
        setContent(content);
        this.fmc = new FieldMouseController();
        this.header = UIName.set(new MineSweeperHeader(fmc), "MineSweeper.4");
        this.field = UIName.set(new MineSweeperField(fmc), "MineSweeper.3");
        this.sp = UIName.set(new RubberScrollPane(field, true), "MineSweeper.1");

        // Must come after header, field, fmc and sp are built, because propertyFired uses all of
        // them when the key fires.
        cd.addAndFireListener(MineSweeperModel.KEY, this);

        // Build GUI.

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        // The header takes the full row (REMAINDER) and is centred; the same gbc is reused below,
        // so gridwidth and weightx carry over to the scroll pane.
        gbc.weightx = 1L;
        main.add(header, gbc);
        gbc.anchor = GridBagConstraints.NORTH;
        // NONE keeps the scroll pane at its preferred size instead of stretching it, NORTH pins it
        // under the header, and weighty gives it the spare height.
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1L;
        gbc.weighty = 1L;
        sp.setBorder(null);
        main.add(sp, gbc);
        // Default constraints centre main inside content without stretching it.
        content.add(main, new GridBagConstraints());
    }

    /**
     * Invalidates header and field and lays out content, then invalidates the scroll pane and lays
     * out again so the pane takes the field's new size, then repaints; runs after a model swap and
     * when a game starts.
     */
    private void update() {
        header.invalidate();
        field.invalidate();
        content.validate();
        sp.invalidate();
        content.validate();
        main.repaint();
    }

    @Override
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        // Width 0 leaves the width unconstrained; only the height has a floor.
        return new Dimension(0, MINIMUM_HEIGHT);
    }

    @Override
    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return DEFAULT_HEIGHT;
    }

    @Override
    public List<List<JMenuItem>> getMenuItems() {
        // Reads model, so propertyFired must have run first; the level radio items share one
        // ButtonGroup and the one matching model.getLevel() starts selected.
        List<List<JMenuItem>> result = new ArrayList<List<JMenuItem>>();
        List<JMenuItem> list1 = new ArrayList<JMenuItem>();
        list1.add(createMenuItem(AbstractGameGadget.LEVEL_NEW));
        result.add(list1);
        List<JMenuItem> list2 = new ArrayList<JMenuItem>();
        ButtonGroup buttonGroup = new ButtonGroup();
        list2.add(createRadioButtonMenuItem(AbstractGameGadget.LEVEL_BEGINNER, buttonGroup, model.getLevel() == GameLevel.BEGINNER));
        list2.add(createRadioButtonMenuItem(AbstractGameGadget.LEVEL_INTERMEDIATE, buttonGroup, model.getLevel() == GameLevel.INTERMEDIATE));
        list2.add(createRadioButtonMenuItem(AbstractGameGadget.LEVEL_EXPERT, buttonGroup, model.getLevel() == GameLevel.EXPERT));
        list2.add(createRadioButtonMenuItem(AbstractGameGadget.LEVEL_CUSTOM, buttonGroup, model.getLevel() == GameLevel.CUSTOM));
        result.add(list2);
        List<JMenuItem> list3 = new ArrayList<JMenuItem>();
        // The check box starts in the model's current question-mark setting.
        list3.add(createCheckBoxMenuItem(QUESTION_SIGN, model.isQuestionMark()));
        result.add(list3);
        List<JMenuItem> list4 = new ArrayList<JMenuItem>();
        list4.add(createMenuItem(BEST_TIME));
        result.add(list4);
        return result;
    }

    @Override
    public Map<String, Runnable> getActionsMap() {
        // LEVEL_NEW restarts at the current level via start(), while each level entry restarts
        // with its own level.
        Map<String, Runnable> result = new HashMap<String, Runnable>();
        result.put(AbstractGameGadget.LEVEL_NEW, new Runnable() {
            public void run() {
                model.start();
            }
        });
        result.put(AbstractGameGadget.LEVEL_BEGINNER, new Runnable() {
            public void run() {
                model.start(GameLevel.BEGINNER);
            }
        });
        result.put(AbstractGameGadget.LEVEL_INTERMEDIATE, new Runnable() {
            public void run() {
                model.start(GameLevel.INTERMEDIATE);
            }
        });
        result.put(AbstractGameGadget.LEVEL_EXPERT, new Runnable() {
            public void run() {
                model.start(GameLevel.EXPERT);
            }
        });
        result.put(AbstractGameGadget.LEVEL_CUSTOM, new Runnable() {
            public void run() {
                // The dialog gets the model and main's screen position; main must be showing,
                // since getLocationOnScreen throws IllegalComponentStateException otherwise.
                Dialogs.showDialog(new MineSweeperHeader.CustomDialog(model, main.getLocationOnScreen().x, main.getLocationOnScreen().y));
            }
        });
        result.put(BEST_TIME, new Runnable() {
            public void run() {
                // Wins at CUSTOM are never submitted, so for a custom game the dialog opens on
                // GameLevel.BEGINNER.getLevel() instead of the current level.
                BestScoreDialog dialog = UIName.set(new BestScoreDialog(cd, GameType.MINESWEEPER, FASTEST_MINE_SWEEPERS,
                    model.getLevel() == GameLevel.CUSTOM ? GameLevel.BEGINNER.getLevel() : model.getLevel().getLevel(),
                    main.getLocationOnScreen().x, main.getLocationOnScreen().y), "MineSweeper.2");
                Dialogs.showDialog(dialog);
            }
        });
        // ActionRunnable receives the event, so the handler can read the check box's new selected
        // state from the event source.
        result.put(QUESTION_SIGN, new ActionRunnable() {
            public void run(ActionEvent e) {
                model.setQuestionMark(((JCheckBoxMenuItem) e.getSource()).isSelected());
            }
        });
        return result;
    }

    // ----------------------------------------------------------------
    // Events
    // ----------------------------------------------------------------

    public void propertyFired(PropertyKey<?> key) {
        // Other keys are ignored.
        if (key == MineSweeperModel.KEY) {
            if (model != null) {
                // Detaches from the previous model first so that model stops calling this gadget
                // after the swap.
                model.removeFieldModelListener(this);
            }
            model = MineSweeperModel.KEY.getValue(cd);
            // Falls back to a new model built from cd when the context holds none.
            if (model == null) {
                model = new MineSweeperModel(cd);
            }
            model.addFieldModelListener(this);
            header.setModel(model);
            field.setModel(model);
            // fmc gets the same model and both views, so mouse input on header or field acts on
            // this model.
            fmc.init(model, field, header);
            update();
        }
    }

    // ----------------------------------------------
    // MineSweeperModel Listener
    // ----------------------------------------------

    public void timeChanged(int time) {
        // Only the header's timer display depends on the time.
        header.updateTimeCounter();
    }

    /**
     * The bounds give the changed cell rectangle; only that region of the field is redrawn, while
     * the bomb counter is refreshed on every change.
     */
    public void dataChanged(int min_row, int min_col, int max_row, int max_col) {
        header.updateBombCounter();
        field.update(min_row, min_col, max_row, max_col);
    }

    public void gameStatusChanged(GameState new_status) {
        // A loss or a win redraws the whole field and header.
        if (new_status == GameState.LOST) {
            field.update();
            header.update();
        } else if (new_status == GameState.WON) {
            field.update();
            header.update();

            // Only fixed levels are recorded: the level's name selects the table, model.getTime()
            // is the score value, and the user key comes from the current-user property in cd.
            if (model.getLevel() != GameLevel.CUSTOM) {
                new Request(this, cd, UserMediaManagementDescriptor.UPDATE_GAME_SCORE, new Object[] {
                        new GameScore(GameType.MINESWEEPER, model.getLevel().getName(), CurrentUserProperty.KEY.getUserKey(cd), null, 0L, model.getTime())
                }).send();
            }
        } else if (new_status == GameState.STARTED) {
            // A new game gets a full relayout through update() rather than only a redraw.
            update();
        } else if (new_status == GameState.RUNNING) {
        }
    }
}
