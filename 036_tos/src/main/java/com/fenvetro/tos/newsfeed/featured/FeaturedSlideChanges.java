/*
 * Records a partial update to one featured slide, identified by id: for each editable field it
 * keeps a value plus a flag saying whether that field is part of the update. Instances are
 * immutable. The public constructor starts with every flag cleared. Each withX call returns a copy
 * with that value set and its flag raised, and each noX call returns a copy with the value reset
 * and the flag lowered. Calls chain in any order, and a later call on the same field replaces an
 * earlier one. Readers pair each getter with its isXChanged or areXChanged flag to tell an
 * untouched field from one changed to null or zero.
 */
package com.fenvetro.tos.newsfeed.featured;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.enums.Segment;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class FeaturedSlideChanges implements Serializable {
    private static final long serialVersionUID = -5172662648307956869L;

    @Nullable
    private final String title;
    @Nullable
    private final String body;
    @Nullable
    private final String url;
    @Nullable
    private final byte[] image;

    private final int order;

    @Nullable
    private final Set<IRoleInfo> roles;
    @Nullable
    private final Set<Segment> segments;

    @Nullable
    private final Integer from;
    @Nullable
    private final Integer till;

    /**
     * There is one flag per editable field, and a value counts only while its flag is true. A null
     * title with titleChanged set therefore differs from a title that was never touched.
     */
    private final boolean titleChanged;
    private final boolean bodyChanged;
    private final boolean urlChanged;
    private final boolean imageChanged;
    private final boolean orderChanged;
    private final boolean rolesChanged;
    private final boolean segmentsChanged;
    private final boolean fromChanged;
    private final boolean tillChanged;

    /**
     * Identifies the slide the changes apply to. It has no change flag, and withId replaces it
     * while keeping every value and flag.
     */
    private final long id;

    /**
     * Starts an empty change set: every value is null or zero and every flag is false, so only the
     * id is carried.
     */
    public FeaturedSlideChanges(long id) {
        this(id, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Shared by every copy method. The order parameter is an Integer unboxed into the int field,
     * and every argument is stored as given, so the sets and the image array are shared with the
     * caller rather than copied.
     */
    private FeaturedSlideChanges(long id,
                                 Integer order,
                                 @Nullable String title,
                                 @Nullable String body,
                                 @Nullable String url,
                                 @Nullable byte[] image,
                                 @Nullable Set<IRoleInfo> roles,
                                 @Nullable Set<Segment> segments,
                                 @Nullable Integer from,
                                 @Nullable Integer till,
                                 boolean titleChanged,
                                 boolean bodyChanged,
                                 boolean urlChanged,
                                 boolean imageChanged,
                                 boolean orderChanged,
                                 boolean rolesChanged,
                                 boolean segmentsChanged,
                                 boolean fromChanged,
                                 boolean tillChanged) {
        this.title = title;
        this.body = body;
        this.url = url;
        this.image = image;

        this.id = id;

        this.order = order;

        this.roles = roles;

        this.segments = segments;

        this.from = from;
        this.till = till;

        this.titleChanged = titleChanged;
        this.bodyChanged = bodyChanged;
        this.urlChanged = urlChanged;
        this.imageChanged = imageChanged;
        this.orderChanged = orderChanged;
        this.rolesChanged = rolesChanged;
        this.segmentsChanged = segmentsChanged;
        this.fromChanged = fromChanged;
        this.tillChanged = tillChanged;
    }

    /**
     * Returns this when the id is unchanged, avoiding a copy; otherwise it copies every value and
     * flag under the new id.
     */
    public FeaturedSlideChanges withId(long id) {
        if (this.id == id) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, titleChanged, bodyChanged, urlChanged, imageChanged, orderChanged, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    /**
     * The shortcut back to this needs both the flag already set and an equal value. On a fresh
     * instance, withOrder(0) still returns a new copy with order 0 and orderChanged true, because
     * an unflagged 0 reads as unset.
     */
    public FeaturedSlideChanges withOrder(int order) {
        if (orderChanged && this.order == order) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, titleChanged, bodyChanged, urlChanged, imageChanged, true, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    /**
     * Withdraws the order from the update by resetting order to 0 and its flag to false. When
     * nothing was flagged there is nothing to undo, so this is returned.
     */
    public FeaturedSlideChanges noOrder() {
        if (!orderChanged) {
            return this;
        }
        return new FeaturedSlideChanges(id, 0, title, body, url, image, roles, segments, from, till, titleChanged, bodyChanged, urlChanged, imageChanged, false, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    /**
     * Compares array contents with Arrays.equals, so a different array holding the same bytes as
     * an already flagged image returns this. Two nulls also count as equal.
     */
    public FeaturedSlideChanges withImage(byte[] image) {
        if (imageChanged && Arrays.equals(image, this.image)) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, titleChanged, bodyChanged, urlChanged, true, orderChanged, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    /**
     * Clears the image to null and lowers its flag. noBody, noTitle, noUrl, noRoles, noSegments,
     * noFrom and noTill follow the same pattern, while noOrder resets to 0 instead of null.
     */
    public FeaturedSlideChanges noImage() {
        if (!imageChanged) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, null, roles, segments, from, till, titleChanged, bodyChanged, urlChanged, false, orderChanged, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    public FeaturedSlideChanges withBody(String body) {
        if (bodyChanged && Objects.equals(this.body, body)) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, titleChanged, true, urlChanged, imageChanged, orderChanged, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    public FeaturedSlideChanges noBody() {
        if (!bodyChanged) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, null, url, image, roles, segments, from, till, titleChanged, false, urlChanged, imageChanged, orderChanged, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    /**
     * Example: new FeaturedSlideChanges(7).withTitle("A") yields title "A" with titleChanged true.
     * Calling withTitle("A") on that result returns the same instance, and withTitle(null) yields
     * a copy whose title is changed to null.
     */
    public FeaturedSlideChanges withTitle(String title) {
        if (titleChanged && Objects.equals(this.title, title)) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, true, bodyChanged, urlChanged, imageChanged, orderChanged, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    public FeaturedSlideChanges noTitle() {
        if (!titleChanged) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, null, body, url, image, roles, segments, from, till, false, bodyChanged, urlChanged, imageChanged, orderChanged, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    public FeaturedSlideChanges withUrl(String url) {
        if (urlChanged && Objects.equals(this.url, url)) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, titleChanged, bodyChanged, true, imageChanged, orderChanged, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    public FeaturedSlideChanges noUrl() {
        if (!urlChanged) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, null, image, roles, segments, from, till, titleChanged, bodyChanged, false, imageChanged, orderChanged, rolesChanged, segmentsChanged, fromChanged, tillChanged);
    }

    /**
     * Equality uses the set's own equals, so an equal, already flagged set of roles returns this.
     * The given set is kept by reference.
     */
    public FeaturedSlideChanges withRoles(Set<IRoleInfo> roles) {
        if (rolesChanged && Objects.equals(this.roles, roles)) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, titleChanged, bodyChanged, urlChanged, imageChanged, orderChanged, true, segmentsChanged, fromChanged, tillChanged);
    }

    public FeaturedSlideChanges noRoles() {
        if (!rolesChanged) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, null, segments, from, till, titleChanged, bodyChanged, urlChanged, imageChanged, orderChanged, false, segmentsChanged, fromChanged, tillChanged);
    }

    public FeaturedSlideChanges withSegments(Set<Segment> segments) {
        if (segmentsChanged && Objects.equals(this.segments, segments)) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, titleChanged, bodyChanged, urlChanged, imageChanged, orderChanged, rolesChanged, true, fromChanged, tillChanged);
    }

    public FeaturedSlideChanges noSegments() {
        if (!segmentsChanged) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, null, from, till, titleChanged, bodyChanged, urlChanged, imageChanged, orderChanged, rolesChanged, false, fromChanged, tillChanged);
    }

    /**
     * from and till are compared as boxed Integers through Objects.equals, so null is a value that
     * can be flagged as a change just like a number.
     */
    public FeaturedSlideChanges withFrom(Integer from) {
        if (fromChanged && Objects.equals(from, this.from)) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, titleChanged, bodyChanged, urlChanged, imageChanged, orderChanged, rolesChanged, segmentsChanged, true, tillChanged);
    }

    public FeaturedSlideChanges noFrom() {
        if (!fromChanged) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, null, till, titleChanged, bodyChanged, urlChanged, imageChanged, orderChanged, rolesChanged, segmentsChanged, false, tillChanged);
    }

    public FeaturedSlideChanges withTill(Integer till) {
        if (tillChanged && Objects.equals(till, this.till)) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, till, titleChanged, bodyChanged, urlChanged, imageChanged, orderChanged, rolesChanged, segmentsChanged, fromChanged, true);
    }

    public FeaturedSlideChanges noTill() {
        if (!tillChanged) {
            return this;
        }
        return new FeaturedSlideChanges(id, order, title, body, url, image, roles, segments, from, null, titleChanged, bodyChanged, urlChanged, imageChanged, orderChanged, rolesChanged, segmentsChanged, fromChanged, false);
    }

    /**
     * Getters return the stored references directly. A null result is ambiguous until it is
     * checked against the matching change flag.
     */
    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    /**
     * Returns the array held internally, so writing into it alters this instance and every copy
     * made from it by the with and no methods.
     */
    @Nullable
    public byte[] getImage() {
        return image;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns 0 both when order is not part of the update and when it was set to 0. isOrderChanged
     * tells the two cases apart.
     */
    public int getOrder() {
        return order;
    }

    @Nullable
    public Set<IRoleInfo> getRoles() {
        return roles;
    }

    @Nullable
    public Set<Segment> getSegments() {
        return segments;
    }

    @Nullable
    public Integer getFrom() {
        return from;
    }

    @Nullable
    public Integer getTill() {
        return till;
    }

    /**
     * Each flag accessor reports whether the paired value belongs to the update. The roles and
     * segments accessors use the "are" prefix.
     */
    public boolean isTitleChanged() {
        return titleChanged;
    }

    public boolean isBodyChanged() {
        return bodyChanged;
    }

    public boolean isImageChanged() {
        return imageChanged;
    }

    public boolean isOrderChanged() {
        return orderChanged;
    }

    public boolean isUrlChanged() {
        return urlChanged;
    }

    public boolean areRolesChanged() {
        return rolesChanged;
    }

    public boolean areSegmentsChanged() {
        return segmentsChanged;
    }

    public boolean isTillChanged() {
        return tillChanged;
    }

    public boolean isFromChanged() {
        return fromChanged;
    }

}
