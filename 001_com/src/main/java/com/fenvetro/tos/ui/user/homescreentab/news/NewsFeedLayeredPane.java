/*
 * Stacks the news feed scroll pane with a "new items" button on a higher layer above it. The model
 * gets the scroll pane and a callback that sets the button text, and clicking the button asks the
 * model to process pending updates. Item lists from the owner pass straight to the model. Layout
 * is done by hand in setBounds, because JLayeredPane has no layout manager by default. The scroll
 * pane fills the whole area, and the button is centred near the top at its preferred size.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;

class NewsFeedLayeredPane extends JLayeredPane {

	/**
	 * One instance is shared by every button. It builds a dark or bright scheme on request from
	 * the current look and feel.
	 */
	private static final ResourceGetter<ButtonColorScheme> BUTTON_COLOR_GETTER = new NewUpdatesButtonColorScheme();

	private static final int SCROLL_PANE_LAYER = JLayeredPane.DEFAULT_LAYER;
	/**
	 * One layer above the scroll pane, so the button paints over the list.
	 */
	private static final int UPDATES_LAYER = SCROLL_PANE_LAYER + 1;

	private final NewsFeedLayeredPaneModel model;

	private final NewsFeedScrollPane newsFeedScrollPane;
	private final JButton newItemsButton;

	NewsFeedLayeredPane(ContextDescriptor cd) {
		newsFeedScrollPane = UIName.set(new NewsFeedScrollPane(cd), "NewsFeedLayeredPane.3");
		add(newsFeedScrollPane, Integer.valueOf(SCROLL_PANE_LAYER));
		newItemsButton = createNewItemsButton();
		// Created after the button field is set, so the callback that writes to newItemsButton
		// never finds it null.
		model = new NewsFeedLayeredPaneModel(cd, newsFeedScrollPane, this::updateNewItemsPanel);

		newItemsButton.addActionListener(e -> model.processNewUpdates());

		add(newItemsButton, Integer.valueOf(UPDATES_LAYER));
	}

	/**
	 * An empty string hides the button; any other text shows it with that text.
	 */
	private void updateNewItemsPanel(String newItemsText) {
		newItemsButton.setText(newItemsText);
		newItemsButton.setVisible(!newItemsText.isEmpty());
	}

	private static JButton createNewItemsButton() {
		CustomButton button = UIName.set(new CustomButton(), "NewsFeedLayeredPane.2");
		button.setHorizontalTextPosition(SwingConstants.LEFT);
		button.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_UP));
		button.setColorSchemeGetter(BUTTON_COLOR_GETTER);
		return button;
	}

	void setNewsItems(List<NewsFeedItem> allCurrentItemsSortedList) {
		model.setNewsItems(allCurrentItemsSortedList);
	}

	/**
	 * New, changed and full sorted lists all go to the model, which holds the update logic.
	 */
	void processNews(Collection<NewsFeedItem> newItems, Collection<NewsFeedItem> changedItems,
		List<NewsFeedItem> allCurrentItemsSortedList)
	{
		model.processNews(newItems, changedItems, allCurrentItemsSortedList);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		newsFeedScrollPane.setSize(getSize());

		Dimension buttonPrefSize = newItemsButton.getPreferredSize();
		// The top offset is one font-size unit in pixels. The x centres the button: a width of 400
		// with a 120-wide button gives x = 140.
		int buttonY = LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), 1);
		int buttonX = (getSize().width - buttonPrefSize.width) / 2;
		newItemsButton.setBounds(buttonX, buttonY, buttonPrefSize.width, buttonPrefSize.height);

		// Sets the button back to its preferred size after setBounds.
		newItemsButton.setSize(newItemsButton.getPreferredSize());
	}

	/**
	 * Both variants take the background from the menu item selection colour and make the hover
	 * colour return that same background.
	 */
	private static class NewUpdatesButtonColorScheme implements ResourceGetter<ButtonColorScheme> {
		@Override
		public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
			return new DarkFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
				@Override
				public Color getBackgroundColor() {
					return laf.getColorScheme().getMenuItemColorScheme().getMenuItemSelectionBackground();
				}

				public Color getButtonBackgroundHoverColor() {
					return getBackgroundColor();
				}
			};
		}

		@Override
		public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
			return new BrightFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
				@Override
				public Color getBackgroundColor() {
					return laf.getColorScheme().getMenuItemColorScheme().getMenuItemSelectionBackground();
				}

				public Color getButtonBackgroundHoverColor() {
					return getBackgroundColor();
				}
			};
		}
	}
}
