/*
 * Shows a vertical, scrollable stack of message controls, one per NewsEntity, and tracks one
 * selected index over them. setMessages either refreshes the existing controls in place or
 * rebuilds the whole view. addMessage and clearStackPanel keep codeToMessageMap, messages and the
 * view's children in step. The selection changes through the Up/Down key bindings, through focus
 * events whose source is a message control, or through the filter and code lookups; only the first
 * two paths notify the registered StackPanelSelectionListeners. The viewport's vertical offset is
 * saved to and restored from preferences.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.UIUtil;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NonNls;

public class StackPanel extends JPanel implements Configurable, NewsListContainer<NewsEntity>, FocusListener {
    /**
     * Preference key for the viewport's vertical offset, defaulting to 0 when nothing is stored.
     */
    private static final Node<Integer> VIEW_POSITION = Node.ofInteger("VIEW_VERTICAL_POSITION", 0);

    @NonNls
    private static final String SELECT_PREV = "selectPrevious";
    @NonNls
    private static final String SELECT_NEXT = "selectNext";

    /**
     * Maps an entity code to its control and holds the controls added since the last
     * clearStackPanel, so setMessages can tell whether an incoming code is new; a repeated code
     * keeps only the last control added for it.
     */
    private final Map<String, NewsEntityMessageControl> codeToMessageMap = new HashMap<>();
    private final List<StackPanelSelectionListener> listeners = new ArrayList<>();
    private List<NewsEntity> messages = new ArrayList<>();
    /**
     * Index into both messages and the view's children, or -1 for no selection.
     */
    private int selectedIndex = -1;
    /**
     * Holds the message controls in the same order as messages; a child's index in the view is
     * used as the entity index throughout.
     */
    private final JComponent view = UIName.set(new ScrollableCustomPanel(new VerticalFlowLayout(), false, true),
            "StackPanel.4");
    private final JScrollPane scrollPane = UIName.set(new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "StackPanel.1");
    private final JViewport viewport = UIName.set(new JViewport(), "StackPanel.3");

    public StackPanel() {
        viewport.setView(view);
        scrollPane.setViewport(viewport);
        setLayout(new BorderLayout());
        add(scrollPane);
        // Focusable so the WHEN_FOCUSED arrow key bindings below can fire.
        setFocusable(true);
        addArrowKeyBindings();
    }

    private void addArrowKeyBindings() {
        ActionMap actionMap = getActionMap();
        actionMap.put(SELECT_PREV, new AbstractAction() {
            private static final long serialVersionUID = -3125426228830839561L;
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no selection the fallback index 0 counts as the top, so Up does nothing.
                int currentSelection = selectedIndex != -1 ? selectedIndex : 0;
                if (currentSelection == 0) {
                    return;
                }
                changeEntitySelection(selectedIndex - 1);
            }
        });
        actionMap.put(SELECT_NEXT, new AbstractAction() {
            private static final long serialVersionUID = 9058619020500556418L;
            @Override
            public void actionPerformed(ActionEvent e) {
                int currentSelection = selectedIndex != -1 ? selectedIndex : 0;
                // With no selection the fallback 0 is checked and selectedIndex + 1 then picks the
                // first entry; with three controls and selectedIndex 2, Down returns without
                // change.
                if (currentSelection >= view.getComponentCount() - 1) {
                    return;
                }
                changeEntitySelection(selectedIndex + 1);
            }
        });
        // Keys act only while this panel itself holds focus, which focusGained requests again.
        InputMap inputMap = getInputMap(WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), SELECT_PREV);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), SELECT_NEXT);
    }

    @Override
    public void setMessages(List<NewsEntity> newMessages) {
        // Same size and the same known codes in the same order means the controls are updated in
        // place, keeping selection and scroll. Any other list rebuilds the view.
        if (newMessages.size() == messages.size() && !isNewEntitiesComing(newMessages) && isSameOrder(newMessages)) {
            updateMessageControls(newMessages);
            messages = newMessages;
            // When nothing is selected, the first control is highlighted while selectedIndex stays
            // -1.
            hightlightCopmonent(selectedIndex != -1 ? selectedIndex : 0, true);
        } else {
            // The previous selection is looked up by equality in the new list before the old list
            // is replaced; if the selected entity moved from 2 to 5 it stays selected at 5, and it
            // becomes -1 if it is gone.
            NewsEntity entity = getEntity(selectedIndex);
            int newIndex = entity != null ? newMessages.indexOf(entity) : -1;
            // messages must be replaced before clearStackPanel, whose setSelectedIndex(-1) only
            // acts on a non-empty list.
            messages = newMessages;
            clearStackPanel();
            newMessages.forEach(this::addMessage);
            setSelectedIndex(newIndex);
            JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
            // After the rebuild the scroll bar goes back to its minimum, overriding any scrolling
            // done by setSelectedIndex.
            verticalScrollBar.setValue(verticalScrollBar.getMinimum());
        }
    }

    @Override
    public void addSelectionListener(StackPanelSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getEntitiesCount() {
        return messages == null || messages.isEmpty() ? 0 : messages.size();
    }

    @Override
    public int getSelectedEntityIndex() {
        return selectedIndex;
    }

    @Override
    public NewsEntity getEntity(int index) {
        // Negative or out-of-range indexes give null rather than an exception.
        return messages != null && !messages.isEmpty() && index >= 0 && index < messages.size() ? messages.get(index) : null;
    }

    @Override
    public void setSelectedIndex(int index) {
        if (messages != null && !messages.isEmpty()) {
            // An index past the list or past the built controls clears the selection to -1, while
            // -1 itself passes this check and is stored. No listener is notified here.
            if (index < messages.size() && index < view.getComponentCount()) {
                selectedIndex = index;
            } else {
                selectedIndex = -1;
            }
            hightlightCopmonent(index, true);
        }
    }

    @Override
    public void clearSelection() {
        if (selectedIndex == -1) {
            return;
        }
        // An index past the current controls is dropped without touching any component.
        if (selectedIndex >= view.getComponentCount()) {
            selectedIndex = -1;
            return;
        }
        Component component = view.getComponent(selectedIndex);
        if (component instanceof Selectable) {
            ((Selectable)component).setSelected(false);
        }
        selectedIndex = -1;
    }

    @Override
    public void scrollToSelectedEntry() {
        if (selectedIndex != -1) {
            // Uses the child's bounds in the view's coordinates, so the enclosing viewport scrolls
            // until the child is visible.
            view.scrollRectToVisible(view.getComponent(selectedIndex).getBounds());
        }
    }

    @Override
    public void onSymbolChanged() {
        // Dropping the known codes (clearStackPanel) makes the next setMessages rebuild.
        messages = new ArrayList<>();
        clearStackPanel();
    }

    @Override
    public NewsEntity selectEntityByFilter(EntityFilter<NewsEntity> filter) {
        int row = findEntity(filter);
        if (row == -1) {
            return null;
        }
        // Selects through setSelectedIndex, so listeners are not notified.
        setSelectedIndex(row);
        return getEntity(row);
    }

    @Override
    public Container getComponent() {
        return this;
    }

    @Override
    public NewsEntity getEntityByCode(String code) {
        // Also selects the first entity with the given code, through selectEntityByFilter, and
        // returns null when no code matches.
        return selectEntityByFilter((entity) -> Objects.equals(entity.getCode(), code));
    }

    private void updateMessageControls(List<NewsEntity> newsMessages) {
        for (NewsEntity entity : newsMessages) {
            // Every code is present here because setMessages calls this only after
            // isNewEntitiesComing returned false.
            NewsEntityMessageControl old = codeToMessageMap.get(entity.getCode());
            // compareAndSetIfDifferent reports whether the control's content changed, and only
            // then is a repaint forced.
            boolean different = old.compareAndSetIfDifferent(entity);
            if (different) { // forced update required
                UIUtil.trueRepaint(old);
            }
        }
    }

    private boolean isSameOrder(List<NewsEntity> newMessages) {
        for (int i = 0; i < newMessages.size(); i++) {
            // Only codes are compared, so an entity whose fields changed but whose code stayed the
            // same counts as the same order and is refreshed in place.
            if (!Objects.equals(messages.get(i).getCode(), newMessages.get(i).getCode())) {
                return false;
            }
        }
        return true;
    }

    private boolean isNewEntitiesComing(List<NewsEntity> newMessages) {
        Set<String> keys = codeToMessageMap.keySet();
        for (NewsEntity newsEntity : newMessages) {
            if (!keys.contains(newsEntity.getCode())) {
                return true;
            }
        }
        return false;
    }

    private void addMessage(NewsEntity entity) {
        NewsEntityMessageControl messageControl = UIName.set(new NewsEntityMessageControl(entity, this),
                "StackPanel.2");
        // Registering the code lets later setMessages calls recognise this entity and update its
        // control in place.
        codeToMessageMap.put(entity.getCode(), messageControl);
        view.add(messageControl);
    }

    private int findEntity(EntityFilter<NewsEntity> filter) {
        int n = getEntitiesCount();
        for (int i = 0; i < n; i++) {
            // An entry that is the same object as the one before it is skipped, so a run of
            // repeated references is matched only at its first position.
            if (i == 0 || messages.get(i) != messages.get(i - 1))
                if (filter.accept(messages.get(i)))
                    return i;
        }
        return -1;
    }

    /**
     * Sets the selection state of the component at the given index and scrolls to the selected entry
     */
    private void hightlightCopmonent(int index, boolean selected) {
        if (index == -1 || view.getComponentCount() <= index) {
            return;
        }
        Component component = view.getComponent(index);
        if (component instanceof Selectable) {
            ((Selectable)component).setSelected(selected);
        }
        // Scrolls to selectedIndex rather than to index, so a caller must set selectedIndex first
        // to bring the new entry into view.
        scrollToSelectedEntry();
    }

    private void clearStackPanel() {
        view.removeAll();
        codeToMessageMap.clear();
        setSelectedIndex(-1);
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Focus returns to the panel so the arrow key bindings keep working after a message
        // control gains focus.
        requestFocus();
        Object source = e.getSource();
        if (! (source instanceof NewsEntityMessageControl)) {
            return;
        }
        NewsEntity entity = ((NewsEntityMessageControl)source).getEntity();
        // The control's entity is found by equality in messages, becomes the selection and is
        // reported to the listeners.
        changeEntitySelection(messages.indexOf(entity));
    }

    private void changeEntitySelection(int selIndex) {
        // Unhighlights the old entry first; both highlight calls ignore -1.
        hightlightCopmonent(selectedIndex, false);
        // selectedIndex is set before the second highlight so that its scrollToSelectedEntry
        // scrolls to the new entry.
        selectedIndex = selIndex;
        hightlightCopmonent(selIndex, true);
        for (StackPanelSelectionListener listener : listeners) {
            listener.onItemSelect(messages.get(selIndex));
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Restores only the vertical offset; x stays 0 because horizontal scrolling is disabled.
        viewport.setViewPosition(new Point(0, node.get(VIEW_POSITION)));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(VIEW_POSITION, viewport.getViewPosition().y);
    }

    /**
     * Implemented by controls that can show a selected state; highlighting leaves other children
     * untouched.
     */
    interface Selectable {
        void setSelected(boolean selected);
    }

}
