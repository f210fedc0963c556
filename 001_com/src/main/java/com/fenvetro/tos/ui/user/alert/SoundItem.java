/*
 * Pairs a SoundTag with the text shown for it in the sound combo box. Equality and hash use only
 * the tag, so two items with different text but the same tag are equal.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

public class SoundItem {
	private static final String EDIT_CUSTOM_SOUNDS_ITEM_LABEL =
		LocalizerHook.getString_u("userbase.alert.SoundItem.EditCustomSoundsItemLabel", "Edit custom sounds...");
	/**
	 * Shared item for the menu entry that opens the custom sound editor.
	 */
	final static SoundItem EDIT_CUSTOM_SOUNDS_ITEM = new SoundItem(EDIT_CUSTOM_SOUNDS_ITEM_LABEL,
		SoundTag.EDIT_CUSTOM_SOUNDS);
	@NonNls
	private static final String SOUND_ITEM_SEPARATOR = "SEPARATOR";
	/**
	 * Uses SoundTag.NONE, so it is equal to any other item holding NONE.
	 */
	final static SoundItem SEPARATOR = new SoundItem(SOUND_ITEM_SEPARATOR, SoundTag.NONE);

	private final String text;
	private final SoundTag soundTag;

	private SoundItem(String text, SoundTag soundTag) {
		this.text = text;
		this.soundTag = soundTag;
	}

	SoundTag getSoundTag() {
		return soundTag;
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SoundItem value = (SoundItem)o;
		return soundTag.equals(value.soundTag);
	}

	@Override
	public int hashCode() {
		return soundTag.hashCode();
	}

	static SoundItem create(SoundTag soundTag, AlertSoundModel model) {
		// Takes its label from the model's menu text for the tag.
		return new SoundItem(model.getMenuItemText(soundTag), soundTag);
	}
}
