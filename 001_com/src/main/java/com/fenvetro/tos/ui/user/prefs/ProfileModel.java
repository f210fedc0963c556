/*
 * Backs the profile part of the preferences with one nickname text field and a "use it as my
 * nickname" check box. The constructor wires the field to a validator and registers it, wrapped
 * with a label and hint, as the only entry of the selectors map. setProfile copies the profile
 * nickname into the field and ticks the check box when it matches the sanitized profile name.
 * saveValue and isChanged read the field back, substituting the default nickname when it is empty.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.mytrade.api.MyTradeProfileParameter;
import com.fenvetro.tos.mytrade.api.MyTradeUserProfile;
import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidatorGroup;
import com.fenvetro.tos.ui.sharedconfiguration.MyTradeProfileTask;
import com.fenvetro.tos.ui.user.prefs.impl.NicknameTextValidator;
import com.fenvetro.tos.ui.user.prefs.impl.SimplePreferenceItem;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.HintedPropertySelector;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.PropertySelector;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.TextPropertySelector;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.text.JTextComponent;

/**
 * User's profile model
 */
public class ProfileModel implements PropertyManager {

	private static final String USE_IT_AS_MY_NICKNAME = LocalizerHook.getString_u("userbase.prefs.ProfileModel.UseItAsMyNickname", "Use it as my nickname");
	private static final String NICKNAME = LocalizerHook.getString_u("userbase.prefs.ProfileModel.Nickname", "Nickname");
	private static final String NICKNAME_HINT = LocalizerHook.getString_u("userbase.prefs.ProfileModel.NicknameHint", "Used in Chats and for Sharing");

	/**
	 * Matches any character that is not a letter, digit, underscore or hyphen, and sanitize
	 * deletes these; without UNICODE_CHARACTER_CLASS, \w covers ASCII only, so accented letters
	 * are removed too.
	 */
	private static final Pattern NON_SUPPORTED_SYMBOLS = Pattern.compile("[^\\w-]");

	/**
	 * Keyed by profile parameter; the constructor puts only NICKNAME, so getSelector returns null
	 * for any other key.
	 */
	private final Map<MyTradeProfileParameter, PropertySelector<String>> selectors = new EnumMap<>(MyTradeProfileParameter.class);

	private final JCheckBox nicknameToggle;
	private final NicknameTextValidator nicknameTextValidator;
	private final CustomTextField nicknameField;

	/*
	 * Groups the validators of the profile text fields.
	 */
	private final ValidatorGroup validatorGroup = new ValidatorGroup(null);

	public ProfileModel(int userId, NicknameTextValidator validator) {

		nicknameToggle = UIName.set(new JCheckBox(USE_IT_AS_MY_NICKNAME), "ProfileModel.5");
		nicknameToggle.setBorder(new SeahorseEmptyBorder(0.1f));

		nicknameField = UIName.set(new CustomTextField(), "ProfileModel.2");

		nicknameTextValidator = validator;
		// Registers the validator with validatorGroup and runs it once on the still empty field,
		// so the field has to exist before this call.
		attachValidator(nicknameField, nicknameTextValidator);

		selectors.put(MyTradeProfileParameter.NICKNAME, new HintedPropertySelector<>(new TextPropertySelector<>(NICKNAME, nicknameField), NICKNAME_HINT));
	}

	public void setProfile(MyTradeUserProfile profile) {
		fillSelectorsFromProfile(profile);
	}

	protected void fillSelectorsFromProfile(MyTradeUserProfile profile) {
		for (Map.Entry<MyTradeProfileParameter, PropertySelector<String>> entry : selectors.entrySet()) {
			entry.getValue().setSelectedItem(extract(profile, entry.getKey()));
		}

		// Requires a non-null profile: extract tolerates null, but getName is then called on it
		// directly.
		updateToggleState(profile.getName(), profile.getNickname());
	}

	public void setNickname(String nickname) {
		getSelector(MyTradeProfileParameter.NICKNAME).setSelectedItem(nickname);
	}

	public PropertySelector<String> getSelector(MyTradeProfileParameter param) {
		return selectors.get(param);
	}

	/**
	 * The check box always comes first; the nickname selector is appended only when
	 * excludeNickname is false.
	 */
	public List<PreferenceItem> getPreferenceItems(boolean excludeNickname) {
		List<PreferenceItem> items = new ArrayList<>();
		items.add(new SimplePreferenceItem(nicknameToggle, null, true));
		if (!excludeNickname) {
			items.add(getSelector(MyTradeProfileParameter.NICKNAME));
		}
		return items;
	}

	@Override
	public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accountSummaries) {
		// intentionally empty
	}

	@Override
	public void saveValue(Map<String, String> properties) {
		NicknameUserProperty.NICKNAME.setValue(properties, getNickname());
	}

	@Override
	public boolean isChanged(Map<String, String> originalProperties) {
		// Compares against the nickname after default substitution, so an empty field counts as
		// changed only if the stored value differs from the default.
		return !Objects.equals(NicknameUserProperty.NICKNAME.getValue(originalProperties), getNickname());
	}

	public void allowEmptyNickname(boolean allow) {
		nicknameTextValidator.allowEmptyNickname(allow);
		// Revalidates the current text at once so the new rule shows without waiting for an edit.
		nicknameTextValidator.textChanged(nicknameSelectorText());
	}

	public static String getNicknameOrDefault(String nickname) {
		return !Util.isEmpty(nickname) ? nickname : NicknameUserProperty.NICKNAME.getDefValue();
	}

	static <T extends JTextComponent & ErrorProne> void bind(T textComponent, TextValidator validator) {
		// Revalidates on every document change; the last call validates the initial text so an
		// error shows before any edit.
		textComponent.getDocument().addDocumentListener(Util.createTextListener(
				() -> validator.textChanged(textComponent.getText())));
		validator.bind(textComponent);
		validator.textChanged(textComponent.getText());
	}

	private void updateToggleState(String name, String nickname) {
		// Selected only when the sanitized name equals the nickname exactly, e.g. name "John
		// Smith!" gives "johnsmith"; a null name and a null nickname also count as equal.
		nicknameToggle.setSelected(Objects.equals(sanitize(name), nickname));
	}

	/*
	 * Returns the group of the validators of the profile text fields.
	 */
	public ValidatorGroup getValidatorGroup() {
		return validatorGroup;
	}

	/*
	 * Add validator into validatorGroup and bind this validator to the corresponding text component
	 */
	private <T extends JTextComponent & ErrorProne> void attachValidator(T textComponent, TextValidator validator) {
		validatorGroup.listenTo(validator);
		bind(textComponent, validator);
	}

	private static String sanitize(String name) {
		if (name == null) {
			return null;
		} else {
			// Lowercasing happens before stripping, so the result holds only lowercase ASCII word
			// characters and hyphens; e.g. "Ann-Marie O'Neil" becomes "ann-marieoneil".
			name = NON_SUPPORTED_SYMBOLS.matcher(name.toLowerCase()).replaceAll("");
			return name.length() > 30 ? name.substring(0, 30) : name;
		}
	}

	private static String extract(MyTradeUserProfile profile, MyTradeProfileParameter param) {
		String extracted = null;
		if (profile != null) {
			if (param == MyTradeProfileParameter.NICKNAME) {
				// Only NICKNAME is extracted, and only when MyTradeProfileTask.nicknameProvided
				// accepts the profile; every other case yields the empty string, never null.
				extracted = MyTradeProfileTask.nicknameProvided(profile) ? profile.getNickname() : null;
			}
		}
		return extracted == null ? "" : extracted;
	}

	private String getNickname() {
		// An empty selector text is replaced with the property's default value, so saveValue
		// writes that default instead of an empty text.
		return getNicknameOrDefault(nicknameSelectorText());
	}

	private String nicknameSelectorText() {
		return getSelector(MyTradeProfileParameter.NICKNAME).getSelectedItem();
	}

	public Component getNicknameField() {
		return nicknameField;
	}
}
