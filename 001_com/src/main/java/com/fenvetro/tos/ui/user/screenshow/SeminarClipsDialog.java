/*
 * Modal dialog that edits the clip regions of one seminar, each region a start and an end time.
 * The constructor lays out an empty list and sends a request for the stored clips, and
 * requestCompleted swaps in the result and rebuilds. The Add, Clear and Save buttons all go
 * through actionPerformed, which changes the list and then rebuilds the whole clip panel. The time
 * editors write edits straight into the SeminarClip objects in the list. Save therefore sends that
 * same list in a set request, then hides and disposes the dialog.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.SeminarClip;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.chat.ExtTimePanel;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class SeminarClipsDialog extends PreconfiguredDialog
    implements RequestListener, ActionListener
{

    /**
     * These three bounds are applied in getPreferredSize.
     */
    private static final int DIALOG_MIN_WIDTH = 500;
    private static final int DIALOG_MIN_HEIGHT = 200;
    private static final int DIALOG_MAX_HEIGHT = 300;
    /**
     * Once the list holds this many clips, configureButtons disables Add and shows the limit as a
     * tooltip.
     */
    private static final int MAX_CLIP_REGION_NUMBER = 32;

    private static final String ADD_CLIP_REGION = LocalizerHook.getString_u(
        "userbase.screenshow.SeminarClipsDialog.AddClipRegion",
        "Add Clip Region");
    private static final String CLEAR = LocalizerHook.getString_u(
        "userbase.screenshow.SeminarClipsDialog.Clear",
        "Clear");
    private static final String SAVE_CLIP_REGIONS = LocalizerHook.getString_u(
        "userbase.screenshow.SeminarClipsDialog.SaveClipRegions",
        "Save Clip Regions");
    private static final String CLIPS_MANAGEMENT_FOR = LocalizerHook.getString_u(
        "userbase.screenshow.SeminarClipsDialog.ClipsManagementFor",
        "Clips Management for %s");
    private static final String SEMINAR_CLIP_REGIONS = LocalizerHook.getString_u(
        "userbase.screenshow.SeminarClipsDialog.SeminarClipRegions",
        "Seminar clip regions:");
    private static final String FROM_LABEL_NAME = LocalizerHook.getString_u(
        "userbase.screenshow.SeminarClipsDialog.FromLabelName",
        "From:");
    private static final String TO_LABEL_NAME = LocalizerHook.getString_u(
        "userbase.screenshow.SeminarClipsDialog.ToLabelName",
        "To:");
    private static final String CLIP_REGIONS_TOOLTIP = LocalizerHook.getString_u(
        "userbase.screenshow.SeminarClipsDialog.ClipRegionsTooltip",
        "Seminar may have no more than %d clip regions.");

    /**
     * The clip list shown in the dialog. The server result replaces it as a whole, the time panels
     * edit its objects in place, and doApply sends it.
     */
    private List<SeminarClip> clips = new ArrayList<SeminarClip>();

    private final ContextDescriptor cd;
    private final Seminar seminar;

    private final JPanel content = UIName.set(new JPanel(new BorderLayout(4, 4)),
        "SeminarClipsDialog.10");
    private final JButton addButton = UIName.set(new JButton(ADD_CLIP_REGION),
        "SeminarClipsDialog.3");
    private final JButton cleanButton = UIName.set(new JButton(CLEAR),
        "SeminarClipsDialog.8");
    private final JButton applyButton = UIName.set(new JButton(SAVE_CLIP_REGIONS),
        "SeminarClipsDialog.9");
    /**
     * The buttons panel is made once and added again on each rebuild, because rebuild removes
     * every child of content.
     */
    private final JPanel buttons = UIName.set(new JPanel(new GridLayout(1, 3, 4, 4)),
        "SeminarClipsDialog.14");


    public SeminarClipsDialog(ContextDescriptor cd, Seminar seminar)
    {
        // The dialog has no owner frame, is modal, and has the seminar name in its title.
        super((Frame) null, String.format(CLIPS_MANAGEMENT_FOR, seminar.getName()),
            true);
        this.cd = cd;
        this.seminar = seminar;
        getContentPane().add(content);
        buildButtonsPanel();
        rebuild();

        // The load request is sent after the first rebuild, so the dialog opens with an empty list
        // until the result arrives, and this dialog is its listener.
        new Request(this, cd, ChatDescriptor.GET_SEMINAR_CLIPS,
            new Object[] {seminar.getSeminarId()}, true).setListener(this).send();
    }

    /********************* GUI ACTION HANDLING *********************/

    public void actionPerformed(ActionEvent e)
    {
        // A new clip covers the seminar's whole span, from its start time to its end time.
        if (e.getSource() == addButton)
            clips.add(new SeminarClip(seminar.getSeminarId(), seminar.getStartTime(),
                seminar.getEndTime()));
        if (e.getSource() == cleanButton)
            clips.clear();
        if (e.getSource() == applyButton)
            doApply();
        rebuild();
    }

    /**
     * Completions of other methods and requests with an error are ignored, and in that case the
     * current list stays as it is.
     */
    public void requestCompleted(Request request)
    {
        if (request.getMethod() != ChatDescriptor.GET_SEMINAR_CLIPS)
            return;
        if (request.checkError())
            return;
        // The server list replaces the local one, so any clips added before the result arrived are
        // dropped.
        clips = (List<SeminarClip>) request.getResult();
        rebuild();
    }

    private void buildButtonsPanel() {
        buttons.add(addButton);
        buttons.add(cleanButton);
        buttons.add(applyButton);
        addButton.addActionListener(this);
        cleanButton.addActionListener(this);
        applyButton.addActionListener(this);
    }

    /**
     * Rebuilds the clip list from scratch. Each clip becomes one row that fills the width, with
     * REMAINDER ending the grid row. A trailing glue with weighty 1 takes the leftover height,
     * which keeps the rows at the top.
     */
    private void rebuild() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.top = 2;
        gbc.insets.bottom = 2;
        gbc.insets.left = 4;

        JPanel clipsPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()),
            "SeminarClipsDialog.15");

        for (SeminarClip clip : clips)
            clipsPanel.add(createClipPanel(clip), gbc);

        gbc.weighty = 1;
        clipsPanel.add(Box.createVerticalGlue(), gbc);

        JScrollPane scroll = UIName.set(new JScrollPane(clipsPanel,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
            "SeminarClipsDialog.7");

        // content is emptied and filled again: the label goes north, the scrolling list in the
        // center and the buttons south.
        content.removeAll();
        content.add(UIName.set(new JLabel(SEMINAR_CLIP_REGIONS),
            "SeminarClipsDialog.13"), BorderLayout.NORTH);
        content.add(scroll, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        content.revalidate();

        // The button state is updated before pack, so the packed size follows the bounds in
        // getPreferredSize.
        configureButtons();
        pack();
    }

    /**
     * Builds one row with a From and a To time editor for a clip. Each editor starts from the
     * clip's current time.
     */
    private JPanel createClipPanel(final SeminarClip clip)
    {
        JPanel clipPanel = UIName.set(new JPanel(new GridLayout(1, 2, 2, 2)),
            "SeminarClipsDialog.1");

        final ExtTimePanel fromTimePanel = UIName.set(
            new ExtTimePanel(clip.getStartTime(), null), "SeminarClipsDialog.4");
        final ExtTimePanel toTimePanel = UIName.set(
            new ExtTimePanel(clip.getEndTime(), null), "SeminarClipsDialog.12");

        // The edited time is written into the clip only when editing stops. A cancelled edit
        // leaves the clip unchanged.
        fromTimePanel.setCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e)
            {
                clip.setStartTime(fromTimePanel.getTime());
            }

            public void editingCanceled(ChangeEvent e)
            {
            }
        });
        toTimePanel.setCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e)
            {
                clip.setEndTime(toTimePanel.getTime());
            }

            public void editingCanceled(ChangeEvent e)
            {
            }
        });

        JPanel fromPanel = UIName.set(
            new JPanel(new BorderLayout(4, 0)),
            "SeminarClipsDialog.5");
        fromPanel.add(UIName.set(new JLabel(FROM_LABEL_NAME), "SeminarClipsDialog.2"),
            BorderLayout.WEST);
        fromPanel.add(fromTimePanel, BorderLayout.CENTER);
        clipPanel.add(fromPanel);

        JPanel toPanel = UIName.set(new JPanel(new BorderLayout(4, 0)), "SeminarClipsDialog.6");
        toPanel.add(UIName.set(new JLabel(TO_LABEL_NAME), "SeminarClipsDialog.11"),
            BorderLayout.WEST);
        toPanel.add(toTimePanel, BorderLayout.CENTER);
        clipPanel.add(toPanel);

        return clipPanel;
    }

    /**
     * Add stays enabled while the list holds fewer than 32 clips, and the tooltip appears only
     * when Add is disabled. For example, with 31 clips Add is enabled with no tooltip, and with 32
     * it is disabled and its tooltip states the limit of 32.
     */
    private void configureButtons()
    {
        addButton.setEnabled(clips.size() < MAX_CLIP_REGION_NUMBER);
        String toolTipText = String.format(CLIP_REGIONS_TOOLTIP, MAX_CLIP_REGION_NUMBER);
        addButton.setToolTipText(addButton.isEnabled() ? null : toolTipText);
    }

    /**
     * The width is at least 500 and the height is clamped to between 200 and 300. For example, a
     * preferred height of 150 becomes 200 and one of 450 becomes 300, and past that the clip list
     * scrolls vertically.
     */
    public Dimension getPreferredSize()
    {
        // limit min height and maximal height
        Dimension size = super.getPreferredSize();
        return new Dimension(Math.max(DIALOG_MIN_WIDTH, size.width),
            Math.max(DIALOG_MIN_HEIGHT, Math.min(size.height, DIALOG_MAX_HEIGHT)));
    }

    /**
     * The current list is sent, including edits made in the time panels. No listener is set on
     * this request, and the dialog closes right away without waiting for a result.
     */
    private void doApply()
    {
        new Request(this, cd, ChatDescriptor.SET_SEMINAR_CLIPS, new Object[] {seminar.getSeminarId(),
                    clips}).send();
        setVisible(false);
        dispose();
    }
}
