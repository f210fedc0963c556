/*
 * Builds and drives an undecorated window that shows update progress. On failure it shows an error
 * view with a proxy selector and a retry button, and it has a log column that can be folded out on
 * the right. The constructor reads the scheme, proxy list and domain settings from a
 * SuitStartupManager. It then builds the top bar, a card panel that switches between the progress
 * and error views, and the log column, and sizes the frame. Callers push status text, log
 * contents, proxy values and view changes, and most of these setters queue their work on the Swing
 * event thread. Clicking the status label widens the frame to reveal the log, and the retry button
 * records the chosen proxy before notifying registered retry listeners.
 */
package com.fenvetro.suit.ui.schwab;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.jnlp.utils.SuitSVGUtil;
import com.fenvetro.jnlp.utils.SvgLogoData;
import com.fenvetro.jnlp.utils.UpdateErrorType;
import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.suit.ProxyListComboBoxModel;
import com.fenvetro.suit.SuitStartupManager;
import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.DragListener;
import com.fenvetro.suit.ui.ShadowComponent;
import com.fenvetro.suit.ui.controls.AlphaLabel;
import com.fenvetro.suit.ui.controls.SuitScrollBarUI;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.suit.ui.scheme.UIScheme;
import com.fenvetro.suit.ui.scheme.color.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.user.LogoIconsLoaderUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontFormatException;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.ScrollBarUI;

import org.jetbrains.annotations.Nullable;

public class UpdateFrame extends JFrame {

    public static final String FRAME_TITLE =
            Utils.getString_u("suit.ui.UpdateFrame.FrameTitle", "thinkorswim updater");
    public static final String TEXT_INSTALLING_UPDATES =
            Utils.getString_u("suit.ui.UpdateFrame.TextInstallingUpdates", "Installing updates\u2026");
    public static final String TEXT_TECHNICAL_SUPPORT =
            Utils.getString_u("suit.ui.UpdateFrame.TextTechnicalSupport", "Technical support:");
    public static final String BUTTON_TRY_AGAIN =
            Utils.getString_u("suit.ui.UpdateFrame.ButtonTryAgain", "Try Again");
    public static final String PROBLEMS_TEXT_1 =
            Utils.getString_u("suit.ui.UpdateFrame.ProblemsText1", "thinkorswim couldn't connect");
    public static final String PROBLEMS_TEXT_3 =
            Utils.getString_u("suit.ui.UpdateFrame.ProblemsText3", "Check your connection and firewalls");
    public static final String PROBLEMS_TEXT_4 =
            Utils.getString_u("suit.ui.UpdateFrame.ProblemsText4", "or set the proxy in the input below:");
    public static final String PROBLEMS_TEXT_5 =
            Utils.getString_u("suit.ui.UpdateFrame.ProblemsText5", "If problem is fixed, press \"Try Again\"");
    public static final String PROBLEMS_TEXT_6 =
            Utils.getString_u("suit.ui.UpdateFrame.ProblemsText6", "button to proceed.");

    public static final String PROBLEMS_TEXT_7 =
            Utils.getString_u("suit.ui.UpdateFrame.ProblemsText7", "If the problem persists, contact our tech ");

    public static final String PROBLEMS_TEXT_8 =
            Utils.getString_u("suit.ui.UpdateFrame.ProblemsText8", "support.");

    public static final String PROXY_FIELD_NAME = Utils.getString_u("suit.ui.UpdateFrame.ProxyFieldName", "Proxy:");
    public static final String PROXY_LABEL = Utils.getString_u("suit.ui.UpdateFrame.ProxyLabel", "Proxy");

    /**
     * Frame size is given in scheme font-size units and turned into pixels by getFSinPixels in
     * setInitialSize, so it follows the scheme's scale.
     */
    private static final float FRAME_WIDTH = 34.3f;
    private static final float FRAME_HEIGHT = 62f;

    private static final float SHADOW_WIDTH = 1f;
    private static final float SHADOW_OPACITY = 0.15f;

    /**
     * The log uses two gap units: LOG_PANEL_GAP_PX is in scaled pixels for the transparent top and
     * bottom margin, and LOG_PANEL_GAP_FS is in font-size units for the inner padding.
     */
    private static final int LOG_PANEL_GAP_PX = 5;
    private static final float LOG_PANEL_GAP_FS = 1f;
    private static final float LOG_PANEL_WIDTH_FS = 28f;

    private final UIScheme uiScheme;
    private final ProxyListComboBoxModel proxyComboBoxModel;

    private JTextArea logTextArea;
    private JScrollPane logScrollPane;

    private final UpdateTopPanel topPanel;
    private final UpdateProgressPanel progressPanel;
    private final UpdateErrorPanel errorPanel;

    private final CardLayout viewCardLayout;
    private final JPanel viewPanel;
    private final JPanel logPanelContainer;

    /**
     * Pixel width added to or removed from the frame each time the log toggles; it is fixed at
     * construction from LOG_PANEL_WIDTH_FS.
     */
    private final int logPanelWidth;
    /**
     * False at start, matching the log container's zero preferred width; only swapLogVisibility
     * flips it.
     */
    private boolean logPanelShown;

    /**
     * Copy-on-write so listeners can be added or removed from any thread, or from inside a
     * callback, while the retry handler iterates; they are called in registration order.
     */
    private final java.util.List<ActionListener> retryActionListeners = new CopyOnWriteArrayList<>();

    /**
     * When false, both the window close event and the top panel's close button are ignored instead
     * of ending the process.
     */
    private boolean closable = true;
    private AlphaLabel buildInfoLabel;
    private final SuitStartupManager startupManager;
    private final LoginStyle loginStyle;
    private final boolean translucencySupported;

    public UpdateFrame() throws Exception {
        super(FRAME_TITLE);

        // Order matters here: startupManager and loginStyle must exist before the scheme, logo and
        // error panel use them, and translucencySupported and logPanelWidth must be set before the
        // log container is built.
        startupManager = new SuitStartupManager();
        loginStyle = getLoginStyle();

        // createUIScheme also registers the scheme as the shared scheme instance, so that happens
        // before any panel below is created.
        uiScheme = createUIScheme(startupManager);
        proxyComboBoxModel = new ProxyListComboBoxModel();
        proxyComboBoxModel.setProxyList(startupManager.getProxyList());

        setResizable(false);
        // Set before the frame is ever displayed; the top panel's minimize and close buttons and
        // drag listener stand in for a native title bar.
        setUndecorated(true);
        translucencySupported = checkTranslucencySupported();
        // Closing is routed through closeApp so the closable flag can veto it.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeApp();
            }
        });

        topPanel = createTopPanel();
        progressPanel = createProgressPanel(startupManager);
        errorPanel = createErrorPanel();

        viewCardLayout = new CardLayout();
        viewPanel = createViewPanel(viewCardLayout);

        logPanelWidth = uiScheme.getFSinPixels(LOG_PANEL_WIDTH_FS);
        logPanelContainer = createLogPanelContainer();

        setContentPane(createContent());
        // Starts on the progress card; the error card appears only through showErrorPanel.
        setView(View.PROGRESS);
        setIcon();
        setInitialSize();
    }

    private JPanel createContent() {
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(createContentBorder());
        ComponentColorScheme colorScheme = uiScheme.getColorScheme().getPanelColorScheme();
        content.setBackground(colorScheme.getBackgroundColor());
        content.setForeground(colorScheme.getForegroundColor());
        content.add(createMainPanel(), BorderLayout.CENTER);
        // The log container goes EAST with zero preferred width at first, so it takes no space
        // until swapLogVisibility gives it some.
        content.add(logPanelContainer, BorderLayout.EAST);
        return content;
    }

    private Border createContentBorder() {
        Color color = uiScheme.getColorScheme().getPanelBorderColor();
        return new SeahorseLineBorderImpl(uiScheme.getScaleScheme(), color, 0.1f, 0f);
    }

    private JPanel createMainPanel() {
        JPanel mainPanel = ControlsUtil.createPanel(new BorderLayout());
        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(viewPanel, BorderLayout.CENTER);
        return mainPanel;
    }

    private JPanel createLogPanelContainer() {
        JComponent logPanel = createLogPanel();

        // Null layout with a custom doLayout pins the log panel to the right edge at its own
        // preferred width. When the container is narrower, the left part falls outside and is
        // clipped, so a 0-wide container places the panel at x = -prefWidth and nothing shows.
        JPanel logPanelContainer = new JPanel(null) {
            @Override
            public void doLayout() {
                final int prefWidth = logPanel.getPreferredSize().width;
                logPanel.setBounds(getWidth() - prefWidth, 0, prefWidth, getHeight());
            }
        };
        logPanelContainer.setOpaque(false);
        logPanelContainer.setPreferredSize(new Dimension(0, 0));
        logPanelContainer.add(logPanel);
        return logPanelContainer;
    }

    /**
     * Called from the constructor before most fields are set, so an override should rely only on
     * the passed startupManager.
     */
    protected UIScheme createUIScheme(SuitStartupManager startupManager) throws IOException, FontFormatException {
        ScaleScheme scaleScheme = SchwabUIScheme.convertScaleScheme(startupManager.getScaleScheme());
        SchwabUIScheme scheme = new SchwabUIScheme(startupManager.getColorScheme(), scaleScheme,
            startupManager.isEnglishLanguage());
        SchwabUIScheme.setInstance(scheme);
        return scheme;
    }

    private static LoginStyle getLoginStyle() {
        return SchwabUIScheme.isOAuthEnabled() ? LoginStyle.LMS : LoginStyle.DEFAULT;
    }

    private boolean checkTranslucencySupported() {
        // On Linux translucency is turned off outright without probing.
        if (Platform.getInstance().getOsType() == OsType.LINUX) {
            Logger.getInstance().out("Translucency is not supported on Linux due glitches.");
            return false;
        }
        final Color background = getBackground();
        try {
            // The probe sets a fully transparent background. If the runtime rejects it, the catch
            // restores the saved color and reports false.
            setBackground(new Color(0, 0, 0, 0));
            return true;
        } catch (Exception e) {
            Logger.getInstance().out("Translucency is not supported by jre. It is ok.", e);
            setBackground(background);
            return false;
        }
    }

    private void setIcon() {
        final List<BufferedImage> icons = LogoIconsLoaderUtil.getSuitIcons();
        try {
            // setIconImages is looked up by reflection. If the lookup or the call fails, only the
            // first icon is set with setIconImage.
            Method setIconImagesMethod = getClass().getMethod("setIconImages", List.class);
            setIconImagesMethod.invoke(this, icons);
        } catch (Exception e) {
            Logger.getInstance().out("Unable to set multiple icons.", e);
            setIconImage(icons.get(0));
        }
    }

    private void closeApp() {
        // Exits the whole JVM with status 0. After hideButtonsAndDenyClose has cleared closable,
        // the request is dropped silently.
        if (closable) {
            System.exit(0);
        }
    }

    private UpdateTopPanel createTopPanel() {
        UpdateTopPanel topPanel = new UpdateTopPanel();
        topPanel.setSvgLogo(getSvgLogo(loginStyle));
        // One DragListener instance is registered for both mouse and mouse-motion events on the
        // top bar.
        DragListener dragListener = new DragListener(this);
        topPanel.addMouseListener(dragListener);
        topPanel.addMouseMotionListener(dragListener);
        topPanel.addMinimizeActionListener(e -> setState(JFrame.ICONIFIED));
        topPanel.addCloseActionListener(e -> closeApp());

        return topPanel;
    }

    private SvgLogoData getSvgLogo(LoginStyle loginStyle) {
        DomainType domainType = startupManager.getDomainType();
        ColorScheme colorScheme = startupManager.getColorScheme();
        Logger.getInstance().out("UpdateFrame.getSvgLogo: loginStyle=" + loginStyle + "; domainType=" + domainType);
        return SuitSVGUtil.getLogo(domainType, loginStyle, colorScheme, true);
    }

    private JPanel createViewPanel(LayoutManager layout) {
        JPanel viewPanel = ControlsUtil.createPanel(layout);
        // Card names are the View constant names, which setView passes back to CardLayout.show.
        viewPanel.add(progressPanel, View.PROGRESS.name());
        viewPanel.add(errorPanel, View.ERROR.name());
        return viewPanel;
    }

    private UpdateProgressPanel createProgressPanel(SuitStartupManager startupManager) {
        UpdateProgressPanel progressPanel = new UpdateProgressPanel(startupManager);
        progressPanel.getStatusLabel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only left clicks toggle the log; other buttons do nothing.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    swapLogVisibility();
                }
            }
        });
        return progressPanel;
    }

    private void setInitialSize() {
        final int width = uiScheme.getFSinPixels(FRAME_WIDTH);
        final int height = uiScheme.getFSinPixels(FRAME_HEIGHT);
        setFrameSize(width, height);
    }

    private void setFrameSize(int width, int height) {
        setPreferredSize(new Dimension(width, height));
        setSize(width, height);
    }

    private void swapLogVisibility() {
        // Example: if the frame is 480 px wide with the log hidden and logPanelWidth is 390, the
        // frame grows to 870 and the container gets 390. The next click returns to 480 and 0. The
        // flag flips last, so both lines read the old state.
        setFrameSize(this.getWidth() + (logPanelShown ? -logPanelWidth : logPanelWidth), this.getHeight());
        // Height 0 is enough because BorderLayout EAST uses only the preferred width and stretches
        // the height.
        logPanelContainer.setPreferredSize(new Dimension(logPanelShown ? 0 : logPanelWidth, 0));
        logPanelShown = !logPanelShown;
    }

    private UpdateErrorPanel createErrorPanel() {
        UpdateErrorPanel errorPanel = new UpdateErrorPanel(startupManager, loginStyle, proxyComboBoxModel);
        // On retry the view switches back to progress, and the current proxy selection is added to
        // the model list and saved to startupManager. Only then are the listeners called, so they
        // see the updated proxy list.
        errorPanel.addRetryActionListener(e -> {
            setView(View.PROGRESS);
            proxyComboBoxModel.addProxyValue(getProxyValue());
            startupManager.setProxyList(proxyComboBoxModel.getProxyList());
            for (ActionListener retryActionListener : retryActionListeners) {
                retryActionListener.actionPerformed(e);
            }
        });
        return errorPanel;
    }

    /**
     * Stacks one matte border per color, with colors[0] innermost and each later color wrapped
     * outside the previous one. For example, two colors with 1 px edges give a 2 px edge. Null or
     * no colors yields null, meaning no border.
     */
    private static Border createFrameBorder(final int top, final int left, final int bottom, final int right,
        final Color... colors) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        Border border = BorderFactory.createMatteBorder(top, left, bottom, right, colors[0]);
        for (int i = 1; i < colors.length; i++) {
            border = new CompoundBorder(BorderFactory.createMatteBorder(top, left, bottom, right, colors[i]), border);
        }
        return border;
    }

    private JComponent createLogPanel() {
        final int gap = uiScheme.getFSinPixels(LOG_PANEL_GAP_FS);

        JComponent logPanel = ControlsUtil.createPanel(new BorderLayout());
        // No left edge, on the side where the column meets the main panel.
        logPanel.setBorder(createFrameBorder(1, 0, 1, 1, uiScheme.getColorScheme().getDetailsBorderColors()));
        // Only the width matters; the container stretches the height.
        logPanel.setPreferredSize(new Dimension(logPanelWidth, 0));

        logTextArea = new UpdateLogTextArea(uiScheme);
        // The text area wraps lines, so horizontal scrolling is disabled, while the vertical bar
        // is always present.
        logScrollPane = new JScrollPane(logTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
            @Override
            public JScrollBar createVerticalScrollBar() {
                return new JScrollBar() {

                    @Override
                    public void setUI(ScrollBarUI ui) {
                        // Any UI the look and feel installs, including on a later updateUI, is
                        // replaced by SuitScrollBarUI built from the scheme colors.
                        super.setUI(new SuitScrollBarUI(uiScheme.getColorScheme()));
                    }
                };
            }
        };
        logScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        logScrollPane.setBackground(uiScheme.getColorScheme().getLogPanelTextBackground());
        logScrollPane.setBorder(null);
        logPanel.add(logScrollPane, BorderLayout.CENTER);

        JPanel infoPanel = ControlsUtil.createPanel(new BorderLayout());
        infoPanel.setOpaque(true);
        infoPanel.setBackground(uiScheme.getColorScheme().getLogPanelDetailsBackground());

        Border border = BorderFactory.createEmptyBorder(gap, gap, gap, gap);
        Color innerBorderColor = uiScheme.getColorScheme().getDetailsInnerBorderColor();
        // The inner separator line is optional; a null color leaves only the padding.
        if (innerBorderColor != null) {
            border = new CompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, innerBorderColor), border);
        }
        infoPanel.setBorder(border);

        // Starts as a single space rather than an empty string, so the label keeps a line of
        // height before setBuildInfoLabelText fills it.
        buildInfoLabel = ControlsUtil.createLabel(uiScheme, " ", ControlsUtil.FontSize.SMALL);
        infoPanel.add(buildInfoLabel, BorderLayout.WEST);
        logPanel.add(infoPanel, BorderLayout.SOUTH);

        if (uiScheme.getColorScheme().isLogPanelShadowEnabled()) {
            final ShadowComponent shadowComponent = new ShadowComponent(ShadowComponent.Orientation.RIGHT,
                    uiScheme.getFSinPixels(SHADOW_WIDTH), Color.BLACK, SHADOW_OPACITY);
            final JComponent mainComponent = logPanel;
            // Overlay pane: the log panel fills it and the shadow strip covers the left edge at
            // its own preferred width. The shadow is added first, so it is painted on top.
            // Optimized drawing is off because the children overlap, and the preferred size is
            // taken from the log panel so the width stays logPanelWidth.
            JPanel pane = new JPanel(null) {
                @Override
                public void doLayout() {
                    mainComponent.setBounds(0, 0, getWidth(), getHeight());
                    shadowComponent.setBounds(0, 0, shadowComponent.getPreferredSize().width, getHeight());
                }

                @Override
                public Dimension getPreferredSize() {
                    return mainComponent.getPreferredSize();
                }

                @Override
                public boolean isOptimizedDrawingEnabled() {
                    return false;
                }
            };
            pane.add(shadowComponent);
            pane.add(mainComponent);
            logPanel = pane;
        }

        // With a transparent frame, the empty top and bottom border makes the log column look
        // shorter than the main panel.
        if (translucencySupported) {
            JPanel container = new JPanel(new BorderLayout());
            container.setOpaque(false);
            // This gap uses getScaledPixels rather than font-size units.
            final int logPanelGap = uiScheme.getScaledPixels(LOG_PANEL_GAP_PX);
            container.setBorder(BorderFactory.createEmptyBorder(logPanelGap, 0, logPanelGap, 0));
            container.add(logPanel, BorderLayout.CENTER);
            logPanel = container;
        }
        return logPanel;
    }

    public void showErrorPanel(final boolean show, @Nullable final UpdateErrorType errorType) {
        SwingUtilities.invokeLater(() -> {
            if (show) {
                // A null errorType keeps whatever type the error panel showed last.
                if (errorType != null) {
                    errorPanel.setErrorType(errorType);
                }
                setView(View.ERROR);
            } else {
                setView(View.PROGRESS);
            }
        });
    }

    public void setLogValue(final String logValue) {
        SwingUtilities.invokeLater(() -> {
            logTextArea.setText(logValue);
            // Scrolls to a rectangle at the text's full preferred height, which is its bottom, so
            // the newest lines stay in view after each replace.
            final Rectangle rect = new Rectangle(0, logTextArea.getPreferredSize().height, 10, 10);
            logScrollPane.scrollRectToVisible(rect);
        });
    }

    public void setProxyValue(final String proxyValue) {
        SwingUtilities.invokeLater(() -> {
            // Adds the value to the model, saves the resulting list through startupManager, then
            // selects it in the error panel.
            proxyComboBoxModel.addProxyValue(proxyValue);
            startupManager.setProxyList(proxyComboBoxModel.getProxyList());
            errorPanel.setSelectedItem(proxyValue);
        });
    }

    public String getProxyValue() {
        Object proxyValue = proxyComboBoxModel.getSelectedItem();
        // Null when nothing is selected, otherwise the item's string form.
        return proxyValue == null ? null : proxyValue.toString();
    }

    public void addRetryActionListener(final ActionListener retryActionListener) {
        retryActionListeners.add(retryActionListener);
    }

    public void removeRetryActionListener(ActionListener retryActionListener) {
        retryActionListeners.remove(retryActionListener);
    }

    public void showFrame() {
        SwingUtilities.invokeLater(() -> {
            // Passing null centers the frame on screen; positioning and showing both run on the
            // event thread.
            setLocationRelativeTo(null);
            setVisible(true);
        });
    }

    public void hideFrame() {
        SwingUtilities.invokeLater(() -> setVisible(false));
    }

    public void setTitleLabelText(final String text) {
        SwingUtilities.invokeLater(() -> progressPanel.getStatusLabel().setText(text));
    }

    /**
     * Runs on the calling thread, unlike the queued setters. Nothing in this class sets closable
     * back to true, so later close requests are ignored.
     */
    public void hideButtonsAndDenyClose() {
        closable = false;
        topPanel.setButtonsVisible(false);
    }

    /**
     * Also applied directly on the calling thread, not queued.
     */
    public void setBuildInfoLabelText(final String text) {
        buildInfoLabel.setText(text);
    }

    public void setWarning(String text) {
        progressPanel.setWarning(text);
    }

    private void setView(View v) {
        viewCardLayout.show(viewPanel, v.name());
    }

    //---------------- nested types --------------------

    private enum View {
        PROGRESS,
        ERROR
    }
}
