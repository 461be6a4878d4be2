/*
 * Holds one user's profile as plain fields with no validation or derived values: each getter
 * returns the stored reference and each setter overwrites it. The no-argument constructor leaves
 * everything null for later setter calls. The short constructor fills identity, body, picture and
 * text fields, and the full constructor adds email, account dates, notification flags, visibility
 * settings, rating and note. Email, status, typeLogin, termsAccepted and note have getters but no
 * setters, so they keep whatever a constructor gave them. Date values are stored and returned by
 * reference, so changing a Date after passing it in or reading it out changes the profile.
 */
package com.app.seduction.social.network.model;

import java.util.Date;

/**
 * Plain data holder for one user's profile. Every field is boxed, so any of them may be null, and
 * callers unboxing a Boolean or Integer getter directly, as in if (p.getBanned()), must allow for
 * that.
 */
public class UserProfile {
    /**
     * Only the two field-filling constructors assign userId, so it stays null in a profile built
     * with the no-argument constructor.
     */
    private Integer userId;
    private String name;
    private String email;
    /**
     * language and languages are independent strings. setLanguages changes only languages, and
     * nothing here keeps the two in step.
     */
    private String language;
    private String languages;
    private String title;
    /**
     * gender, typeLogin, status and category are stored as given with no range or code check, so
     * any Integer, including a negative or null, is kept.
     */
    private Integer gender;
    private Integer typeLogin;
    private Integer status;
    private Integer category;
    /**
     * height and weight carry no unit or bounds, so setHeight(0) or setWeight(-5) is stored
     * unchanged.
     */
    private Integer height;
    private Integer weight;
    private Integer level;
    private Boolean online;
    /**
     * These Dates are held by reference: setBirthday keeps the caller's object, so calling setTime
     * on it later changes this profile's birthday too.
     */
    private Date birthday;
    private Date createTime;
    private Date lastLogin;
    private Date lastActivity;

    private String facebookId;
    /**
     * The notify flags are null, not false, in profiles from the short or no-argument constructor,
     * so a caller must treat null separately from an explicit false.
     */
    private Boolean notifyNewMessage;
    private Boolean notifyDiscussNearby;
    private Boolean notifyProfileVisit;
    private Boolean inHub;

    /**
     * rating and ratingCount are independent values, and nothing here computes an average or keeps
     * them consistent.
     */
    private Integer rating;
    private Integer ratingCount;

    /**
     * Each URL is an unchecked string. setProfileImageUrl leaves originalImageUrl untouched, so
     * the two can point at different images.
     */
    private String profileImageUrl;
    private String originalImageUrl;
    private String picture2Url;
    private String picture3Url;
    private String profileUrl;
    private String interests;
    private String description;
    /**
     * rowText and rowDate are free strings: rowDate is not parsed, and nothing ties it to
     * lastActivity.
     */
    private String rowText;
    private String rowDate;
    private String drinking;
    private Boolean banned;
    private String apiKey;
    private Boolean sentByMe;
    private Boolean read;

    //settings
    private Boolean hideProfileToFree;
    /**
     * These settings stay null unless the full constructor or their setters supply them.
     */
    private Boolean showOnlyPremiumProfiles;
    private Boolean termsAccepted;
    private Boolean showMyProfile;
    private Boolean showMyDistance;
    private Boolean validEmail;

    private String note;

    /**
     * Leaves every field null. Fields with no setter, such as email, status and note, then stay
     * null for the object's life.
     */
    public UserProfile() {
    }

    /**
     * Short form. It leaves email, validEmail, createTime, lastLogin, the notify flags, the
     * other settings, rating, ratingCount and note null. Many neighbouring parameters share a
     * type, so a swapped argument still compiles.
     */
    public UserProfile(Integer userId, String name, String language, String languages, String title, Integer gender, Integer typeLogin, Integer status, Integer category, Integer height, Integer weight, Integer level, Boolean online, Date birthday, Date lastActivity, String facebookId, String profileImageUrl, String originalImageUrl, String picture2Url, String picture3Url, String profileUrl, String interests, String description, String rowText, String rowDate, String drinking, Boolean inHub, Boolean banned) {
        this.userId = userId;
        this.name = name;
        this.language = language;
        this.languages = languages;
        this.title = title;
        this.gender = gender;
        this.typeLogin = typeLogin;
        this.status = status;
        this.category = category;
        this.height = height;
        this.weight = weight;
        this.level = level;
        this.online = online;
        this.birthday = birthday;
        this.lastActivity = lastActivity;
        this.facebookId = facebookId;
        this.profileImageUrl = profileImageUrl;
        this.originalImageUrl = originalImageUrl;
        this.picture2Url = picture2Url;
        this.picture3Url = picture3Url;
        this.profileUrl = profileUrl;
        this.interests = interests;
        this.description = description;
        this.rowText = rowText;
        this.rowDate = rowDate;
        this.drinking = drinking;
        this.inHub = inHub;
        this.banned = banned;
    }

    /**
     * Full form. Its parameter order differs from the field order: validEmail comes between weight
     * and level, and createTime and lastLogin come before lastActivity. Match callers against
     * this list and not against the fields.
     */
    public UserProfile(Integer userId, String name, String email, String language, String languages, String title, Integer gender,
                       Integer typeLogin, Integer status, Integer category, Integer height, Integer weight,
                       Boolean validEmail, Integer level, Boolean online, Date birthday, Date createTime, Date lastLogin, Date lastActivity,
                       String facebookId, Boolean notifyNewMessage, Boolean notifyDiscussNearby, Boolean notifyProfileVisit,
                       Boolean showMyProfile, Boolean showMyDistance, Boolean hideProfileToFree, Boolean showOnlyPremiumProfiles,
                       Boolean termsAccepted, Integer rating, Integer ratingCount,
                       String profileImageUrl, String originalImageUrl, String picture2Url, String picture3Url, String profileUrl, String interests,
                       String description, String rowText, String rowDate, String drinking, Boolean inHub, Boolean banned, String note
    ) {
        // The assignment order below differs from both the field order and the parameter order.
        // Each line is an independent store, so reordering the lines changes nothing.
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.language = language;
        this.languages = languages;
        this.title = title;
        this.gender = gender;
        this.typeLogin = typeLogin;
        this.status = status;
        this.category = category;
        this.height = height;
        this.weight = weight;
        this.validEmail = validEmail;
        this.level = level;
        this.online = online;
        this.createTime = createTime;
        this.lastLogin = lastLogin;
        this.birthday = birthday;
        this.lastActivity = lastActivity;
        this.facebookId = facebookId;
        this.notifyNewMessage = notifyNewMessage;
        this.notifyDiscussNearby = notifyDiscussNearby;
        this.notifyProfileVisit = notifyProfileVisit;
        this.showMyProfile = showMyProfile;
        this.showMyDistance = showMyDistance;
        this.hideProfileToFree = hideProfileToFree;
        this.showOnlyPremiumProfiles = showOnlyPremiumProfiles;
        this.termsAccepted = termsAccepted;
        this.rating = rating;
        this.ratingCount = ratingCount;
        this.profileImageUrl = profileImageUrl;
        this.originalImageUrl = originalImageUrl;
        this.picture2Url = picture2Url;
        this.picture3Url = picture3Url;
        this.profileUrl = profileUrl;
        this.interests = interests;
        this.description = description;
        this.rowText = rowText;
        this.rowDate = rowDate;
        this.drinking = drinking;
        this.inHub = inHub;
        this.banned = banned;
        this.note = note;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    /**
     * No trimming or null check is done, so setName(null) makes getName return null.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /**
     * Returns the flag as stored. Nothing here derives it from lastActivity, so the two can
     * disagree.
     */
    public Boolean getOnline() {
        return online;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that mutates it alters this profile.
     */
    public Date getLastActivity() {
        return lastActivity;
    }

    public Integer getTypeLogin() {
        return typeLogin;
    }

    /**
     * No setter exists for status, so its value is fixed at construction and is null after the
     * no-argument constructor.
     */
    public Integer getStatus() {
        return status;
    }

    public Integer getCategory() {
        return category;
    }

    /**
     * Overwrites the code with no check, so passing null makes getCategory return null.
     */
    public void setCategory(Integer category) {
        this.category = category;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * Returns the shared Date instance, under the same reference rule as lastActivity.
     */
    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public Boolean getNotifyNewMessage() {
        return notifyNewMessage;
    }

    public void setNotifyNewMessage(Boolean notifyNewMessage) {
        this.notifyNewMessage = notifyNewMessage;
    }

    public Boolean getNotifyDiscussNearby() {
        return notifyDiscussNearby;
    }

    public void setNotifyDiscussNearby(Boolean notifyDiscussNearby) {
        this.notifyDiscussNearby = notifyDiscussNearby;
    }

    public Boolean getNotifyProfileVisit() {
        return notifyProfileVisit;
    }

    public void setNotifyProfileVisit(Boolean notifyProfileVisit) {
        this.notifyProfileVisit = notifyProfileVisit;
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public void setOriginalImageUrl(String originalImageUrl) {
        this.originalImageUrl = originalImageUrl;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRowText() {
        return rowText;
    }

    public void setRowText(String rowText) {
        this.rowText = rowText;
    }

    public String getRowDate() {
        return rowDate;
    }

    public void setRowDate(String rowDate) {
        this.rowDate = rowDate;
    }

    public Boolean getBanned() {
        return banned;
    }

    /**
     * Accepts null as well as true and false, and getBanned returns the stored value unchanged.
     */
    public void setBanned(Boolean v) {
        banned = v;
    }

    public Boolean getInHub() {
        return inHub;
    }

    /**
     * Overwrites inHub directly. Null is accepted and returned as is by getInHub.
     */
    public void setInHub(Boolean inHub) {
        this.inHub = inHub;
    }

    /**
     * Neither constructor sets apiKey, sentByMe or read. They are null until their setters run.
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * Stores the key exactly as given, with no trimming, and null clears it.
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getHideProfileToFree() {
        return hideProfileToFree;
    }

    /**
     * Like the other setting setters, this overwrites the flag directly with no check against
     * showOnlyPremiumProfiles.
     */
    public void setHideProfileToFree(Boolean hideProfileToFree) {
        this.hideProfileToFree = hideProfileToFree;
    }

    public Boolean getShowOnlyPremiumProfiles() {
        return showOnlyPremiumProfiles;
    }

    public void setShowOnlyPremiumProfiles(Boolean showOnlyPremiumProfiles) {
        this.showOnlyPremiumProfiles = showOnlyPremiumProfiles;
    }

    public Boolean getSentByMe() {
        return sentByMe;
    }

    public void setSentByMe(Boolean sentByMe) {
        this.sentByMe = sentByMe;
    }

    /**
     * termsAccepted has no setter, so it keeps the full constructor's argument, or null after the
     * other constructors.
     */
    public Boolean getTermsAccepted() {
        return termsAccepted;
    }

    public Boolean getShowMyDistance() {
        return showMyDistance;
    }

    public void setShowMyDistance(Boolean showMyDistance) {
        this.showMyDistance = showMyDistance;
    }

    /**
     * Returns null for any profile not built with the full constructor, because no setter assigns
     * note.
     */
    public String getNote() {
        return note;
    }
}
