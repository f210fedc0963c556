/*
 * Hosts the Lines game as a gadget: a header above a scrollable playing field, both bound to a
 * LinesModel held in the context under LinesModel.KEY. When that property fires, the gadget moves
 * its listener registration onto the current model and rebinds both views. Model callbacks then
 * drive cell repaints and relayouts, and a lost game with a positive score triggers a score upload
 * request. Menu items built by getMenuItems carry their display names as action commands.
 * getActionsMap maps those same names to the work to run, and the inherited actionPerformed
 * dispatches to it.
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
import com.fenvetro.tos.ui.user.gadgets.games.lines.GameLevel;
import com.fenvetro.tos.ui.user.gadgets.games.lines.LinesField;
import com.fenvetro.tos.ui.user.gadgets.games.lines.LinesHeader;
import com.fenvetro.tos.ui.user.gadgets.games.lines.LinesModel;
import com.fenvetro.tos.ui.user.gadgets.games.lines.LinesModelListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NonNls;

public class Lines extends AbstractGameGadget implements PropertyListener, LinesModelListener {
    /**
     * Localized labels. The menu labels serve as action commands and as keys of getActionsMap, so
     * each menu label must match its map key exactly.
     */
    private static final String RAPID_STEPS = LocalizerHook.getString_u("usergames.gadgets.Lines.RapidSteps", "Rapid Steps");  //$NON-NLS-1$ //$NON-NLS-2$
    private static final String BEST_SCORE = LocalizerHook.getString_u("usergames.gadgets.Lines.BestScore", "Best Scores..."); //$NON-NLS-1$ //$NON-NLS-2$
    private static final String BEST_SCORES_DIALOG = LocalizerHook.getString_u("usergames.gadgets.Lines.BestScoresDialog", "Best Scores");  //$NON-NLS-1$ //$NON-NLS-2$
    private static final String HELP = LocalizerHook.getString_u("usergames.gadgets.Lines.Help", "Help"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final String HELP_TEXT = LocalizerHook.getString_u("usergames.gadgets.Lines.HelpText", //$NON-NLS-1$
        "Please contact Acme Trading if you need help with playing Lines game."); //$NON-NLS-1$
    private static final String HELP_TITLE = LocalizerHook.getString_u("usergames.gadgets.Lines.HelpTitle", "Lines Description"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final int CELL_WIDTH = 28;
    public static final int CELL_HEIGHT = 28;
    public static final int BORDER_THICKNESS = 2;
    
    public static final Color COLOR_FIELD = new Color(192, 192, 192);
    public static final Color COLOR_BORDER_LIGHT = new Color(255, 255, 255);
    public static final Color COLOR_BORDER_DARK = new Color(128, 128, 128);
    
    /**
     * Seven ball images loaded once when the class initializes, in the order red, green, yellow,
     * magenta, blue, cyan, brown; reordering the entries changes which image a given array index
     * yields.
     */
    @NonNls
    public static final Image[] BALLS = {
        TosIconFactory.makeImage(Lines.class, "games/lines/icons/red.png"),  //$NON-NLS-1$
        TosIconFactory.makeImage(Lines.class, "games/lines/icons/green.png"),  //$NON-NLS-1$
        TosIconFactory.makeImage(Lines.class, "games/lines/icons/yellow.png"),  //$NON-NLS-1$
        TosIconFactory.makeImage(Lines.class, "games/lines/icons/magenta.png"),  //$NON-NLS-1$
        TosIconFactory.makeImage(Lines.class, "games/lines/icons/blue.png"),  //$NON-NLS-1$
        TosIconFactory.makeImage(Lines.class, "games/lines/icons/cyan.png"),  //$NON-NLS-1$
        TosIconFactory.makeImage(Lines.class, "games/lines/icons/brown.png")  //$NON-NLS-1$
    };
    
    /**
     * The minimum and default gadget heights are both 293 pixels, returned by calcMinimumSize and
     * calcDefaultHeight.
     */
    private final static int MINIMUM_HEIGHT = 293;
    private final static int DEFAULT_HEIGHT = 293;
    
    /**
     * Current model, replaced in propertyFired, which moves the listener registration from the old
     * model to the new one.
     */
    private LinesModel model;
    private LinesHeader header;
    private LinesField field;
    private final JPanel main = UIName.set(new JPanel(new EnhancedGridBagLayout()), "Lines.7"); //$NON-NLS-1$
    private final JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "Lines.8");     //$NON-NLS-1$
    private final JScrollPane sp;
    
    public Lines(final ContextDescriptor cd) {
        super(cd, GadgetType.LINES);
        // content is the gadget's outer panel. main, holding header and field, is added into it at
        // the end with default constraints (anchor CENTER, fill NONE), which centers main.
        setContent(content);
        LinesModel model = new LinesModel(cd);
        this.header = UIName.set(new LinesHeader(), "Lines.3"); //$NON-NLS-1$
        this.field = UIName.set(new LinesField(), "Lines.5");    //$NON-NLS-1$
        this.sp = UIName.set(new RubberScrollPane(field, true), "Lines.1"); //$NON-NLS-1$
        model.addLinesModelListener(this);
        // Header and field already exist at this point, which matters because propertyFired,
        // reached through this listener, calls setModel on both.
        cd.addAndFireListener(LinesModel.KEY, this);
        // One constraints object is reused for both rows. REMAINDER makes each component end its
        // row, so the header sits above the scroll pane; the later anchor CENTER is the one in
        // effect for the header.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        main.add(header, gbc);
        // The scroll pane takes all extra vertical space through weighty, keeps its preferred size
        // because fill is NONE, and sits at the top of its cell.
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.weighty = 1;
        sp.setBorder(null);
        main.add(sp, gbc);
        content.add(main, new GridBagConstraints());
    }
    
    /**
     * Marks header and field invalid and lays out content, then invalidates the scroll pane and
     * lays out content a second time, and finally repaints main.
     */
    private void update() {
        header.invalidate();
        field.invalidate();
        content.validate();
        sp.invalidate();
        content.validate();
        main.repaint();
    }
    
    /**
     * A width of 0 sets no horizontal minimum; the height is fixed and the font size resolver is
     * not consulted.
     */
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return new Dimension(0, MINIMUM_HEIGHT);
    }

    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return DEFAULT_HEIGHT;
    }
    
    /**
     * Reacts only to LinesModel.KEY. It detaches from the previous model so that model's events
     * stop reaching this gadget. It then takes the context's model, or a fresh LinesModel when the
     * context holds none, registers on it, rebinds header and field, and relays out.
     */
    public void propertyFired(PropertyKey<?> key) {
        if (key == LinesModel.KEY) {
            if (model != null) {
                model.removeLinesModelListener(this);
            }
            model = LinesModel.KEY.getValue(cd);
            if (model == null) {
                model = new LinesModel(cd);
            }
            model.addLinesModelListener(this);
            header.setModel(model); 
            field.setModel(model);
            update();
        }
    }
    
    /**
     * Passes the changed cell range from (row1, col1) to (row2, col2) to the field, then refreshes
     * the header.
     */
    public void dataChanged(int row1, int col1, int row2, int col2) {
        field.update(row1, col1, row2, col2);
        header.update();
    }
    
    /**
     * RUNNING and LOST trigger a relayout; other states are ignored. On LOST, a score above zero
     * is sent as a GameScore with the level name and current user key, while a score of 0 sends no
     * request.
     */
    public void gameStatusChanged(GameState state) {
        if (state == GameState.RUNNING) {
            update();
        } else if (state == GameState.LOST) {
            update();
            if (model.getScore() > 0) {
                new Request(this, cd, UserMediaManagementDescriptor.UPDATE_GAME_SCORE,
                    new Object[] { new GameScore(GameType.LINES, model.getGameLevel().name,
                        CurrentUserProperty.KEY.getUserKey(cd), null, 0L, model.getScore())}).send();
            }
        }
    }

    /**
     * Returns four groups: New; the three level radio items; the Rapid Steps check box; Best
     * Scores and Help. The level items share one ButtonGroup, so selecting one clears the others.
     * Their selected flags come from the model's current level; for example, a model at
     * INTERMEDIATE yields only the middle item selected. The model field must be non-null here.
     */
    public List<List<JMenuItem>> getMenuItems() {
        List<List<JMenuItem>> result = new ArrayList<List<JMenuItem>>();
        List<JMenuItem> list1 = new ArrayList<JMenuItem>();
        list1.add(createMenuItem(LEVEL_NEW));
        result.add(list1);
        ButtonGroup buttonGroup = new ButtonGroup();
        List<JMenuItem> list2 = new ArrayList<JMenuItem>();
        list2.add(createRadioButtonMenuItem(LEVEL_BEGINNER, buttonGroup, model.getGameLevel() == GameLevel.BEGINNER));
        list2.add(createRadioButtonMenuItem(LEVEL_INTERMEDIATE, buttonGroup, model.getGameLevel() == GameLevel.INTERMEDIATE));
        list2.add(createRadioButtonMenuItem(LEVEL_EXPERT, buttonGroup, model.getGameLevel() == GameLevel.EXPERT));
        result.add(list2);
        List<JMenuItem> list3 = new ArrayList<JMenuItem>();
        list3.add(createCheckBoxMenuItem(RAPID_STEPS, model.isRapidSteps()));
        result.add(list3);
        
        List<JMenuItem> list4 = new ArrayList<JMenuItem>();
        list4.add(createMenuItem(BEST_SCORE));
        list4.add(createMenuItem(HELP));
        result.add(list4);
        return result;
    }
    
    /**
     * Keys are the same localized labels set as action commands in getMenuItems. New calls
     * model.start() with no level argument, while each level item starts a game at its own level.
     */
    public Map<String, Runnable> getActionsMap() {
        Map<String, Runnable> result = new HashMap<String, Runnable>();
        result.put(LEVEL_NEW, new Runnable() {
            public void run() {
                model.start();
            }
        });
        result.put(LEVEL_BEGINNER, new Runnable() {
            public void run() {
                model.start(GameLevel.BEGINNER);
            }
        });
        result.put(LEVEL_INTERMEDIATE, new Runnable() {
            public void run() {
                model.start(GameLevel.INTERMEDIATE);
            }
        });
        result.put(LEVEL_EXPERT, new Runnable() {
            public void run() {
                model.start(GameLevel.EXPERT);
            }
        });
        // Opens the Best Scores dialog for the model's current level, placed at main's on-screen
        // position.
        result.put(BEST_SCORE, new Runnable() {
            public void run() {
            BestScoreDialog dialog = UIName.set(new BestScoreDialog(cd, GameType.LINES, BEST_SCORES_DIALOG, model.getGameLevel().level, 
                    main.getLocationOnScreen().x, main.getLocationOnScreen().y), "Lines.4"); //$NON-NLS-1$
                Dialogs.showDialog(dialog);
            }
        });
        // Flips the model's flag from its own current value; the check box's selected state is not
        // read.
        result.put(RAPID_STEPS, new Runnable() {
            public void run() {
                model.setRapidSteps(!model.isRapidSteps());
            }
        });
        // Extends ActionRunnable so that actionPerformed passes in the event, whose source is
        // needed to place the popup.
        result.put(HELP, new AbstractGameGadget.ActionRunnable() {
            public void run(final ActionEvent e) {
                // The popup work is deferred through Threads.invokeLater instead of running inside
                // the action callback.
                Threads.invokeLater(new Runnable() {
                    public void run() {
                        Component invoker = main;
                        Component source = (Component) e.getSource();
                        // When the clicked item sits in a JPopupMenu, the help popup anchors to
                        // the component that opened that menu; otherwise it anchors to main.
                        if (source != null && source.getParent() != null && source.getParent() instanceof JPopupMenu) {
                            JPopupMenu popup = (JPopupMenu) source.getParent();
                            invoker = popup.getInvoker();
                        }
                        Component button = invoker;
                        ExplanationPopupPanel explanation = UIName.set(new ExplanationPopupPanel(HELP_TEXT), "Lines.2"); //$NON-NLS-1$
                        explanation.setLayoutSizeSchemeGetter(new FixedResourceGetter(new LayoutSizeSchemeImpl(
                                new FontSizeDimension(36.0F, 2.0F))));
                        DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(HELP_TITLE, explanation),
                            "Lines.6"); //$NON-NLS-1$
                        SeahorsePopupUtil.popup(popupMenu, button);
                    }
                });
            }
        });
        return result;
    }
}
