/*
 * Serializable message record covering several message kinds; the plain fields are stored and
 * returned unchanged, while the four derived getters reach into the nested sender UserItem and
 * EventItem and return null at the first missing link instead of throwing. Which fields are filled
 * depends on the type the caller sets.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

/**
 * A message to the member: a gym message, an invitation to an event or a reward.
 */
public class MessagesItem implements Serializable {

    private int mId;
    /**
     * Sender and recipient ids are ints kept apart from mSender, so they can be set without a full
     * UserItem; nothing keeps the id and the object in agreement.
     */
    private int mSenderId;
    private int mRecipientId;
    /**
     * Dates are kept as text with no format checked here; callers parse them.
     */
    private String mSentOn;
    private String mSubject;
    private String mMessage;
    private String mStatus;
    private String mType;
    private String mEventDate;
    private String mRewardCode;
    private String mRewardExpireDate;
    /**
     * Both flags are plain booleans, so they read false until set.
     */
    private boolean mLikeAble;
    private boolean mPushNotification;
    /**
     * Nested objects are serialized with the message because the fields are not transient;
     * UserItem is Serializable, and EventItem must be too for this to work.
     */
    private UserItem mSender;
    private EventItem mEvent;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getSenderId() {
        return mSenderId;
    }

    public void setSenderId(int senderId) {
        this.mSenderId = senderId;
    }

    public int getRecipientId() {
        return mRecipientId;
    }

    public void setRecipientId(int recipientId) {
        this.mRecipientId = recipientId;
    }

    public String getSentOn() {
        return mSentOn;
    }

    public void setSentOn(String sentOn) {
        this.mSentOn = sentOn;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getEventDate() {
        return mEventDate;
    }

    public void setEventDate(String eventDate) {
        this.mEventDate = eventDate;
    }

    public String getRewardCode() {
        return mRewardCode;
    }

    public void setRewardCode(String rewardCode) {
        this.mRewardCode = rewardCode;
    }

    public String getRewardExpireDate() {
        return mRewardExpireDate;
    }

    public void setRewardExpireDate(String rewardExpireDate) {
        this.mRewardExpireDate = rewardExpireDate;
    }

    public boolean isLikeAble() {
        return mLikeAble;
    }

    public void setLikeAble(boolean likeAble) {
        this.mLikeAble = likeAble;
    }

    public boolean isPushNotification() {
        return mPushNotification;
    }

    public void setPushNotification(boolean pushNotification) {
        this.mPushNotification = pushNotification;
    }

    public UserItem getSender() {
        return mSender;
    }

    public void setSender(UserItem sender) {
        this.mSender = sender;
    }

    public EventItem getEvent() {
        return mEvent;
    }

    public void setEvent(EventItem event) {
        this.mEvent = event;
    }

    /**
     * The sender's photo, or null without a sender.
     */
    public String getPhoto() {
        // With a sender present, its photo, which may itself be null, is returned as is.
        return mSender == null ? null : mSender.getPhoto();
    }

    /**
     * The name of the event's activity, or null without one.
     */
    public String getEventName() {
        // Two-step null check: no event, or an event without an activity, both give null; an
        // invitation whose event has an activity named Yoga returns "Yoga".
        ActivityItem activity = mEvent == null ? null : mEvent.getActivity();
        return activity == null ? null : activity.getName();
    }

    /**
     * The title of the event's facility, or null without one.
     */
    public String getEventLocation() {
        // Same pattern through the facility: the facility's title is used as the event's location.
        FacilityItem facility = mEvent == null ? null : mEvent.getFacility();
        return facility == null ? null : facility.getTitle();
    }

    /**
     * The description of the event's activity, or null without one.
     */
    public String getEventDescription() {
        ActivityItem activity = mEvent == null ? null : mEvent.getActivity();
        return activity == null ? null : activity.getDescription();
    }
}
