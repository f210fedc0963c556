/*
 * Shows one news entity as a focusable panel with a date-time line above a title that carries a
 * video thumbnail when there is one. The owning stack panel passes a focus listener, and a mouse
 * press asks for focus so a click reaches that listener. Updates go through
 * compareAndSetIfDifferent, which redraws the labels only when a shown field changed; setSelected
 * swaps the border.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * One entry of a {@link StackPanel}: the time and title of a news entity, with the thumbnail of a
 * video. A click gives it the focus, which the focus listener (the stack panel) takes as a
 * selection.
 */
class NewsEntityMessageControl extends JPanel implements StackPanel.Selectable {

    private final JLabel timeLabel = UIName.set(new JLabel(), "NewsEntityMessageControl.1");
    private final JLabel titleLabel = UIName.set(new JLabel(), "NewsEntityMessageControl.2");
    private NewsEntity entity;

    NewsEntityMessageControl(NewsEntity entity, FocusListener focusListener) {
        super(new BorderLayout());
        add(timeLabel, BorderLayout.NORTH);
        add(titleLabel, BorderLayout.CENTER);
        // Starts unselected so the panel always has a two-pixel border, the same width as the
        // selection line, and selecting it does not shift the labels.
        setSelected(false);
        setFocusable(true);
        addFocusListener(focusListener);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
            }
        });
        this.entity = entity;
        showEntity();
    }

    public NewsEntity getEntity() {
        return entity;
    }

    /**
     * Takes the given entity, which has the same code, and tells whether what is shown changed.
     */
    public boolean compareAndSetIfDifferent(NewsEntity newEntity) {
        // Thumbnails are compared by reference, so a separate icon object counts as a change even
        // if it looks the same.
        boolean different = !Objects.equals(entity.getTitle(), newEntity.getTitle())
            || entity.getTime() != newEntity.getTime()
            || entity.isComplete() != newEntity.isComplete()
            || getThumbnail(entity) != getThumbnail(newEntity);
        // The new entity is stored even when nothing shown changed, so getEntity always returns
        // the latest one.
        entity = newEntity;
        if (different) {
            showEntity();
        }
        return different;
    }

    private void showEntity() {
        long time = entity.getTime();
        // The zone is read once, so the date and the time parts of the label use the same zone.
        TimeZone timeZone = TimeZone.getDefault();
        timeLabel.setText(CommonFormatters.formatDate(time, timeZone) + " " + CommonFormatters.formatTime(time, timeZone));
        titleLabel.setText(entity.getTitle());
        titleLabel.setIcon(getThumbnail(entity));
    }

    private static Icon getThumbnail(NewsEntity entity) {
        // Only video entities have a thumbnail; any other entity shows the title without an icon.
        return entity instanceof VideoNewsEntity ? ((VideoNewsEntity) entity).getThumbnail() : null;
    }

    @Override
    public void setSelected(boolean selected) {
        setBorder(selected
            ? BorderFactory.createLineBorder(UIManager.getColor("List.selectionBackground"), 2)
            : BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
}
