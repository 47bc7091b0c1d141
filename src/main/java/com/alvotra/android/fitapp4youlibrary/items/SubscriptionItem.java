/*
 * Plain holder of a subscription's abonnement and code strings, its Integer type, credit and
 * lesson values, and four boolean ticket flags; unlike ChangeItem it does not implement
 * Serializable.
 */
package com.alvotra.android.fitapp4youlibrary.items;

public class SubscriptionItem {

    private String abonnement;
    private String code;
    /**
     * These three fields are Integer, not int, so they start null and can be set to null. Unboxing
     * a null getter result into an int throws NullPointerException.
     */
    private Integer type;
    private Integer credit;
    private Integer lessons;

    /**
     * The flags default to false and are set independently: nothing here makes unlimitedTickets
     * imply ticketsApplicable, or unlimitedCatchUpTickets imply catchUpTicketsApplicable.
     */
    private boolean ticketsApplicable;
    private boolean unlimitedTickets;
    private boolean catchUpTicketsApplicable;
    private boolean unlimitedCatchUpTickets;

    public String getAbonnement() {
        return abonnement;
    }

    public void setAbonnement(String abonnement) {
        this.abonnement = abonnement;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCredit() {
        return credit;
    }

    public void setCredit(Integer credit) {
        this.credit = credit;
    }

    public Integer getLessons() {
        return lessons;
    }

    public void setLessons(Integer lessons) {
        this.lessons = lessons;
    }

    public boolean isTicketsApplicable() {
        return ticketsApplicable;
    }

    public void setTicketsApplicable(boolean ticketsApplicable) {
        this.ticketsApplicable = ticketsApplicable;
    }

    public boolean isUnlimitedTickets() {
        return unlimitedTickets;
    }

    public void setUnlimitedTickets(boolean unlimitedTickets) {
        this.unlimitedTickets = unlimitedTickets;
    }

    public boolean isCatchUpTicketsApplicable() {
        return catchUpTicketsApplicable;
    }

    public void setCatchUpTicketsApplicable(boolean catchUpTicketsApplicable) {
        this.catchUpTicketsApplicable = catchUpTicketsApplicable;
    }

    public boolean isUnlimitedCatchUpTickets() {
        return unlimitedCatchUpTickets;
    }

    public void setUnlimitedCatchUpTickets(boolean unlimitedCatchUpTickets) {
        this.unlimitedCatchUpTickets = unlimitedCatchUpTickets;
    }
}
