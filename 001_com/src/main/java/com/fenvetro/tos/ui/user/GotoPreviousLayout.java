package com.fenvetro.tos.ui.user;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import org.jetbrains.annotations.NonNls;

/**
 * Allows to switch from the selected layout to the previous selected
 */
public class GotoPreviousLayout {
    @NonNls
    private static final Logging log = Logging.getLogging(GotoPreviousLayout.class);

    /**
     * One instance for the whole process, so there is a single back history shared by all frames;
     * the indexes are always read from the active frame.
     */
    private static final GotoPreviousLayout instance = new GotoPreviousLayout();

    /**
     * The current pair. -1 means nothing is recorded yet; the sub index is also -1 when the
     * selected tab is not a CompoundTab.
     */
    private int selectedIndex = -1;
    private int selectedSubIndex = -1;

    private int prevSelectedIndex = -1;
    private int prevSelectedSubIndex = -1;


    /**
     * Entered by goBack so that tab changes it causes itself are ignored by saveSelectedLayout and
     * cannot overwrite the history.
     */
    private final EventController ec = new EventController();

    public static GotoPreviousLayout getInstance() {
        return instance;
    }

    /**
     * Called on every tab change. It keeps a one-step history: the old current pair moves into
     * prev and the new selection becomes current.
     */
    public void saveSelectedLayout() {
        DetachedFrame frame = DetachedFrame.getActiveFrame();
        if (frame == null || ec.busy())
            return;
        MainTabControl mainTabControl = frame.getMainTabControl();
        if (mainTabControl == null)
            return; // ignore save layout for applications, which don't have MainTabControl
        int newSelectedIndex = mainTabControl.getSelectedIndex();
        final int newSelectedSubIndex;
        if (newSelectedIndex == -1) {
            newSelectedSubIndex = -1;
        } else if (mainTabControl.getSelectedComponent() instanceof CompoundTab) {
            newSelectedSubIndex = ((CompoundTab) mainTabControl.getSelectedComponent()).getSelectedIndex();
        } else {
            newSelectedSubIndex = -1;
        }
        // Repeated events for the same pair leave prev untouched, so back still targets the last
        // distinct layout.
        if (newSelectedIndex == selectedIndex && newSelectedSubIndex == selectedSubIndex)
            return; // don't change order selected with no change

        // now tab's index is different, so need to save somewhere
        // if we switch from repeated layout to repeated layout, we need to save for both cases separately
        savePrev("Saving selected tab: ", selectedIndex, selectedSubIndex); //NON-NLS
        // replace selected order to a new one
        selectedIndex = newSelectedIndex;
        selectedSubIndex = newSelectedSubIndex;
        log.debug("cur S=" + selectedIndex + "/cur SS=" + selectedSubIndex); //NON-NLS
    }

    /**
     * Selects the previous pair and then swaps it with the current one, so pressing again returns.
     * Example: current 3/1, prev 0/2 becomes current 0/2, prev 3/1.
     */
    public void goBack() {
        if (prevSelectedIndex == -1)
            return;
        DetachedFrame frame = DetachedFrame.getActiveFrame();
        if (frame == null)
            return;
        MainTabControl mainTabControl = frame.getMainTabControl();
        if (mainTabControl == null)
            return; // ignore go back for applications, which don't have MainTabControl
        // Change events fired by the setSelectedIndex calls below are skipped while entered, so
        // the swap is done by hand here.
        ec.enter();

        // now we need to save current tab again before setting selectedIndex
        int saveIndex = selectedIndex;
        int saveSubIndex = selectedSubIndex;

        // set selected tab and sub tab directly
        mainTabControl.setSelectedIndex(prevSelectedIndex);
        if (mainTabControl.getSelectedComponent() instanceof CompoundTab) {
            ((CompoundTab) mainTabControl.getSelectedComponent()).setSelectedIndex(prevSelectedSubIndex);
        }

        // now save curIndex
        selectedIndex = prevSelectedIndex;
        selectedSubIndex = prevSelectedSubIndex;

        // save saved value, so you can switch back with the same button
        savePrev("Layout Back: ", saveIndex, saveSubIndex);
        log.debug("curIndex=" + selectedIndex + "/curSubIndex=" +selectedSubIndex); //NON-NLS
        ec.leave();
    }

    private void savePrev(@NonNls String msg, int saveIndex, int saveSubIndex) {
        prevSelectedIndex = saveIndex;
        prevSelectedSubIndex = saveSubIndex;
        log.debug(msg + "prevS=" + prevSelectedIndex + "/prevSS=" + prevSelectedSubIndex);
    }
}
