/*
 * Hosts a Tetris game as a gadget: a TetrisModel taken from the context descriptor feeds a header
 * and a scrollable field, and is swapped in whenever the model key fires. Keyboard input reaches
 * the game because the field is registered as a key listener on the parent component, and mouse
 * presses pull focus to the field. The menu offers new game, pause, three levels, rotation
 * direction, best scores and help, and getActionsMap uses the same label strings as keys. Model
 * callbacks redraw the header and field, and a lost game with a positive score is sent to the
 * server.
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
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.gadgets.games.BestScoreDialog;
import com.fenvetro.tos.ui.user.gadgets.games.ExplanationPopupPanel;
import com.fenvetro.tos.ui.user.gadgets.games.GameState;
import com.fenvetro.tos.ui.user.gadgets.games.tetris.GameLevel;
import com.fenvetro.tos.ui.user.gadgets.games.tetris.TetrisField;
import com.fenvetro.tos.ui.user.gadgets.games.tetris.TetrisHeader;
import com.fenvetro.tos.ui.user.gadgets.games.tetris.TetrisModel;
import com.fenvetro.tos.ui.user.gadgets.games.tetris.TetrisModelListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Tetris.
 */
public class Tetris extends AbstractGameGadget implements PropertyListener, TetrisModelListener, MouseListener {
    /**
     * Localized labels that serve both as menu text and as keys in getActionsMap.
     */
    private static final String PAUSE = LocalizerHook.getString_u("usergames.gadgets.Tetris.Pause", "Pause");
    private static final String ROTATE_CLOCKWISE = LocalizerHook.getString_u("usergames.gadgets.Tetris.RotateClockwise", "Rotate clockwise");
    private static final String ROTATE_COUNTERCLOCKWISE = LocalizerHook.getString_u("usergames.gadgets.Tetris.RotateCounterclockwise", "Rotate counter-clockwise");
    private static final String BEST_SCORE = LocalizerHook.getString_u("usergames.gadgets.Tetris.BestScore", "Best Scores...");
    private static final String BEST_SCORE_DIALOG = LocalizerHook.getString_u("usergames.gadgets.Tetris.BestScoreDialog", "Best Scores");
    private static final String HELP = LocalizerHook.getString_u("usergames.gadgets.Tetris.Help", "Help");
    private static final String HELP_TITLE = LocalizerHook.getString_u("usergames.gadgets.Tetris.HelpTitle", "Tetris Description");
    /**
     * Text shown in the popup that the HELP action builds.
     */
    private static final String HELP_TEXT = LocalizerHook.getString_u("usergames.gadgets.Tetris.HelpText",
        "Blocks of different shapes drop from the top of the screen into a box. " +
        "Each block is made up of four small squares arranged to make a larger square, an L-shape or a column. " +
        "As the blocks fall they can be rotated or moved horizontally so that every space in the box is filled. " +
        "When a horizontal line is completed, that line is 'destroyed' giving you more points and " +
        "moving the rest of the placed pieces down by one square. " +
        "If a line remains incomplete, another line must be finished above it. " +
        "The more lines that stand incomplete, the higher the blocks above them stack, reducing the " +
        "space in which falling shapes can be manipulated. Eventually the blocks reach the top of the " +
        "screen and the game ends. The statistics box at the left of the screen shows the number of shapes " +
        "of different colors that have been positioned, and another box at the top center shows what " +
        "shape of block will appear next. " +
        "There are different skill levels behind the blue arrow as well as a 'best scores' history.");

    public static final int CELL_WIDTH    = 16;
    public static final int CELL_HEIGHT   = 16;
    public static final int BORDER_THICKNESS = 2;

    public static final Color COLOR_HEADER      = new Color(128, 128, 128);
    public static final Color COLOR_FIELD       = new Color(120, 60, 0);
    public static final Color COLOR_CELL        = new Color(255, 200, 0);
    public static final Color COLOR_BORDER_LIGHT = new Color(180, 180, 180);
    public static final Color COLOR_BORDER_DARK  = new Color(90, 90, 70);

    /**
     * Minimum and default height are equal, so the gadget opens at its 368-pixel floor.
     */
    private static final int MINIMUM_HEIGHT = 368;
    private static final int DEFAULT_HEIGHT = 368;

    private final TetrisField tetris_field;
    private final TetrisHeader tetris_header;
    /**
     * Assigned only when getMenuItems builds the menu. The LEVEL_NEW action reads it, so the menu
     * must be built before that action runs, and each rebuild points it at the newest check box.
     */
    private JCheckBoxMenuItem paused;
    /**
     * Swapped by propertyFired on every firing of TetrisModel.KEY; propertyFired always leaves it
     * non-null.
     */
    private TetrisModel model;
    private final JScrollPane sp;
    private final JPanel main = UIName.set(new JPanel(new EnhancedGridBagLayout()), "Tetris.6");
    private final JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "Tetris.7");

    /**
     * parentComponent receives tetris_field as a key listener, so keys typed while the parent has
     * focus reach the field.
     */
    public Tetris(ContextDescriptor cd, Component parentComponent) {
        super(cd, GadgetType.TETRIS);
        setContent(content);
        this.tetris_header = UIName.set(new TetrisHeader(), "Tetris.3");
        this.tetris_field = UIName.set(new TetrisField(), "Tetris.4");
        this.sp = UIName.set(new RubberScrollPane(tetris_field, true), "Tetris.8");

        // Presses on the field or on the surrounding content go to mousePressed, which moves focus
        // to the field.
        tetris_field.addMouseListener(this);
        content.addMouseListener(this);
        // Focus traversal out of content moves on to the field.
        content.setNextFocusableComponent(tetris_field);
        parentComponent.addKeyListener(tetris_field);
        // Registered after field, header and sp exist, because propertyFired calls their setModel
        // and then update().
        cd.addAndFireListener(TetrisModel.KEY, this);

        // Build GUI.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1L;
        main.add(tetris_header, gbc);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1L;
        gbc.weighty = 1L;
        sp.setBorder(null);
        main.add(sp, gbc);
        content.add(main, new GridBagConstraints());
        // Asks for focus at construction so key input can start without a click.
        tetris_field.requestFocus();
    }

    // ----------------------------------------------
    // TetrisModel Listener
    // ----------------------------------------------

    public void dataChanged(int min_row, int min_col, int max_row, int max_col) {
        // The changed-region bounds are ignored; both views are redrawn in full on every change.
        tetris_field.update();
        tetris_header.update();
    }

    public void gameStatusChanged(GameState state) {
        if (state == GameState.LOST) {
            tetris_field.update();
            tetris_header.update();
            // Zero scores are not recorded; the level's name selects the table and getScore() is
            // the submitted value.
            if (model.getScore() > 0) {
                new Request(this, cd, UserMediaManagementDescriptor.UPDATE_GAME_SCORE, new Object[] {
                    new GameScore(GameType.TETRIS, model.getGameLevel().name, CurrentUserProperty.KEY.getUserKey(cd), null, 0L, model.getScore())
                }).send();
            }
        } else if (state == GameState.INIT) {
            // Unlike the other states, INIT also redoes the layout through update() before the
            // views redraw.
            update();
            tetris_header.update();
            tetris_field.update();
        } else if (state == GameState.RUNNING) {
            tetris_header.update();
            tetris_field.update();
            // Focus returns to the field when play runs, so keyboard control goes to the game.
            tetris_field.requestFocus();
        } else if (state == GameState.PAUSED) {
            tetris_header.update();
            tetris_field.update();
        }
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

    /**
     * Invalidates header and field and lays out content, then invalidates the scroll pane and lays
     * out again so the pane takes the field's new size, then repaints.
     */
    private void update() {
        tetris_header.invalidate();
        tetris_field.invalidate();
        content.validate();
        sp.invalidate();
        content.validate();
        main.repaint();
    }

    /**
     * Detaches from the old model before taking the one in cd, or a new model built from cd when
     * none is stored; then hands it to both views and relays out. Other keys are ignored.
     */
    public void propertyFired(PropertyKey<?> key) {
        if (key == TetrisModel.KEY) {
            if (model != null) {
                model.removeTetrisModelListener(this);
            }
            model = TetrisModel.KEY.getValue(cd);
            if (model == null) {
                model = new TetrisModel(cd);
            }
            model.addTetrisModelListener(this);
            tetris_field.setModel(model);
            tetris_header.setModel(model);
            update();
        }
    }

    /**
     * Only presses matter; the other MouseListener callbacks are empty.
     */
    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        // All three sources lead to the same focus request; presses from any other source are
        // ignored.
        if (e.getSource() == tetris_field) {
            tetris_field.requestFocus();
        } else if (e.getSource() == content) {
            tetris_field.requestFocus();
        } else if (e.getSource() == this) {
            tetris_field.requestFocus();
        }
    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    /**
     * Reads model, so propertyFired must have run first. As a side effect it stores the pause
     * check box, initialised from model.isPause(), in paused.
     */
    @Override
    public List<List<JMenuItem>> getMenuItems() {
        List<List<JMenuItem>> result = new ArrayList<List<JMenuItem>>();
        List<JMenuItem> list1 = new ArrayList<JMenuItem>();
        list1.add(createMenuItem(AbstractGameGadget.LEVEL_NEW));
        list1.add(paused = createCheckBoxMenuItem(PAUSE, model.isPause()));
        result.add(list1);
        ButtonGroup buttonGroup = new ButtonGroup();
        List<JMenuItem> list2 = new ArrayList<JMenuItem>();
        list2.add(createRadioButtonMenuItem(AbstractGameGadget.LEVEL_BEGINNER, buttonGroup, model.getGameLevel() == GameLevel.BEGINNER));
        list2.add(createRadioButtonMenuItem(AbstractGameGadget.LEVEL_INTERMEDIATE, buttonGroup, model.getGameLevel() == GameLevel.INTERMEDIATE));
        list2.add(createRadioButtonMenuItem(AbstractGameGadget.LEVEL_EXPERT, buttonGroup, model.getGameLevel() == GameLevel.EXPERT));
        result.add(list2);
        // A ButtonGroup separate from the level group, so rotation and level are chosen
        // independently; getRotateDirection() returning true selects clockwise.
        ButtonGroup rotate = new ButtonGroup();
        List<JMenuItem> list3 = new ArrayList<JMenuItem>();
        list3.add(createRadioButtonMenuItem(ROTATE_CLOCKWISE, rotate, model.getRotateDirection()));
        list3.add(createRadioButtonMenuItem(ROTATE_COUNTERCLOCKWISE, rotate, !model.getRotateDirection()));
        result.add(list3);
        List<JMenuItem> list4 = new ArrayList<JMenuItem>();
        list4.add(createMenuItem(BEST_SCORE));
        list4.add(createMenuItem(HELP));
        result.add(list4);
        return result;
    }

    @Override
    public Map<String, Runnable> getActionsMap() {
        Map<String, Runnable> result = new HashMap<String, Runnable>();
        result.put(AbstractGameGadget.LEVEL_NEW, new Runnable() {
            public void run() {
                // Clears the pause check mark so the menu does not show the new game as paused.
                if (paused.isSelected()) {
                    paused.setSelected(false);
                }
                model.play();
            }
        });
        result.put(PAUSE, new Runnable() {
            public void run() {
                // Ignores the check box state and calls pause() on each click, leaving it to the
                // model what a second click does.
                model.pause();
            }
        });
        // Level entries call init with the level rather than play(), unlike LEVEL_NEW.
        result.put(AbstractGameGadget.LEVEL_BEGINNER, new Runnable() {
            public void run() {
                model.init(GameLevel.BEGINNER);
            }
        });
        result.put(AbstractGameGadget.LEVEL_INTERMEDIATE, new Runnable() {
            public void run() {
                model.init(GameLevel.INTERMEDIATE);
            }
        });
        result.put(AbstractGameGadget.LEVEL_EXPERT, new Runnable() {
            public void run() {
                model.init(GameLevel.EXPERT);
            }
        });
        result.put(BEST_SCORE, new Runnable() {
            public void run() {
                // Opens on the current level's level value at main's screen position; main must be
                // showing, since getLocationOnScreen throws IllegalComponentStateException
                // otherwise.
                BestScoreDialog dialog = UIName.set(new BestScoreDialog(cd, GameType.TETRIS, Tetris.BEST_SCORE_DIALOG, model.getGameLevel().level,
                    main.getLocationOnScreen().x, main.getLocationOnScreen().y), "Tetris.2");
                Dialogs.showDialog(dialog);
            }
        });
        result.put(ROTATE_CLOCKWISE, new Runnable() {
            public void run() {
                model.setClockwiseRotation();
            }
        });
        result.put(ROTATE_COUNTERCLOCKWISE, new Runnable() {
            public void run() {
                model.setCounterClockwiseRotation();
            }
        });
        result.put(HELP, new ActionRunnable() {
            public void run(ActionEvent e) {
                // The anchor defaults to main. When the help item sits in a popup menu, the
                // popup's invoker is used instead, so the help appears at the control that opened
                // the menu.
                Component invoker = main;
                Component source = (Component)e.getSource();
                if (source != null && source.getParent() != null &&
                    source.getParent() instanceof JPopupMenu)
                {
                    JPopupMenu popup = (JPopupMenu)source.getParent();
                    invoker = popup.getInvoker();
                }
                // Copied into a final local because invoker is reassigned, and an anonymous class
                // can capture only final or effectively final locals.
                final Component button = invoker;
                // The explanation popup is built inside a Runnable handed to Threads.invokeLater
                // rather than directly in the menu action.
                Threads.invokeLater(new Runnable() {
                    public void run() {
                        ExplanationPopupPanel explanation = UIName.set(new ExplanationPopupPanel(HELP_TEXT), "Tetris.1");
                        // The explanation panel gets a fixed layout size scheme of its own.
                        explanation.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(
                            new LayoutSizeSchemeImpl(new FontSizeDimension(36F, 20F))));
                        DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(HELP_TITLE, explanation), "Tetris.5");
                        SeahorsePopupUtil.popup(popupMenu, button);
                    }
                });
            }
        });
        return result;
    }
}
