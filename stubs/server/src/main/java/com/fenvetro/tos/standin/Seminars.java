/*
 * Part of the trading server stand-in (stubs/server): the seminars held in chat rooms.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.conferencing.ChatMediaPacket;
import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarException;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.conferencing.SeminarStatus;
import com.fenvetro.conferencing.SeminarsRangeCount;
import com.fenvetro.conferencing.SeminarsTimeRange;
import com.fenvetro.media.playback.model.MediaPacketType;
import com.fenvetro.tos.s2t.data.ClosedCaptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The seminars of the data file: each began some minutes before the server started and lasts
 * some minutes, so it is scheduled, running or archived by the time asked; its references, which
 * staff change while the server runs, the users who watched it and its closed captions.
 */
public class Seminars {
    private final Map<Integer, StandInData.Seminar> seminars = new HashMap<>();
    private final long start;
    private final Map<Integer, List<SeminarReference>> references = new HashMap<>();
    private final Map<Integer, Set<Integer>> viewers = new HashMap<>();
    private final AtomicInteger referenceIds = new AtomicInteger();

    /**
     * @param start the time the seminars' ages count back from
     */
    public Seminars(Collection<StandInData.Seminar> seminars, long start) {
        this.start = start;
        for (StandInData.Seminar seminar : seminars) {
            this.seminars.put(seminar.id, seminar);
            List<SeminarReference> list = new ArrayList<>();
            for (StandInData.Reference r : seminar.references)
                list.add(new SeminarReference(referenceIds.incrementAndGet(), seminar.id, r.url, r.title, r.description));
            references.put(seminar.id, list);
        }
    }

    private long startTime(StandInData.Seminar seminar) {
        return start - TimeUnit.MINUTES.toMillis(seminar.minutesAgo);
    }

    private long endTime(StandInData.Seminar seminar) {
        return startTime(seminar) + TimeUnit.MINUTES.toMillis(seminar.minutes);
    }

    private static SeminarStatus status(long startTime, long endTime, long now) {
        return now < startTime ? SeminarStatus.SCHEDULED : now < endTime ? SeminarStatus.RUNNING : SeminarStatus.ARCHIVED;
    }

    private synchronized SeminarInfo info(StandInData.Seminar seminar, long now) {
        long startTime = startTime(seminar);
        long endTime = endTime(seminar);
        int attendees = seminar.attendees + viewers.getOrDefault(seminar.id, Set.of()).size();
        return new SeminarInfo(new Seminar(seminar.id, seminar.chatId, seminar.name, seminar.instructor, startTime,
            endTime, status(startTime, endTime, now), attendees, seminar.rating, null),
            references.get(seminar.id).size());
    }

    /**
     * The seminars of the chat (of every chat for chat 0) in the statuses asked that start in the
     * time span, most recent first.
     */
    public List<SeminarInfo> find(int chatId, Set<SeminarStatus> statuses, long from, long to) {
        long now = System.currentTimeMillis();
        List<SeminarInfo> result = new ArrayList<>();
        for (StandInData.Seminar seminar : seminars.values()) {
            SeminarInfo info = info(seminar, now);
            Seminar s = info.getSeminar();
            if ((chatId == 0 || s.getChatId() == chatId) && statuses.contains(s.getStatus())
                && s.getStartTime() >= from && s.getStartTime() < to)
                result.add(info);
        }
        result.sort(SeminarInfo.MOST_RECENT_FIRST);
        return result;
    }

    /**
     * The months archived seminars of the chat started in, in the zone, with how many each.
     */
    public List<SeminarsRangeCount> archivedMonths(int chatId, TimeZone zone) {
        Map<SeminarsTimeRange, Integer> counts = new TreeMap<>();
        for (SeminarInfo info : find(chatId, Set.of(SeminarStatus.ARCHIVED), Long.MIN_VALUE, Long.MAX_VALUE))
            counts.merge(SeminarsTimeRange.getTimeRangeForTime(info.getSeminar().getStartTime(), zone), 1, Integer::sum);
        List<SeminarsRangeCount> result = new ArrayList<>();
        counts.forEach((range, count) -> result.add(new SeminarsRangeCount(range, count)));
        return result;
    }

    /**
     * The archived seminars whose name or instructor holds the text, most recent first, after the
     * seminar that starts at the time with the id (from the first with time -1), as many as asked.
     */
    public List<SeminarInfo> search(int chatId, String text, long fromTime, int fromId, int count) {
        String lower = text.toLowerCase(Locale.ROOT);
        List<SeminarInfo> result = new ArrayList<>();
        boolean after = fromTime == -1;
        for (SeminarInfo info : find(chatId, Set.of(SeminarStatus.ARCHIVED), Long.MIN_VALUE, Long.MAX_VALUE)) {
            Seminar s = info.getSeminar();
            if (!after) {
                after = s.getStartTime() == fromTime && s.getSeminarId() == fromId;
                continue;
            }
            if (result.size() < count && (s.getName().toLowerCase(Locale.ROOT).contains(lower) ||
                String.valueOf(s.getInstructorName()).toLowerCase(Locale.ROOT).contains(lower)))
                result.add(info);
        }
        return result;
    }

    private StandInData.Seminar seminar(int seminarId) throws SeminarException {
        StandInData.Seminar seminar = seminars.get(seminarId);
        if (seminar == null)
            throw new SeminarException();
        return seminar;
    }

    public int chatOf(int seminarId) throws SeminarException {
        return seminar(seminarId).chatId;
    }

    public synchronized List<SeminarReference> references(int seminarId) throws SeminarException {
        seminar(seminarId);
        return new ArrayList<>(references.get(seminarId));
    }

    /** Keeps the reference under a new id and returns it so. */
    public synchronized SeminarReference addReference(SeminarReference reference) throws SeminarException {
        seminar(reference.getSeminarId());
        SeminarReference added = new SeminarReference(referenceIds.incrementAndGet(), reference.getSeminarId(),
            reference.getUrl(), reference.getTitle(), reference.getDescription());
        references.get(reference.getSeminarId()).add(added);
        return added;
    }

    public synchronized void updateReference(SeminarReference reference) throws SeminarException {
        List<SeminarReference> list = references.get(seminar(reference.getSeminarId()).id);
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getReferenceId() == reference.getReferenceId())
                list.set(i, reference);
    }

    public synchronized void removeReference(SeminarReference reference) throws SeminarException {
        references.get(seminar(reference.getSeminarId()).id)
            .removeIf(r -> r.getReferenceId() == reference.getReferenceId());
    }

    public synchronized void viewed(int seminarId, int userId) throws SeminarException {
        seminar(seminarId);
        viewers.computeIfAbsent(seminarId, id -> new HashSet<>()).add(userId);
    }

    /**
     * The seminar's closed captions that start in the span from the position (after the seminar's
     * start) for the length.
     */
    public List<ChatMediaPacket> data(int seminarId, long position, long length) throws SeminarException {
        StandInData.Seminar seminar = seminar(seminarId);
        long startTime = startTime(seminar);
        List<ChatMediaPacket> result = new ArrayList<>();
        for (StandInData.Caption caption : seminar.captions) {
            long offset = TimeUnit.SECONDS.toMillis(caption.second);
            if (offset >= position && offset < position + length) {
                int duration = (int) TimeUnit.SECONDS.toMillis(caption.seconds);
                byte[] bytes = new ClosedCaptions(startTime + offset, duration, 0, seminar.chatId, caption.text).toByteArray();
                result.add(new ChatMediaPacket(MediaPacketType.CLOSED_CAPTIONS, startTime + offset, duration, 0, bytes));
            }
        }
        return result;
    }
}
