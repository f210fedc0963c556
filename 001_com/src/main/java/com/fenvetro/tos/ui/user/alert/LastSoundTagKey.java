/*
 * Keeps the last chosen sound tag as a context property and persists it in preferences under
 * LAST_SOUNDTAG, using SoundTag's toString and valueOf as codecs. bind registers the key and a
 * configurable layout; configure loads the value from a preferences node and storeConfiguration
 * writes it back.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

/**
 * Remembers the last selected sound tag and stores it in the configuration.
 * The default sound is kept as no value.
 */
public class LastSoundTagKey extends PropertyKey<SoundTag> {

	private static final Node<SoundTag> LAST_SOUNDTAG =
			Node.withCodecs("LAST_SOUNDTAG", SoundTag::toString, SoundTag::valueOf);

	public static final LastSoundTagKey KEY = new LastSoundTagKey();

	private LastSoundTagKey() {
	}

	@Override
	public SoundTag getValue(PropertyContext context) {
		// An unset value reads as SoundTag.DEFAULT, so callers never receive null.
		SoundTag tag = super.getValue(context);
		if (tag == null) {
			tag = SoundTag.DEFAULT;
		}
		return tag;
	}

	@Override
	public void setValue(PropertyContext cd, SoundTag value) {
		// Any tag whose isDefaultSound is true is stored as null.
		if (value != null && value.isDefaultSound()) {
			value = null;
		}
		super.setValue(cd, value);
	}

	public static void bind(ContextDescriptor cd) {
		cd.bind(KEY);
		ConfigurationPoint.bind(cd, new LastSoundTagKeyConfigurableLayout(cd));
	}

	private static class LastSoundTagKeyConfigurableLayout implements ConfigurableLayout {

		private final ContextDescriptor cd;

		private LastSoundTagKeyConfigurableLayout(final ContextDescriptor cd) {
			this.cd = cd;
		}

		@Override
		public void configure(final Preferences node) {
			loadConfiguration(node);
		}

		@Override
		public String getLayoutName() {
			return LastSoundTagKey.class.getName();
		}

		public void loadConfiguration(final Preferences node) {
			// Loading goes through setValue, so a stored default-sound tag is turned back into
			// null.
			KEY.setValue(cd, node.get(LAST_SOUNDTAG));
		}

		@Override
		public void storeConfiguration(final Preferences node) {
			// Storing reads through getValue, so an unset key is written as DEFAULT's string form
			// rather than left empty.
			node.put(LAST_SOUNDTAG, KEY.getValue(cd));
		}
	}
}
