/*
 * Tests the subscription and credit screens for signed-in member 4 with the COACH_ACTIVATED
 * preference set. It checks the values shown on a subscription card and on the credit screen. It
 * checks the error text that takes the list's place when the subscriptions reply has an empty
 * Users array or no body. It also checks the colour used when the stored gym colour is empty, and
 * that the profile screen's coach edit button opens ChangeProfileFragment.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;
import localbackend.Reply;
import localbackend.Store;

import org.junit.Test;

public class SubscriptionFragmentTest extends SignedInTestCase {

    @Test
    public void aLinkedCoachMemberSeesSubscriptionsAndCredit() {
        signIn(4);
        // commit() writes the preference synchronously, so the flag is in place before the main
        // screen opens.
        prefs().edit().putBoolean(Constants.COACH_ACTIVATED, true).commit();
        MainActivity main = openMain();
        SubscriptionFragment subscriptions = openRow(main, main.getString(R.string.menu_subscription));
        ListView list = subscriptions.getListView();
        // The adapter exists only once data has arrived; the wait needs all three rows, and row 1
        // is the card checked below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // getView with a null convertView builds a fresh card for position 1, whether or not it is
        // on screen.
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("10-rittenkaart bootcamp", text(card, R.id.fragment_subscription_textview_abonnement_value));
        assertEquals("S-1002", text(card, R.id.fragment_subscription_textview_code_value));
        assertEquals(main.getString(R.string.fragment_subscriptions_type_ridescard),
                text(card, R.id.fragment_subscription_textview_type_value));
        assertEquals("7", text(card, R.id.fragment_subscription_textview_credit_value));

        View credit = openRow(main, main.getString(R.string.menu_credit)).getView();
        // The credit is formatted with a euro sign and a decimal comma; the wait is needed because
        // the screen fills in after it opens.
        waitFor(() -> "€ 12,50".equals(text(credit, R.id.fragment_credit_edittext_credit)));
        assertEquals("140", text(credit, R.id.fragment_credit_edittext_points));
    }

    /** A linked coach member on the main screen. */
    private static MainActivity linkedMain() {
        signIn(4);
        prefs().edit().putBoolean(Constants.COACH_ACTIVATED, true).commit();
        return openMain();
    }

    /** Opens the subscriptions and returns the text shown in place of the list. */
    private static String shownError(MainActivity main) {
        ListView list = ((SubscriptionFragment) openRow(main, main.getString(R.string.menu_subscription))).getListView();
        // The wait requires the empty view to be set and also visible, since the spinner shows
        // until loading ends.
        waitFor(() -> list.getEmptyView() != null && list.getEmptyView().isShown());
        return ((TextView) list.getEmptyView()).getText().toString();
    }

    @Test
    public void anAnswerWithoutSubscriptionsOrNoAnswerShowsAnErrorInsteadOfTheSpinner() {
        MainActivity main = linkedMain();
        // Only requests whose third path segment is "subscriptions" get this 200 reply with an
        // empty Users array, which the screen must report as a data error.
        Backend.answer = r -> "subscriptions".equals(r.segment(2))
                ? Reply.text(200, "application/json", "{\"Users\":[]}") : null;
        assertEquals(main.getString(R.string.error_data), shownError(main));
        // A status of 0 with no body must instead give the network error text.
        Backend.answer = r -> "subscriptions".equals(r.segment(2)) ? Reply.empty(0) : null;
        assertEquals(main.getString(R.string.error_network), shownError(main));
    }

    @Test
    public void anEmptyStoredGymColourGivesSubscriptionsCreditAndTheProfileScreensTheDefault() {
        MainActivity main = linkedMain();
        // An empty string is stored, not a missing key, so the screens must fall back on a default
        // colour instead of using the empty value.
        prefs().edit().putString(Constants.GYM_COLOR_1, "").commit();
        ListView list = ((SubscriptionFragment) openRow(main, main.getString(R.string.menu_subscription))).getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View credit = openRow(main, main.getString(R.string.menu_credit)).getView();
        // The credit label's text colour must be the default, opaque colour.
        assertEquals(0xFF0082C7, ((TextView) credit.findViewById(R.id.fragment_credit_textview_credit)).getCurrentTextColor());

        Store.User u = Backend.store().user(4);
        // The profile row is labelled with the member's first and last name, read from user 4 in
        // the store.
        View profile = openRow(main, u.firstname + " " + u.lastname).getView();
        // The register button becoming visible marks the profile as loaded; only then is the coach
        // edit button clicked.
        waitFor(() -> profile.findViewById(R.id.createprofile_registerbtn).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.createprofile_coachedit).performClick();
        assertTrue(shown(main) instanceof ChangeProfileFragment);
    }
}
