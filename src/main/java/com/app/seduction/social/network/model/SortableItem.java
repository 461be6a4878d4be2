package com.app.seduction.social.network.model;

import java.util.Date;

/**
 * Natural order is by createTime only, oldest first. All other fields are ignored, so items with
 * equal times compare as 0.
 */
public class SortableItem implements Comparable {

    private Integer rank;
    private Integer priority;
    private Integer type;
    private String tag;
    private String source;
    private Boolean selected = false;
    private Boolean pinned = false;
    private Date createTime;
    private Boolean visible;
    private String title;
    private String subtitle;
    private String link;
    private String extra;

    @Override
    public int compareTo(Object o) {
        // Comparing with anything that is not a SortableItem throws ClassCastException.
        SortableItem other = (SortableItem) o;
        return compareByCreateTime(other);
    }

    public SortableItem(Integer rank, Integer priority, Integer type, String tag, String source, Boolean selected, Boolean pinned, Date createTime, Boolean visible, String title, String subtitle, String link, String extra) {
        this.rank = rank;
        this.priority = priority;
        this.type = type;
        this.tag = tag;
        this.source = source;
        // The false defaults on selected and pinned are overwritten here, so a null argument
        // leaves them null.
        this.selected = selected;
        this.pinned = pinned;
        this.createTime = createTime;
        this.visible = visible;
        this.title = title;
        this.subtitle = subtitle;
        this.link = link;
        this.extra = extra;
    }

    public Boolean getSelected() {
        return selected;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Both items need a non-null createTime, otherwise this throws NullPointerException.
     */
    public int compareByCreateTime(SortableItem other) {
        return getCreateTime().compareTo(other.getCreateTime());
    }
}
