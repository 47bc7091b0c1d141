package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import org.junit.Test;

public class SubscriptionFragmentTest extends SignedInTestCase {

    @Test
    public void aLinkedCoachMemberSeesSubscriptionsAndCredit() {
        signIn(4);
        prefs().edit().putBoolean(Constants.COACH_ACTIVATED, true).commit();
        MainActivity main = openMain();
        SubscriptionFragment subscriptions = openRow(main, main.getString(R.string.menu_subscription));
        ListView list = subscriptions.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("10-rittenkaart bootcamp", text(card, R.id.fragment_subscription_textview_abonnement_value));
        assertEquals("S-1002", text(card, R.id.fragment_subscription_textview_code_value));
        assertEquals(main.getString(R.string.fragment_subscriptions_type_ridescard),
                text(card, R.id.fragment_subscription_textview_type_value));
        assertEquals("7", text(card, R.id.fragment_subscription_textview_credit_value));

        View credit = openRow(main, main.getString(R.string.menu_credit)).getView();
        waitFor(() -> "€ 12,50".equals(text(credit, R.id.fragment_credit_edittext_credit)));
        assertEquals("140", text(credit, R.id.fragment_credit_edittext_points));
    }
}
