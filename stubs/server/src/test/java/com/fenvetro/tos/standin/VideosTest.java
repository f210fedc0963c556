package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.qdext.records.NewsRecord;
import com.fenvetro.tos.ui.user.gadgets.tradertv.CNBCResponseHandler;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TVStreamDescriptor;
import com.fenvetro.tos.util.net.HttpsConnection;
import com.fenvetro.toschart.news.NewsSymbol;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The videos of the news and the TV channels served on this machine: a video story of the news feed
 * carries its clip's address and a thumbnail that loads, and a channel's stream asset, asked for
 * as the client's TV asks, gives the channel's live playlist.
 */
class VideosTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    VideosTest() {
        server.getWeb().start();
    }

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aVideoStoryCarriesItsClipAndAThumbnailThatLoads() throws Exception {
        QDAgent agent = server.getHistory().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        NewsRecord.getInstance().subscribe(subscription, NewsSymbol.createAnySymbol().toString(), 0);
        agent.setSubscription(subscription);
        RecordBuffer news = new RecordBuffer();
        agent.retrieve(news);
        String link = null;
        String thumbnail = null;
        for (RecordCursor c; (c = news.next()) != null; ) {
            if (NewsRecord.getInstance().getSource(c) == NewsSource.CNBC) {
                link = NewsRecord.getInstance().getLink(c);
                thumbnail = NewsRecord.getInstance().getThumbnail(c);
            }
        }
        assertNotNull(link);
        try (InputStream in = new URL(thumbnail).openStream()) {
            BufferedImage image = ImageIO.read(in);
            assertEquals(Videos.THUMBNAIL_WIDTH, image.getWidth());
        }
    }

    @Test
    void aChannelsStreamAssetGivesItsLivePlaylist() throws Exception {
        String url = new UserCalls(server, "trader").call(ExternalServicesDescriptor.GET_CNBC_URL, "TOS-IPHONE").toString();
        String[] parts = url.split("\\?");
        HttpsConnection connection = new HttpsConnection(parts[0]);
        connection.connect();
        TVStreamDescriptor stream = new CNBCResponseHandler().handleResponse(connection.send(parts[1]));
        connection.close();

        assertEquals("TOS-IPHONE", stream.getStreamName());
        try (InputStream in = new URL(stream.getUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes()).startsWith("#EXTM3U"));
        }
    }
}
