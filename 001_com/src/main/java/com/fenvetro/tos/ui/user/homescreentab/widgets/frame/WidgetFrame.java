/*
 * A panel that holds one home-screen widget and animates between four child panels: an empty
 * placeholder, a category menu, the installed widget, and a remove confirmation. The children are
 * given the frame as their ActionListener, and actionPerformed turns their command strings into
 * moves between panels or into installing a widget by WidgetType name. The one-argument show
 * override records the visible child in a WidgetFrameStateModel, which other code can read or
 * listen to. WidgetAgent calls back when configuration changes, so the widget's enabled flag is
 * checked again. Loading and storing settings is passed on to WidgetState.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.frame;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.newsfeed.WidgetKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.user.centrals.homescreentab.WidgetAgent;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.AnimatedStatePanel;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.Blend;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.DownwardSlide;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.LeftwardSlide;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.RightwardSlide;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.UpwardSlide;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetType;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.RemoveWidgetPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jetbrains.annotations.NonNls;

/**
 * Single widget frame that displays one widget at a time.
 */
public class WidgetFrame extends AnimatedStatePanel implements ActionListener {

    /**
     * Fixed commands handled by actionPerformed. Any other command string must be the exact name
     * of a WidgetType constant.
     */
    @NonNls
    public static final String REMOVE_CMD = "REMOVE";
    @NonNls
    public static final String SWITCH_CMD = "SWITCH";
    @NonNls
    public static final String RETURN_CMD = "RETURN";

    /**
     * Shared by every frame: a fixed layout size scheme with a 10f font size.
     */
    private static final ResourceGetter<LayoutSizeScheme> LAYOUT_SIZE_GETTER =
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(null,
                    new FontSizeDimension(10f, null)));
    private static final ResourceGetter<ComponentColorScheme> BACKGROUND_COLOR_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_252);

    private final EmptyState emptyState;
    private final CategoryState categoryState;
    private final RemoveWidgetPanel removeState;
    private final WidgetState widgetState;
    private final WidgetFrameStateModel stateModel;
    private final WidgetAgent agent;
    private final AnalyticsReporter reporter;

    public WidgetFrame(ContextDescriptor parentCd) {
        // A child context built from the parent and shared by the category panel, widget panel,
        // agent and reporter.
        ContextDescriptor cd = new ContextDescriptor(parentCd);
        stateModel = new WidgetFrameStateModel(WidgetFrameStateModel.State.INITIAL);
        setLayoutSizeSchemeGetter(LAYOUT_SIZE_GETTER);
        setColorSchemeGetter(BACKGROUND_COLOR_GETTER);

        // The frame is passed as the listener, so buttons inside the children send their commands
        // to actionPerformed.
        add(emptyState = UIName.set(new EmptyState(this), "WidgetFrame.1"));
        add(categoryState = UIName.set(new CategoryState(cd, this), "WidgetFrame.2"));
        add(widgetState = UIName.set(new WidgetState(cd, this), "WidgetFrame.4"));
        // Created after widgetState, so configurationChanged finds it set even if the agent calls
        // back at once.
        agent = new WidgetAgent(cd, this::configurationChanged);
        // Not given the frame as listener. Its two buttons are wired directly below.
        removeState = UIName.set(new RemoveWidgetPanel(), "WidgetFrame.3");
        // Cancel always goes back to the widget panel. The downward slide reverses the upward
        // slide that REMOVE_CMD uses to open this panel.
        removeState.getCancelButton().addActionListener(ae -> show(widgetState, DownwardSlide::new));
        removeState.getRemoveButton().addActionListener(ae -> removeWidget());
        add(removeState);
        reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
    }

    /**
     * Maps the visible child to a model state. setState notifies listeners only when the state
     * really changes, and a component that is not one of the four children leaves the state
     * unchanged.
     */
    @Override
    public void show(Component c) {
        super.show(c);
        if (c == emptyState) {
            stateModel.setState(WidgetFrameStateModel.State.INITIAL);
        } else if (c == categoryState) {
            stateModel.setState(WidgetFrameStateModel.State.MENU);
        } else if (c == removeState) {
            stateModel.setState(WidgetFrameStateModel.State.REMOVE);
        } else if (c == widgetState) {
            stateModel.setState(WidgetFrameStateModel.State.WIDGET);
        }
    }

    /**
     * Acts only while the menu or remove panel is open. It goes back, with no animation, to the
     * widget if one is installed, or else to the empty panel.
     */
    public void closeMenuImmediately() {
        if (stateModel.getState() == WidgetFrameStateModel.State.REMOVE || stateModel.getState() == WidgetFrameStateModel.State.MENU) {
            show(getReturnState());
        }
    }

    /**
     * Picking the type already installed keeps the existing widget: no new instance and no
     * analytics event. Only its availability is checked again before the slide. A different type
     * disposes the old widget first, then installs and reports the new one.
     */
    private void switchToWidget(WidgetType type) {
        if (widgetState.getType() != type) {
            if (!widgetState.isEmpty()) {
                widgetState.disposeWidget();
            }
            widgetState.installWidget(type);
            reporter.report("dock", "widget",  "widget added", widgetState.getType().getGuiName());
        }
        widgetState.setWidgetAvailable(agent.isWidgetEnabled(type.getKey()));
        show(widgetState, LeftwardSlide::new);
    }

    /**
     * Unlike switchToWidget, this neither disposes a current widget nor reports analytics, and it
     * shows the panel without animation.
     */
    public void setWidget(WidgetType type) {
        widgetState.installWidget(type);
        widgetState.setWidgetAvailable(agent.isWidgetEnabled(type.getKey()));
        show(widgetState);
    }

    /**
     * The menu is reset so it reopens fresh. The removal is reported before disposeWidget, because
     * disposeWidget clears the type and getType().getGuiName() would then throw
     * NullPointerException.
     */
    private void removeWidget() {
        categoryState.reset();
        show(emptyState, Blend::new);
        reporter.report("dock", "widget",  "widget removed", widgetState.getType().getGuiName());
        widgetState.disposeWidget();
        emptyState.requestFocus();
    }

    private void switchWidget() {
        categoryState.reset();
        show(categoryState, LeftwardSlide::new);
    }

    /**
     * If nothing was stored, widgetState stays empty and the frame keeps its current panel.
     * Otherwise availability is checked before the widget panel is shown.
     */
    public void loadConfiguration(Preferences node) {
        widgetState.loadConfiguration(node);
        if (!widgetState.isEmpty()) {
            boolean enabled = agent.isWidgetEnabled(widgetState.getType().getKey());
            widgetState.setWidgetAvailable(enabled);
            show(widgetState);
        }
    }

    public void storeConfiguration(Preferences node) {
        widgetState.storeConfiguration(node);
    }

    /**
     * Opens the category menu only from the INITIAL state. A frame that shows a widget, menu or
     * remove panel is left alone.
     */
    public void autoAddWidget() {
        if (stateModel.getState() == WidgetFrameStateModel.State.INITIAL) {
            switchWidget();
        }
    }

    public WidgetFrameStateModel getStateModel() {
        return stateModel;
    }

    /**
     * A null action command makes the String switch throw NullPointerException.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        switch (command) {
            case REMOVE_CMD:
                show(removeState, UpwardSlide::new);
              break;
            case SWITCH_CMD:
                switchWidget();
              break;
            case RETURN_CMD:
                show(getReturnState(), RightwardSlide::new);
              break;
            default:
                // WidgetType.valueOf throws IllegalArgumentException for a command that matches no
                // constant, for example a misspelt type name.
                switchToWidget(WidgetType.valueOf(command));
        }
    }

    /**
     * Where RETURN_CMD and closeMenuImmediately go: the installed widget, or the empty panel when
     * there is none.
     */
    private Component getReturnState() {
        return widgetState.isEmpty() ? emptyState : widgetState;
    }

    private void configurationChanged() {
        // Nothing to check again when no widget is installed. disposeWidget clears both fields.
        if (widgetState.getType() == null || widgetState.isEmpty()) {
            return;
        }
        WidgetKey key = widgetState.getType().getKey();
        boolean enabled = agent.isWidgetEnabled(key);
        widgetState.setWidgetAvailable(enabled);
        // Update current state if enabled-state was changed for widget which is currently shown
        if (stateModel.getState() == WidgetFrameStateModel.State.WIDGET) {
            show(widgetState);
        }
    }

    public WidgetState getStatePanel() {
        return widgetState;
    }
}
