/*
 * Mutable holder of four integer counters for check-ins, sent invitations, accepted invitations,
 * and shares plus likes; it does not implement Serializable.
 */
package com.alvotra.android.fitapp4youlibrary.items;

public class LoyaltyItems {

    /**
     * All counters start at 0, and the setters accept any int, negatives included. Nothing ties
     * accepted invitations to sent ones.
     */
    private int mCheckinsCount;
    private int mSentInvitationsCount;
    private int mAcceptedInvitationsCount;
    private int mShareAndLikesCount;

    public int getmCheckinsCount() {
        return mCheckinsCount;
    }

    public void setmCheckinsCount(int mCheckinsCount) {
        this.mCheckinsCount = mCheckinsCount;
    }

    public int getmSentInvitationsCount() {
        return mSentInvitationsCount;
    }

    public void setmSentInvitationsCount(int mSentInvitationsCount) {
        this.mSentInvitationsCount = mSentInvitationsCount;
    }

    public int getmAcceptedInvitationsCount() {
        return mAcceptedInvitationsCount;
    }

    public void setmAcceptedInvitationsCount(int mAcceptedInvitationsCount) {
        this.mAcceptedInvitationsCount = mAcceptedInvitationsCount;
    }

    public int getmShareAndLikesCount() {
        return mShareAndLikesCount;
    }

    public void setmShareAndLikesCount(int mShareAndLikesCount) {
        this.mShareAndLikesCount = mShareAndLikesCount;
    }
}
