package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.ui.user.gadgets.tradertv.ArchivedVideoItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NonNls;

public class FetchVideoURLTask implements Runnable  {

    @NonNls
    private static final Logging log = Logging.getLogging(FetchVideoURLTask.class);
	
	/**
	 * Marker inside the RTMP URL that comes before the stream name. One more character after it is
	 * skipped when the name is cut out.
	 */
	@NonNls
	private static final String TAG_BREAK = "&lt;break&gt";
	
    @NonNls
    private static final String TAG_URL_OPEN = "<url>";

    @NonNls
    private static final String TAG_URL_CLOSE = "</url>";

    @NonNls
    private static final String RTMP = "rtmp://";
    
    private static final char QUESTION_MARK = '?';

    private final URL url;

    private final TaskResultListener resultListener;
    /**
     * Whole response body, set by `fetchXML`, with line breaks dropped.
     */
    private String xml;

    /**
     * Stream part of the RTMP URL (text after the break marker).
     */
    private String flv;

    /**
     * Connection part of the RTMP URL (text before the first '?').
     */
    private String netConnection;

    private final NewsSource videoSource;

    public interface TaskResultListener {
        void onFetchSuccess(FetchVideoURLTask task, ArchivedVideoItem video);
        void onFetchFailure(FetchVideoURLTask task);
    }

    public FetchVideoURLTask(URL url, TaskResultListener resultListener) {
        this(url, resultListener, null);
    }

    /**
     * @param source If not null then fetch of a clipId by a XML should be replaced to directly constructing of an url
     */
    public FetchVideoURLTask(URL url, TaskResultListener resultListener, NewsSource source) {
        this.url = url;
        this.resultListener = resultListener;
        this.videoSource = source;
    }

    @Override
    public void run() {
        // Any exception or error, including a failed parse, ends in `onFetchFailure`. A success
        // returns early so that failure is not also reported.
        if (videoSource == null) {
            try {
                fetchXML();
                if (parseXML()) {
                    resultListener.onFetchSuccess(this, new ArchivedVideoItem(flv, netConnection));
                    return;
                }
            } catch (Throwable e) {
                log.error("Error fetching stream", e);
            }
            resultListener.onFetchFailure(this);
        } else if (videoSource == NewsSource.REUTERS_VIDEO || videoSource == NewsSource.CNBC) {
            // For the two direct sources, the stream is the given URL with an empty connection
            // string. Other non-null sources call neither listener method.
            resultListener.onFetchSuccess(this, new ArchivedVideoItem(url.toString(), ""));
        }

    }

    private void fetchXML() throws IOException {
        BufferedReader bufferedReader = null;
        try {
            URLConnection urlConnection = url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            // `readLine` strips line terminators, so lines are joined with nothing between them.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            xml = sb.toString();
        } finally {
            // The reader is closed even when reading throws. A failure in `close` is ignored so
            // that it does not hide the original exception.
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {}
        }
    }

    private boolean parseXML() {
        String mediaUrl = null;
        int idxFrom = 0;
        int urlIdx;
        int idxTo;
        while((urlIdx = xml.indexOf(TAG_URL_OPEN, idxFrom)) != -1) {
            idxTo = xml.indexOf(TAG_URL_CLOSE, urlIdx + TAG_URL_OPEN.length());
            if (idxTo == -1) {
                break;
            }
            String url_ = xml.substring(urlIdx + TAG_URL_OPEN.length(), idxTo).trim();
            if (url_.startsWith(RTMP)) {
                mediaUrl = url_;
                break;
            }
            idxFrom = idxTo + TAG_URL_CLOSE.length();
        }
        if (mediaUrl != null) {
            int questionMark = mediaUrl.indexOf(QUESTION_MARK);
            int breakIdx = mediaUrl.indexOf(TAG_BREAK);
            if (questionMark != -1 && breakIdx != -1) {
                netConnection = mediaUrl.substring(0, questionMark);
                flv = mediaUrl.substring(breakIdx + TAG_BREAK.length() + 1);
                return true;
            }
        }
        return false;
    }
}
