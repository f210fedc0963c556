/*
 * Combines a sound combo box and a play button to edit the sound tag of an order node. A combo
 * selection writes the tag into the node and passes it to the optional consumer; choosing the edit
 * item opens SoundTagSetupDialog and then reloads the combo. refreshSoundTag does nothing while
 * ec.busy() holds, and update brackets the combo reload with ec.enter() and ec.leave().
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.interaction.SoundAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class SoundPanel extends JPanel implements ActionListener {
	private final JButton playButton = SoundTagSetupDialog.createPlayButton();
	private final SoundsComboBox soundComboBox;
	private final EventController ec = new EventController();
	private final ContextDescriptor cd;
	private final OrderDataNode node;
	private Consumer<SoundTag> soundTagConsumer;

	public SoundPanel(ContextDescriptor cd, OrderDataNode node) {
		super(new SeahorseHorizontalLineLayout(0.5f));
		this.cd = cd;
		this.node = node;
		playButton.addActionListener(e -> {
			// Plays the tag stored in the node, not the combo's current selection.
			new SoundAgent(this.cd).play(this.node.getSoundTag());
		});
		soundComboBox = UIName.set(new SoundsComboBox(this.cd, this.node), "SoundPanel.1");
		// The first reload runs before this panel listens to the combo.
		update();
		soundComboBox.addActionListener(this);

		// Gives the play button the taller of the two preferred heights so it lines up with the
		// combo.
		int maxHeight = Math.max(playButton.getPreferredSize().height, soundComboBox.getPreferredSize().height);

		Dimension size = playButton.getPreferredSize();
		playButton.setPreferredSize(new Dimension(size.width, maxHeight));

		add(soundComboBox);
		add(playButton);
	}

	public void setSoundTagListener(Consumer<SoundTag> soundTagConsumer) {
		this.soundTagConsumer = soundTagConsumer;
	}

	private boolean isEditable() {
		// True when the alert id is not positive or the alert status is final; only used to enable
		// the play button.
		return node.getAlertId() <= 0 || node.getAlertStatus().isFinal();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (soundComboBox.isEditItemSelected()) {
			new SoundTagSetupDialog(cd, this).configure();
			update();
		} else {
			refreshSoundTag(null);
		}
	}

	/**
	 * A null tag means use the combo's current selection; otherwise the combo's item for the given
	 * tag is used.
	 */
	public void refreshSoundTag(@Nullable SoundTag newSoundTag) {
		if (ec.busy()) {
			return;
		}

		SoundItem selectedItem = newSoundTag == null ? soundComboBox.getSelectedItem() :
			soundComboBox.findSoundAppropriateItem(newSoundTag);
		node.setSoundTag(selectedItem.getSoundTag());
		fireSoundTagChanged(selectedItem.getSoundTag());

		update();
	}

	private void fireSoundTagChanged(SoundTag tag) {
		if (soundTagConsumer != null) {
			soundTagConsumer.accept(tag);
		}
	}

	public void update() {
		ec.enter();
		soundComboBox.reload();
		ec.leave();
		// Play is enabled only when the panel is editable and the selected item is not the NONE
		// tag.
		playButton.setEnabled(isEditable() && !soundComboBox.getSelectedItem().getSoundTag().isNone());
	}

	public SoundTag getSoundTag() {
		SoundTag soundTag = node != null ? node.getSoundTag() : null;
		if (soundTag == null) {
			// Pushes the combo's selection into the node and returns the tag it now holds.
			refreshSoundTag(null);
			soundTag = node.getSoundTag();
		}
		return soundTag;
	}
}
