/*
 * Builds a horizontal header for the current user: an avatar, a bold nickname and a name label on
 * the left, and on the right a group holding two profile buttons plus follower and following
 * counts. The constructor hands both buttons to the ChatRoomModel, registers the panel as a model
 * listener, and then hides the name label and the whole right-hand group. The avatar comes from a
 * URL, is scaled to the panel's preferred height and is set as the label's icon. If the URL is
 * null or empty, or loading yields no image, the icon is left unchanged. disableControls switches
 * off only the two buttons.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.io.URLInputStream;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.controls.panel.SimpleHeaderPanel;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.chat.chatroompanel.ChatRoomModel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * UserProfilePanel displays information about current user.
 *
 */
public class UserProfilePanel extends SimpleHeaderPanel implements ChatRoomModel.Listener {
    /**
     * Shared colour getters for the hint captions, the numeric counts and the name label. Each
     * pairs two palette keys.
     */
    private static final ResourceGetter<ComponentColorScheme> HINT_LABEL_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_135, ColorKey.B_203);
    private static final ResourceGetter<ComponentColorScheme> COUNT_LABEL_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_140, ColorKey.B_203);
    private static final SimpleForegroundLabelResourceGetter NAME_LABEL_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_203);

    /**
     * Localized captions, resolved once when the class loads and shared by both count groups.
     */
    public final static String FOLLOWERS =
        LocalizerHook.getString_u("userbase.chat.UserProfilePanel.Followers", "Followers");
    public final static String FOLLOWING =
        LocalizerHook.getString_u("userbase.chat.UserProfilePanel.Following", "Following");

    private final CustomLabel nicknameLabel;
    private final CustomLabel nameLabel;
    private final JLabel avatarLabel;
    private final CustomLabel followingCountLabel;
    private final CustomLabel followersCountLabel;
    private final Container rightComponents;
    private final ChatRoomModel model;
    private final FlatButton showPreferences;
    private final FlatButton showCurrentProfile;

    public UserProfilePanel(ChatRoomModel model) {
        super(null);
        // Children run left to right in this order: the left group, an empty Box, and the right
        // group.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        {
            JPanel leftComponents = UIName.set(new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT,
                true, true, 0.5f, 0f)) {
                // The avatar's minimum size stands in for the whole left group's minimum, so the
                // nickname and name labels add nothing to it. avatarLabel is read only when layout
                // calls this method, which is after the constructor has assigned it.
                @Override
                public Dimension getMinimumSize() {
                    return avatarLabel.getMinimumSize();
                }
            }, "UserProfilePanel.12");
            avatarLabel = UIName.set(new JLabel(), "UserProfilePanel.13");
            leftComponents.add(avatarLabel);
            nicknameLabel = UIName.set(new CustomLabel(), "UserProfilePanel.5");
            nicknameLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
            leftComponents.add(nicknameLabel);
            nameLabel = UIName.set(new CustomLabel(), "UserProfilePanel.6");
            nameLabel.setColorSchemeGetter(NAME_LABEL_COLOR_GETTER);
            leftComponents.add(nameLabel);
            add(leftComponents);
            add(Box.createHorizontalBox());
        }

        {
            // The right group is aligned to the right edge of its own panel.
            rightComponents = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(0.5f, HorizontalAlign.RIGHT)), "UserProfilePanel.9");
            JPanel buttonsPanel = new PanelWithSeparators.HorizontalLayoutPanel(new HorizontalLineLayout(), true, false);
            {
                showCurrentProfile = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.TAB_MY_TRADE)), "UserProfilePanel.10");
                // The model supplies what both buttons do; this panel only places them and can
                // later disable them.
                model.installShowCurrentProfileAction(showCurrentProfile);
                buttonsPanel.add(showCurrentProfile);
                showPreferences = UIName.set(new FlatButton(IconFontCharacter.EDIT_PENCIL), "UserProfilePanel.11");
                model.addProfilePreferencesListener(showPreferences);
                buttonsPanel.add(showPreferences);
            }
            rightComponents.add(buttonsPanel);

            {
                // Each count group pairs an empty count label with a small hint caption. The count
                // labels get no text anywhere in this class.
                JPanel followersPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(0.5f)), "UserProfilePanel.1");
                followersCountLabel = UIName.set(new CustomLabel(), "UserProfilePanel.7");
                followersCountLabel.setColorSchemeGetter(COUNT_LABEL_COLOR_GETTER);
                followersPanel.add(followersCountLabel);
                CustomLabel followersLabel = UIName.set(new CustomLabel(FOLLOWERS), "UserProfilePanel.3");
                followersLabel.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
                followersLabel.setColorSchemeGetter(HINT_LABEL_COLOR_GETTER);
                followersPanel.add(followersLabel);
                rightComponents.add(followersPanel);
            }
            {
                JPanel followingPanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(0.5f)), "UserProfilePanel.2");
                followingCountLabel = UIName.set(new CustomLabel(), "UserProfilePanel.8");
                followingCountLabel.setColorSchemeGetter(COUNT_LABEL_COLOR_GETTER);
                followingPanel.add(followingCountLabel);
                CustomLabel followingLabel = UIName.set(new CustomLabel(FOLLOWING), "UserProfilePanel.4");
                followingLabel.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
                followingLabel.setColorSchemeGetter(HINT_LABEL_COLOR_GETTER);
                followingPanel.add(followingLabel);
                rightComponents.add(followingPanel);
            }

            add(rightComponents);
        }
        // Listener registration comes after every control field is assigned, so any callback finds
        // the fields set.
        this.model = model;
        this.model.addListener(this);
        // The name label and the whole right group, including both buttons and both counts, start
        // hidden.
        nameLabel.setVisible(false);
        rightComponents.setVisible(false);
        // A null URL fails the first check and returns at the null-image check, so the avatar
        // label starts with no icon.
        setAvatar(null);
    }

    /**
     * Only the two buttons are disabled; the labels and the avatar stay as they are.
     */
    @Override
    public void disableControls() {
        showCurrentProfile.setEnabled(false);
        showPreferences.setEnabled(false);
    }

    /**
     * This method is called only from the constructor, with null. A non-empty URL would be read
     * synchronously on the calling thread.
     */
    private void setAvatar(String url) {
        // Load the image and scale each side to the panel's preferred height
        BufferedImage image = null;
        if (url != null && !url.isEmpty()) {
            // An IOException while loading leaves image null. An IOException raised only while
            // closing the stream is also caught, but by then image has already been set and is
            // still used.
            try (URLInputStream us = new URLInputStream(url)) {
                image = ImageUtil.loadImage(us);
            } catch (IOException ignored) {
            }
        }

        // Returning early skips setIcon, so a failed load keeps whatever icon the label already
        // had.
        if (image == null) {
            return;
        }

        // The size is read from the panel's current preferred height and passed as both target
        // dimensions. For example, a height of 40 scales the image to 40 by 40.
        int size = getPreferredSize().height;
        avatarLabel.setIcon(new ImageIcon(ImageUtil.scaleImage(image, size, size)));
    }

    /**
     * Sets nickname on the label.
     *
     * @param nickname nickname.
     */
    public void setNickname(String nickname) {
        nicknameLabel.setText(nickname);
    }
}
