package com.fenvetro.conferencing;

import java.io.Serializable;
import java.util.Objects;

/**
 * A seminar held in a chat: a talk with voice, screen show and closed captions.
 */
public class Seminar implements Serializable, Comparable<Seminar> {
    private static final long serialVersionUID = 1L;

    private final int seminarId;
    private final int chatId;
    private final String name;
    private final String instructorName;
    private final long startTime;
    private final long endTime;
    private final SeminarStatus status;
    private int attendeesCount;
    private double rating;
    private String externalName;

    /**
     * @param seminarId the id the server gave the seminar, 0 for one not saved yet
     * @param startTime when the seminar starts, in milliseconds
     * @param endTime when the seminar ends, in milliseconds
     */
    public Seminar(int seminarId, int chatId, String name, String instructorName, long startTime, long endTime,
        SeminarStatus status)
    {
        this.seminarId = seminarId;
        this.chatId = chatId;
        this.name = name;
        this.instructorName = instructorName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
    }

    /**
     * @param attendeesCount how many users attended the seminar
     * @param rating the attendees' rating of the seminar
     * @param externalName the name the seminar has outside the chat
     */
    public Seminar(int seminarId, int chatId, String name, String instructorName, long startTime, long endTime,
        SeminarStatus status, int attendeesCount, double rating, String externalName)
    {
        this(seminarId, chatId, name, instructorName, startTime, endTime, status);
        this.attendeesCount = attendeesCount;
        this.rating = rating;
        this.externalName = externalName;
    }

    public int getSeminarId() {
        return seminarId;
    }

    /**
     * Returns the id of the chat the seminar is held in.
     */
    public int getChatId() {
        return chatId;
    }

    public String getName() {
        return name;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public SeminarStatus getStatus() {
        return status;
    }

    public int getAttendeesCount() {
        return attendeesCount;
    }

    public double getRating() {
        return rating;
    }

    public String getExternalName() {
        return externalName;
    }

    /**
     * Seminars sort by start time, then by id.
     */
    @Override
    public int compareTo(Seminar o) {
        return startTime != o.startTime ? Long.compare(startTime, o.startTime) : Integer.compare(seminarId, o.seminarId);
    }

    /**
     * Seminars with equal values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Seminar))
            return false;
        Seminar that = (Seminar) o;
        return seminarId == that.seminarId && chatId == that.chatId && startTime == that.startTime &&
            endTime == that.endTime && Objects.equals(name, that.name) &&
            Objects.equals(instructorName, that.instructorName) && status == that.status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(seminarId, chatId, name, instructorName, startTime, endTime, status);
    }

    @Override
    public String toString() {
        return "Seminar{" + seminarId + ", chat " + chatId + ", " + name + ", " + status + "}";
    }
}
