/*
 * Value object for one URL validation result: a URL, an OK or FAIL status, a message, and an
 * optional image and account name. Equality and hashing cover all five fields and compare the
 * image by content.
 */
package com.fenvetro.tos.newsfeed;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Sources validation result information. It holds a "url" and the status of its validation,
 * with an optional image, account name and message.
 */
public class UrlValidationInfo {
    private final String url;
    private final UrlValidationStatus status;
    private final byte[] image;
    private final String accountName;
    private final String message;

    public UrlValidationInfo(@NotNull String url, @NotNull UrlValidationStatus status, byte[] image, String accountName) {
        // The message defaults to the status name, so an OK result without an explicit message
        // carries the message "OK".
        this(url, status, status.name(), image, accountName);
    }

    public UrlValidationInfo(@NotNull String url, @NotNull UrlValidationStatus status, @NotNull String message, byte[] image, String accountName) {
        // The URL, status and message must be non-null and throw NullPointerException otherwise.
        // The image and account name may be null.
        Objects.requireNonNull(url);
        Objects.requireNonNull(status);
        Objects.requireNonNull(message);

        this.url = url;
        this.status = status;
        this.message = message;
        this.image = image;
        this.accountName = accountName;
    }

    public String getUrl() {
        return url;
    }

    public UrlValidationStatus getStatus() {
        return status;
    }

    /**
     * Returns the stored array itself. Changing its contents changes what equals and hashCode see.
     */
    public byte[] getImage() {
        return image;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UrlValidationInfo that = (UrlValidationInfo) o;

        if (!url.equals(that.url)) return false;
        if (status != that.status) return false;
        // Arrays.equals compares contents, and two null images count as equal.
        if (!Arrays.equals(image, that.image)) return false;
        if (!Objects.equals(accountName, that.accountName)) return false;
        return message.equals(that.message);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with Arrays.hashCode giving 0 for a null image, so equal
        // objects always get equal hash codes.
        int result = url.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + Arrays.hashCode(image);
        result = 31 * result + Objects.hashCode(accountName);
        result = 31 * result + message.hashCode();
        return result;
    }
}
