/*
 * Shows the selected watch list's name on a spinner label and lets the user step backward or
 * forward through the lists that share its menu level, or pick one from a popup menu. The selected
 * id lives in the agent: getSelectedEntityId reads it, and setSelectedEntity updates the label,
 * notifies listeners and rebuilds currentList from the menu model returned by model.create().
 * doPrev and doNext read currentList to find the neighbouring list. The first doNext call also
 * creates a set of static maps and starts a timer that keeps calling doNext on the event thread.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.MTWatchList;
import com.fenvetro.tos.util.WLSubMenuGroup;
import com.fenvetro.tos.util.WatchListMenuModel;
import com.fenvetro.tos.widgets.AbstractSpinnerSelector;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class WatchListSpinner extends AbstractSpinnerSelector<Integer> {
	
	private final WatchListAgent wlAgent;
	private final WatchListSpinnerModel model;
	private final WatchListMenuMode watchListMenuMode;
	private final WatchListMenuListenerImpl menuListener;

	/**
	 * Names longer than this are shortened by Util.limitString before they are shown on the label.
	 */
	private static final int MAX_LIST_NAME_LENGTH = 20;

	public WatchListSpinner(ContextDescriptor cd, WatchListAgent wlAgent,
							Listener<Integer> listener)
	{

		this(cd, wlAgent, listener, WatchListMenuMode.MANAGABLE);
	}

	public WatchListSpinner(ContextDescriptor cd, WatchListAgent wlAgent,
		Listener<Integer> listener, WatchListMenuMode watchListMenuMode)
	{
		model = new WatchListSpinnerModel(cd);
		this.watchListMenuMode = watchListMenuMode;
		addListener(listener);
		menuListener = new WatchListMenuListenerImpl(cd, this);
		this.wlAgent = wlAgent;
	}

	/**
	 * Depth-first search of the menu tree for the level whose direct entries include watchListId.
	 * It returns that level's lists, skipping entries with no list or with id 0, or null if no
	 * level in this subtree holds the id. Example: a level holding ids 0, 7 and 9, searched for 9,
	 * gives [7, 9].
	 */
	private static List<WatchList> findSiblingLists(WatchListMenuModel model, int watchListId) {
		List<WatchListMenuModel> models = model.getSubMenuModels();
		boolean found = false;
		for (WatchListMenuModel watchListMenuModel : models) {
			if (watchListMenuModel.getWatchList() != null &&
				watchListMenuModel.getWatchList().getWatchListId() == watchListId)
			{
				found = true;
			}
		}
		if (found) {
			List<WatchList> result = new ArrayList<WatchList>();
			for (WatchListMenuModel m : models) {
				if (m.getWatchList() != null && m.getWatchList().getWatchListId() != 0) {
					result.add(m.getWatchList());
				}
			}
			return result;
		} else {
			// The id is not at this level, so each child is searched in turn and the first
			// non-null result is returned.
			for (WatchListMenuModel watchListMenuModel : models) {
		        List<WatchList> list =  findSiblingLists(watchListMenuModel, watchListId);
		        if (list == null) {
		        	continue;
		        } else {
		        	return list;
		        }
			}
			return null;
		}
	}

	/**
	 * Lists that prev and next cycle through. This is null until setSelectedEntity first finds a
	 * list, and it is left unchanged when the agent has no list for a new id.
	 */
	private List<WatchList> currentList;
	
	protected void doPrev() {
		// A position of -1 means the selected id is not in currentList, and the step falls back to
		// id 0. Otherwise it wraps from the first entry to the last: with 3 lists at position 0,
		// index 2 is selected.
		int pos = getCurrentPosition();
		int watchListId = pos == -1 ? 0 :
			currentList.get(pos > 0 ? pos - 1 : currentList.size() - 1).getWatchListId();
		setSelectedEntity(watchListId);
	}
	/**
	 * Static flag shared by every spinner, so only the first doNext call in the process creates
	 * the maps and the timer.
	 */
	public static boolean timerStarted =  false;
	public static Map<String, String> mapaUpDn = null;
	public static Map<String, String> mapaPatron4 = null;
	public static Map<String, String> mapaPatronPrice4 = null;
	public static Map<String, String> mapaPatron5 = null;
	public static Map<String, String> mapaPatronPrice5 = null;
	public static Map<String, Long> mapaTiempo = null;
	public static Map<String, String> sequenceTicker = null;
	public static Map<String, String> mapaL2 = null;
	public static int contError = 0;

	/**
	 * Reassigned on each doNext call. The timer task always advances whichever spinner was stepped
	 * most recently.
	 */
	public static WatchListSpinner wlSpinner;
	
	protected void doNext() {

		wlSpinner = this;
		int pos = getCurrentPosition();
		// Wraps from the last entry back to the first: with 3 lists at position 2, index 0 is
		// selected.
		int watchListId = pos == -1 ? 0 :
				currentList.get(pos < currentList.size() - 1 ? pos + 1 : 0).getWatchListId();
		setSelectedEntity(watchListId);
		if(!timerStarted) {
			mapaUpDn = new HashMap<String, String>();
			mapaPatron4 = new HashMap<String, String>();
			mapaPatronPrice4 = new HashMap<String, String>();
			mapaPatron5 = new HashMap<String, String>();
			mapaPatronPrice5 = new HashMap<String, String>();
			mapaTiempo = new HashMap<String, Long>();
			sequenceTicker = new HashMap<String, String>();
			mapaL2 = new HashMap<String, String>();
			// Advance to the next watch list every 20 seconds between 01:00 and 20:00
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Formats the current hour as a number from 0 to 23. Hour 20 itself is
					// excluded by the test below.
					DateFormat df = new SimpleDateFormat("HH");
					Date date = new Date();
					int hora = Integer.valueOf(df.format(date));
					if(hora>=1 && hora < 20) {
						// The step changes the spinner, so it runs on the event thread.
						SwingUtilities.invokeLater(() -> wlSpinner.doNext());
					}
				}
			},0,20000);

			timerStarted = true;
		}
	}

	protected void fillPopupMenu(JPopupMenu popupMenu) {
		EnumSet<WLSubMenuGroup> subMenus =
			EnumSet.of(WLSubMenuGroup.PUBLIC_AND_DYNAMIC, WLSubMenuGroup.SIMPLE_AND_INDUSTRIES,
				WLSubMenuGroup.MIDNIGHT_TRADER, WLSubMenuGroup.LOCAL, WLSubMenuGroup.SOCIAL_MEDIA);
		WatchListMenuConstructor.createWatchListMenu(model.getContextDescriptor(), popupMenu, menuListener,
			getSelectedEntityId(), false, subMenus, watchListMenuMode);
	}
	
	protected String getDefaultText() {
		return WatchListSpinnerModel.getDefaultText();
	}

	/**
	 * Uses a separate listener placed relative to the given component, so choosing from these
	 * groups still selects on this spinner.
	 */
	public List<List<JMenuItem>> createWatchListMenuExtraGroups(Component relativeTo) {
		ContextDescriptor cd = model.getContextDescriptor();
		WatchListMenuListenerImpl wlListener = new WatchListMenuListenerImpl(cd, this, relativeTo);
		return WatchListMenuConstructor.createWatchListMenuExtraGroups(cd, wlListener, false, false,
			getSelectedEntityId(), false);
	}

	/**
	 * Linear search by id. It returns -1 when currentList is null or does not contain the selected
	 * id.
	 */
	private int getCurrentPosition() {
		if (currentList != null) {
	        for (int i = 0; i < currentList.size(); i++) {
	        	WatchList watchList = currentList.get(i);
	        	if (watchList.getWatchListId() == getSelectedEntityId()) {
	        		return i;
	        	}
	        }

		}
		return -1;
	}

	/**
	 * Select, edit and create actions from the menu all end the same way: the spinner selects the
	 * given id.
	 */
	private static class WatchListMenuListenerImpl extends WatchListMenuConstructor.WatchListMenuListener {

		private final WatchListSpinner owner;

		WatchListMenuListenerImpl(ContextDescriptor cd, WatchListSpinner owner) {
			this(cd, owner, owner);
		}

		WatchListMenuListenerImpl(ContextDescriptor cd,
								  WatchListSpinner owner, Component relativeTo)
		{
			super(cd, relativeTo, relativeTo, null);
			this.owner = owner;
		}

		@Override
		public void selectWatchList(int watchListId) {
			owner.setSelectedEntity(watchListId);
		}

		@Override
		public void editWatchList(int watchListId) {
			owner.setSelectedEntity(watchListId);
		}

		@Override
		public void createWatchList(int watchListId) {
			owner.setSelectedEntity(watchListId);
		}
		
	}

	@Override
	public int getSelectedEntityId() {
		return wlAgent.getWatchListId();
	}

	@Override
	public void setSelectedEntity(Integer watchListId) {
		// The label comes from the MT list's category description, or else the agent's list name,
		// or else the default text.
		WatchList list = wlAgent.getWatchList(watchListId);
		String wlName = MTWatchList.isMTWatchList(watchListId) ?
			MTWatchList.getList(watchListId).getCategory().getDescription()
			: (list != null ? list.getName() : WatchListSpinnerModel.getDefaultText());
		configure.setText(Util.limitString(wlName, MAX_LIST_NAME_LENGTH));
		fireSelectionChanged(watchListId);
		// An id the agent does not know keeps the previous currentList for stepping.
		if (list != null) {
			currentList = findSiblingLists(model.create(), watchListId);
		}
	}
	
}
