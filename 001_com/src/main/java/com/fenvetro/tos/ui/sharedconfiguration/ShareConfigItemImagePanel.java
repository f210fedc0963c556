/*
 * Shows a loading card until an image arrives and then switches a CardLayout to a label holding
 * the image. The model constructor loads a 178 by 178 image on each image event, and the item
 * constructor either fetches a screenshot or uses the type group's default image. Screenshots load
 * asynchronously through SharedConfigLoader. Decoded bytes become the image, while a fetch or
 * decode failure is logged and falls back to the default image. Every setImage call ends with the
 * image card showing.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * Extends basic {@link JPanel} and shows layouts depending on whether
 * image for shared item is loading, or it is already loaded
 */
@SuppressWarnings("serial")
public class ShareConfigItemImagePanel extends JPanel {
    @NonNls
    private static final Logging log = Logging.getLogging(ShareConfigItemImagePanel.class);

    @NonNls
    private static final String LOADING_LAYOUT = "LOADING";

    @NonNls
    private static final String IMAGE_LAYOUT = "IMAGE";

    /**
     * Image card; its 5-pixel border around a 178-pixel image gives 188 pixels, the loading card's
     * fixed size.
     */
    private final JLabel imageLabel = UIName.set(new JLabel(), "ShareConfigItemImagePanel.2");

    @NonNls
    private final JPanel loadingPanel = UIName.set(new JPanel(), "ShareConfigItemImagePanel.1");

    //
    // Stuff used to determine how to show image panel content
    //
    private final CardLayout imagePanelLayout = new CardLayout();

    public ShareConfigItemImagePanel(ShareConfigDialogModel model) {
        initLayout();
        
        // Each image event fetches a fresh 178 by 178 image from the model.
        model.addImageListener(() -> setImage(model.getItemImage()
                .getImage(178, 178)));
    }

    public ShareConfigItemImagePanel(ContextDescriptor cd, SharedConfigItem item) {
        initLayout();

        SharedConfigTypeGroup typeGroup = SharedConfigTypeGroup.findByType(item.getType());
        if (item.getType().isScreenshotable()) {
            loadScreenshotImage(cd, item);
        } else {
            setImage(typeGroup.getImage());
        }
    }

    public ShareConfigItemImagePanel()
    {
        initLayout();
    }

    /**
     * Both cards use a 5-pixel border in the dialog's image border colour, and the loading card
     * holds a centred progress GIF.
     */
    private void initLayout() {


        loadingPanel.setLayout(new MigLayout("fill"));
        loadingPanel.setBackground(ShareConfigDialog.IMAGE_BORDER_COLOR);
        loadingPanel.add(Util.getHolderForGIF("sharedItemImageLoadingProgress"), "center");
        loadingPanel.setBorder(new LineBorder(ShareConfigDialog.IMAGE_BORDER_COLOR, 5));


        imageLabel.setBorder(new LineBorder(ShareConfigDialog.IMAGE_BORDER_COLOR, 5));

        Dimension size = new Dimension(188, 188);

        Util.fixSize(loadingPanel, size);


        setLayout(imagePanelLayout);
        add(imageLabel, IMAGE_LAYOUT);
        add(loadingPanel, LOADING_LAYOUT);
        // The loading card shows first and stays until setImage is called.
        imagePanelLayout.show(this, LOADING_LAYOUT);
    }

    /**
     * Repaints the panel and then switches to the image card.
     */
    public void setImage(Image image) {
        ImageIcon icon = new ImageIcon(image);
        imageLabel.setIcon(icon);
        Util.trueRepaint(this);
        imagePanelLayout.show(this, IMAGE_LAYOUT);
    }

    public void loadImageFromItem(ContextDescriptor cd, SharedConfigItem item) {
        if (item.getType().isScreenshotable()) {
            loadScreenshotImage(cd, item);
        } else {
            imagePanelLayout.show(this, IMAGE_LAYOUT);
            setImage(SharedConfigTypeGroup.findByType(item.getType()).getImage());
        }

    }

    private void loadScreenshotImage(ContextDescriptor cd, SharedConfigItem item)
    {
        // The loading card shows while the fetch runs and is replaced when either callback calls
        // setImage.
        imagePanelLayout.show(this, LOADING_LAYOUT);
        SharedConfigLoader.getSharedItemImage(cd, item.getLink(),
                        new SharedConfigListener<byte[]>() {
                            @Override
                            public void onResultReceived(byte[] imageBytes) {
                                try {
                                    Image image = ImageUtil.restore(imageBytes);
                                    setImage(image);
                                } catch (IOException e) {
                                    // A decode failure takes the same path as a failed fetch, so
                                    // the user still sees the default type group image.
                                    onFailure(e);
                                }
                            }

                            @Override
                            public void onFailure(Throwable cause) {
                                log.warn("Failed to load a screenshot for item "
                                                + item.getId() + ". Using default " + item.getType().getGuiName() +
                                                " image instead.", cause);
                                setImage(SharedConfigTypeGroup.findByType(item.getType()).getImage());
                            }
                        },
                        178, 178);
    }
}
