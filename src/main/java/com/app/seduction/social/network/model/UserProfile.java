package com.app.seduction.social.network.model;

import java.util.Date;

/**
 * Plain data holder for one user's profile. Every field is boxed, so any of them may be null, and
 * callers unboxing a Boolean or Integer getter directly, as in if (p.getVip()), must allow for
 * that.
 */
public class UserProfile {
    /**
     * userId has no setter and is set only through a constructor, so it stays fixed once the
     * object exists.
     */
    private Integer userId;
    private String name;
    private String avatarUrl;
    private String nickname;
    private String city;
    private String signature;
    private Integer age;
    private Integer height;
    private Integer weight;
    private Integer income;
    private Integer education;
    private Integer marriage;
    private Integer level;
    private Boolean online;
    private Date birthday;
    private Date createTime;
    private Date updateTime;
    private Date lastLoginTime;

    private String phone;
    private Boolean hasPhoto;
    private Boolean hasVideo;
    private Boolean verifiedPhone;
    private Boolean verified;

    private Integer score;
    private Integer rank;

    private String hobby;
    private String job;
    private String school;
    private String company;
    private String car;
    private String house;
    private String ethnicity;
    private String religion;
    private String smoking;
    private String drinking;
    private Boolean vip;
    private String remark;
    private Boolean muted;
    private Boolean pinned;

    //social relation
    private Boolean seeMe;
    private Boolean allowMsg;
    private Boolean blocked;
    private Boolean inBlacklist;
    private Boolean favorite;
    private Boolean deleted;

    private String note;

    public UserProfile() {
    }

    /**
     * Short form. It leaves avatarUrl, deleted, createTime, updateTime, hasPhoto, hasVideo,
     * verifiedPhone, the relation flags, score, rank and note null. Many neighbouring parameters
     * share a type, so a swapped argument still compiles.
     */
    public UserProfile(Integer userId, String name, String nickname, String city, String signature, Integer age, Integer height, Integer weight, Integer income, Integer education, Integer marriage, Integer level, Boolean online, Date birthday, Date lastLoginTime, String phone, String hobby, String job, String school, String company, String car, String house, String ethnicity, String religion, String smoking, String drinking, Boolean verified, Boolean vip) {
        this.userId = userId;
        this.name = name;
        this.nickname = nickname;
        this.city = city;
        this.signature = signature;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.income = income;
        this.education = education;
        this.marriage = marriage;
        this.level = level;
        this.online = online;
        this.birthday = birthday;
        this.lastLoginTime = lastLoginTime;
        this.phone = phone;
        this.hobby = hobby;
        this.job = job;
        this.school = school;
        this.company = company;
        this.car = car;
        this.house = house;
        this.ethnicity = ethnicity;
        this.religion = religion;
        this.smoking = smoking;
        this.drinking = drinking;
        this.verified = verified;
        this.vip = vip;
    }

    /**
     * Full form. Its parameter order differs from the field order: deleted comes between marriage
     * and level, and createTime and updateTime come before lastLoginTime. Match callers against
     * this list and not against the fields.
     */
    public UserProfile(Integer userId, String name, String avatarUrl, String nickname, String city, String signature, Integer age,
                       Integer height, Integer weight, Integer income, Integer education, Integer marriage,
                       Boolean deleted, Integer level, Boolean online, Date birthday, Date createTime, Date updateTime, Date lastLoginTime,
                       String phone, Boolean hasPhoto, Boolean hasVideo, Boolean verifiedPhone,
                       Boolean inBlacklist, Boolean favorite, Boolean seeMe, Boolean allowMsg,
                       Boolean blocked, Integer score, Integer rank,
                       String hobby, String job, String school, String company, String car, String house,
                       String ethnicity, String religion, String smoking, String drinking, Boolean verified, Boolean vip, String note
    ) {
        this.userId = userId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.city = city;
        this.signature = signature;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.income = income;
        this.education = education;
        this.marriage = marriage;
        this.deleted = deleted;
        this.level = level;
        this.online = online;
        // Dates are stored by reference, so a caller that mutates the Date it passed in also
        // changes this profile.
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.birthday = birthday;
        this.lastLoginTime = lastLoginTime;
        this.phone = phone;
        this.hasPhoto = hasPhoto;
        this.hasVideo = hasVideo;
        this.verifiedPhone = verifiedPhone;
        this.inBlacklist = inBlacklist;
        this.favorite = favorite;
        this.seeMe = seeMe;
        this.allowMsg = allowMsg;
        this.blocked = blocked;
        this.score = score;
        this.rank = rank;
        this.hobby = hobby;
        this.job = job;
        this.school = school;
        this.company = company;
        this.car = car;
        this.house = house;
        this.ethnicity = ethnicity;
        this.religion = religion;
        this.smoking = smoking;
        this.drinking = drinking;
        this.verified = verified;
        this.vip = vip;
        this.note = note;
    }

    /**
     * No matching setter exists, so the id cannot be reassigned.
     */
    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    /**
     * Null when the profile was built with no value, which is different from false.
     */
    public Boolean getOnline() {
        return online;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getWeight() {
        return weight;
    }

    public Integer getIncome() {
        return income;
    }

    public void setIncome(Integer income) {
        this.income = income;
    }

    public Integer getEducation() {
        return education;
    }

    public void setEducation(Integer education) {
        this.education = education;
    }

    public Integer getMarriage() {
        return marriage;
    }

    public void setMarriage(Integer marriage) {
        this.marriage = marriage;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Boolean getHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(Boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public Boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(Boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public Boolean getVerifiedPhone() {
        return verifiedPhone;
    }

    public void setVerifiedPhone(Boolean verifiedPhone) {
        this.verifiedPhone = verifiedPhone;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean v) {
        vip = v;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    /**
     * Neither constructor sets remark, muted or pinned. They are null until their setters run.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public Boolean getPinned() {
        return pinned;
    }

    public void setPinned(Boolean pinned) {
        this.pinned = pinned;
    }

    public Boolean getSeeMe() {
        return seeMe;
    }

    public void setSeeMe(Boolean seeMe) {
        this.seeMe = seeMe;
    }

    public Boolean getAllowMsg() {
        return allowMsg;
    }

    public void setAllowMsg(Boolean allowMsg) {
        this.allowMsg = allowMsg;
    }

    public Boolean getMuted() {
        return muted;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public String getNote() {
        return note;
    }
}
