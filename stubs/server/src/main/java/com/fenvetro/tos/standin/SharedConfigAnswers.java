/*
 * Part of the trading server stand-in (stubs/server): SharedConfigService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.api.SharedItemNotFoundException;
import com.fenvetro.tos.api.SharedItemScreenshotNotFoundException;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.messages.ShareConfigItemAddedMessage;
import com.fenvetro.tos.messages.ShareConfigItemUpdatedMessage;
import com.fenvetro.tos.messages.SharedConfigItemDeletedMessage;
import com.fenvetro.tos.messages.SharedConfigItemLineageUpdateMessage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Answers the sharing of items (workspaces, watchlists, scripts, orders...): a saved item gets an id
 * and a link that any user opens it by; saving into a lineage (the data's version key) adds a version
 * to it, else the item starts its own. The owner sees the items he shared and not hid; a hidden item
 * still opens from its link, a deleted one does not. The owner's clients hear of each change, and the
 * subscribers of a lineage of its new versions.
 */
public class SharedConfigAnswers {
    private static final Logging log = Logging.getLogging(SharedConfigAnswers.class);

    private final TradingServerStandIn server;

    public SharedConfigAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    private SharedItems items() {
        return server.getSharedItems();
    }

    public SharedConfigItem saveSharedConfiguration(SharedConfigData data) {
        StandInData.User user = server.getSessions().current().user;
        String link = items().newLink();
        SharedConfigItem item = new SharedConfigItem(items().nextId(), System.currentTimeMillis(), data.getShareName(),
            data.getNotes(), data.getUserName(), user.id, user.login, null, data.getType(), link, false,
            data.getOrderType(), data.getVersionKey() != null ? data.getVersionKey() : link);
        items().add(item, data);
        log.info(user.login + " shared " + data.getType() + " '" + data.getShareName() + "' at link " + link);
        server.getMessages().publish(new ShareConfigItemAddedMessage(item));
        if (data.getVersionKey() != null)
            server.getMessages().publish(new SharedConfigItemLineageUpdateMessage(item));
        return item;
    }

    /**
     * Renames the owner's item or changes its notes.
     */
    public void updateSharedConfiguration(SharedConfigItem changed) throws SharedItemNotFoundException {
        SharedItems.Shared shared = own(changed.getId());
        shared.item = copy(shared.item, changed.getShareName(), changed.getNotes(), shared.item.isHidden());
        server.getMessages().publish(new ShareConfigItemUpdatedMessage(shared.item));
    }

    public List<SharedConfigItem> getUserSharedConfigurationItems() {
        int user = server.getSessions().current().user.id;
        List<SharedConfigItem> result = new ArrayList<>();
        for (SharedConfigItem item : items().items())
            if (item.getUserId() == user && !item.isHidden())
                result.add(item);
        return result;
    }

    public List<SharedConfigItem> getAllSharedConfigurationItems() {
        return items().items();
    }

    /**
     * The items shared by the user of the login, of the types.
     */
    public List<SharedConfigItem> getFilteredSharedConfigurationItems(String login, Collection<SharedConfigType> types) {
        StandInData.User owner = login == null ? null : server.getData().findUser(login.trim());
        List<SharedConfigItem> result = new ArrayList<>();
        if (owner == null)
            return result;
        for (SharedConfigItem item : items().items())
            if (item.getUserId() == owner.id && (types == null || types.contains(item.getType())))
                result.add(item);
        return result;
    }

    public SharedConfigItem getSharedConfigurationItem(String link) throws SharedItemNotFoundException {
        return find(link).item;
    }

    public SharedConfigData getSharedConfigurationData(String link) throws SharedItemNotFoundException {
        return find(link).data;
    }

    /**
     * The items of the lineages the links' items are of, each once.
     */
    public List<SharedConfigItem> getSharedConfigLineages(List<String> links) throws SharedItemNotFoundException {
        Set<String> lineages = new HashSet<>();
        for (String link : links)
            lineages.add(find(link).item.getLineageId());
        List<SharedConfigItem> result = new ArrayList<>();
        for (SharedConfigItem item : items().items())
            if (lineages.contains(item.getLineageId()))
                result.add(item);
        return result;
    }

    public void deleteSharedConfigurationItem(long id) throws SharedItemNotFoundException {
        SharedItems.Shared shared = items().get(id);
        if (shared == null)
            throw new SharedItemNotFoundException(id);
        items().remove(id);
        server.getMessages().publish(new SharedConfigItemDeletedMessage(shared.item));
    }

    /**
     * Takes the item off its owner's list; its link still opens it.
     */
    public void hideSharedConfigurationItem(long id) throws SharedItemNotFoundException {
        SharedItems.Shared shared = own(id);
        shared.item = copy(shared.item, shared.item.getShareName(), shared.item.getNotes(), true);
    }

    public void saveSharedItemImageBytes(long id, byte[] image) throws SharedItemNotFoundException {
        own(id).image = image;
    }

    public byte[] getSharedItemImageBytes(String link) throws SharedItemNotFoundException,
        SharedItemScreenshotNotFoundException
    {
        SharedItems.Shared shared = find(link);
        if (shared.image == null)
            throw new SharedItemScreenshotNotFoundException(shared.item.getId());
        return shared.image;
    }

    /**
     * The item's picture made to fit the size (never larger than it is), as PNG.
     */
    public byte[] getSharedItemScaledImageBytes(String link, int width, int height) throws IOException,
        SharedItemNotFoundException, SharedItemScreenshotNotFoundException
    {
        byte[] bytes = getSharedItemImageBytes(link);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null || width <= 0 || height <= 0)
            return bytes;
        double scale = Math.min(1, Math.min((double) width / image.getWidth(), (double) height / image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return out.toByteArray();
    }

    private SharedItems.Shared find(String link) throws SharedItemNotFoundException {
        String key = link == null ? null : link.startsWith(SharedConfigItem.SCHWAB_PREFIX) ? link.substring(1) : link;
        SharedItems.Shared shared = items().get(key);
        if (shared == null)
            throw new SharedItemNotFoundException(link);
        return shared;
    }

    /** The item of the user of the call. */
    private SharedItems.Shared own(long id) throws SharedItemNotFoundException {
        SharedItems.Shared shared = items().get(id);
        if (shared == null || shared.item.getUserId() != server.getSessions().current().user.id)
            throw new SharedItemNotFoundException(id);
        return shared;
    }

    /** The item of the user of the call, with the name, notes and hiding given. */
    private SharedConfigItem copy(SharedConfigItem old, String shareName, String notes, boolean hidden) {
        return new SharedConfigItem(old.getId(), old.getTimestamp(), shareName, notes, old.getUserName(),
            old.getUserId(), server.getSessions().current().user.login, null, old.getType(), old.getLink(), hidden,
            old.getOrderType(), old.getLineageId());
    }
}
