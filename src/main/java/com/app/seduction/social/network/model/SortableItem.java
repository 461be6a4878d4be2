/*
 * Record of one sortable item holding sender and recipient ids, flags, content and timestamps.
 * Items are ordered by their createTime Date, so a list of them sorts chronologically. The class
 * has no setters, so fields change only through the constructor. The dateTime string is kept
 * separately and plays no part in the ordering.
 */
package com.app.seduction.social.network.model;

import java.util.Date;

public class SortableItem implements Comparable {

    private Integer id;
    private Integer senderId;
    private Integer recipientId;
    private String tag;
    private String source;
    private Boolean fromSelectedMember = false;
    private Boolean pinned = false;
    private Date createTime;
    private Boolean read;
    private String content;
    private String dateTime;
    private String link;
    private String extra;

    @Override
    public int compareTo(Object o) {
        // The raw Comparable means this cast throws ClassCastException when o is not a
        // SortableItem.
        SortableItem other = (SortableItem) o;
        return compareByCreateTime(other);
    }

    public SortableItem(Integer id, Integer senderId, Integer recipientId, String tag, String source, Boolean fromSelectedMember, Boolean pinned, Date createTime, Boolean read, String content, String dateTime, String link, String extra) {
        this.id = id;
        this.senderId = senderId;
        this.recipientId = recipientId;
        this.tag = tag;
        this.source = source;
        // The false defaults on fromSelectedMember and pinned are overwritten here, so a null argument
        // leaves them null.
        this.fromSelectedMember = fromSelectedMember;
        this.pinned = pinned;
        this.createTime = createTime;
        this.read = read;
        this.content = content;
        this.dateTime = dateTime;
        this.link = link;
        this.extra = extra;
    }

    public Boolean getFromSelectedMember() {
        return fromSelectedMember;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int compareByCreateTime(SortableItem other) {
        // Ascending order: an item created at 10:00 compared with one created at 11:00 gives a
        // negative result, so a sort places it first. A null createTime on either side throws
        // NullPointerException.
        return getCreateTime().compareTo(other.getCreateTime());
    }
}
