/*
 * Robolectric tests of the main screen's navigation drawer and the actions reached from it, each
 * starting from a signed-in member and stored preferences. The helpers read the drawer's adapter
 * directly, either as a list of labels or as single row views, so assertions check what the
 * adapter builds rather than anything drawn. Each row view carries its target fragment class and
 * argument Bundle as tags, which lets a test check where a row leads without opening it. Dialog
 * buttons are pressed on the latest alert dialog, and effects on the server side are checked in
 * the local backend store.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.fragments.CreditFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.EditProfileFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.KlikschemaActivationFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.KlikschemaCodeFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.LoyaltyFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.MessagesFragmentTest;
import com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragmentTest;
import com.alvotra.android.fitapp4youlibrary.fragments.SubscriptionFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.lists.NewsListFragment;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.Menu.BDMMenu;

import localbackend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class MainActivityTest extends SignedInTestCase {

    /**
     * Format of the "date" argument that schedule rows carry: day 5 of month 3 becomes "05-03-"
     * followed by the four-digit year.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** A returning member: the splash screen counts the unread messages and opens the main screen. */
    private static MainActivity fromSplash() {
        // Committed before the splash activity is built, so the splash sees a returning member
        // from its first lifecycle step.
        prefs().edit().putBoolean(Constants.FIRST_START, false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the looper clock so the splash's delayed work, including starting the next
        // screen, has run before its started intent is read.
        idle(3000);
        return open(nextStarted(splash));
    }

    private static String s(int id) {
        return context().getString(id);
    }

    /** The drawer's rows as shown, section headers in brackets. */
    private static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Each row gets a fresh view (null convertView), so no state carries over from another
        // row's view.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            // Enabled rows are items whose label sits in a child text view. Disabled rows are
            // section headers that are themselves a TextView, and brackets keep the two kinds
            // apart in the expected list.
            rows.add(adapter.isEnabled(i) ? text(v, R.id.drawer_list_item_textview)
                    : "[" + ((TextView) v).getText() + "]");
        }
        return rows;
    }

    private static View rowView(MainActivity main, String label) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        // Builds a fresh view for the row with this label, so its tags and badges can be read
        // without the list being scrolled or laid out.
        return list.getAdapter().getView(row(main, label), null, list);
    }

    /** Lets the drawer's slide run its frames (nothing draws here, so the frames are stepped). */
    private static void slide(DrawerLayout drawer) {
        // 50 steps of 20 ms give one second of simulated time. Each computeScroll advances the
        // drawer's scroller, which would otherwise stay at its start position.
        for (int i = 0; i < 50; i++) {
            idle(20);
            drawer.computeScroll();
        }
    }

    private static void click(int button) {
        // Acts on whichever dialog was shown last. The 100 ms idle lets work posted by the click
        // handler run before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(100);
    }

    /** Member 2, signed in with Facebook with this permission, checks in and confirms. */
    private static MainActivity facebookCheckIn(String permission) {
        signIn(2);
        // Set before the main screen opens, so the drawer built at open has a check-in row for
        // openRow to tap.
        prefs().edit().putString(Constants.LOGIN_TYPE, "facebook").commit();
        MainActivity main = openMain();
        // The session is replaced after the screen opens, so the check-in reads the permission
        // given here.
        facebookSession(permission);
        openRow(main, s(R.string.menu_checkin));
        click(DialogInterface.BUTTON_POSITIVE);
        return main;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void drawerShowsTheMembersRowsAndOpensTheirScreens() {
        signIn(1);
        MainActivity main = fromSplash();
        // The schedule is the screen shown first after the splash.
        assertTrue(shown(main) instanceof ScheduleFragment);
        // Full drawer order: the gym's name comes first, then each section's bracketed header
        // followed by its rows.
        assertEquals(Arrays.asList("FitCity Amsterdam",
                "[" + s(R.string.section_gym) + "]", s(R.string.menu_news), s(R.string.menu_gallery),
                s(R.string.menu_facilities), s(R.string.menu_activities), s(R.string.menu_employees),
                "[" + s(R.string.section_schedule) + "]", s(R.string.menu_schedule_today),
                s(R.string.menu_schedule_tomorrow), s(R.string.menu_schedule_day_after_tomorrow),
                "[" + s(R.string.section_messages) + "]", s(R.string.menu_messages),
                "[" + s(R.string.section_profile) + "]", "Sanne de Vries", s(R.string.fragment_klikschema_title),
                s(R.string.fragment_bodysupport_title), s(R.string.menu_favorites), s(R.string.menu_usage),
                s(R.string.menu_settings), s(R.string.menu_logout)), rows(main));

        // Headers in the gym's colours, the unread count on the messages row, the day on the schedule rows.
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        // Index 1 is the first section header, because index 0 is the gym-name row. The same
        // colour value is expected in the empty-colour test below.
        TextView header = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals(0xFF0082C7, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, header.getCurrentTextColor());
        TextView count = (TextView) rowView(main, s(R.string.menu_messages)).findViewById(R.id.drawer_list_item_count_textview);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The badge shows the unread count the splash obtained for this member.
        assertEquals("3", count.getText().toString());
        // The agenda icon shows only the day of the month, so on the last day of a month
        // tomorrow's row shows "1".
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        View tomorrowRow = rowView(main, s(R.string.menu_schedule_tomorrow));
        assertEquals(View.VISIBLE, tomorrowRow.findViewById(R.id.drawer_list_item_agenda).getVisibility());
        assertEquals(String.valueOf(tomorrow.getDayOfMonth()),
                text(tomorrowRow, R.id.agenda_icon_number_textview));

        // The home button opens the drawer and closes it again.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The home item toggles the drawer. slide is needed after each click because the open and
        // close animations do not advance by themselves here.
        shadowOf(main).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(list));
        shadowOf(main).clickMenuItem(android.R.id.home);
        slide(drawer);
        // isDrawerVisible is false only once the drawer has fully slid away, which is stricter
        // than isDrawerOpen being false.
        assertFalse(drawer.isDrawerVisible(list));

        // A row opens its screen with the row's Bundle: tomorrow's schedule shows tomorrow.
        ScheduleFragment schedule = openRow(main, s(R.string.menu_schedule_tomorrow));
        // The Bundle the row carries reaches the opened fragment as its arguments.
        assertEquals(tomorrow.format(DMY), schedule.getArguments().getString("date"));
        assertTrue(openRow(main, s(R.string.menu_news)) instanceof NewsListFragment);
    }

    @Test
    public void rowsFollowTheLoginTypeAndTheGymsSettings() {
        signIn(1);
        MainActivity main = openMain();
        // Under the default login type there is no check-in row; the Twitter case below adds it.
        assertFalse(rows(main).contains(s(R.string.menu_checkin)));
        // The row's tag under the fragment_class key holds the class the row opens. The activation
        // screen is used while no code has been sent.
        assertEquals(KlikschemaActivationFragment.class,
                rowView(main, s(R.string.fragment_klikschema_title)).getTag(R.fraction.fragment_class));

        // Each change of the preferences rebuilds the drawer.
        prefs().edit().putString(Constants.LOGIN_TYPE, "twitter").putBoolean(Constants.GYM_SHOW_INSTRUCTORS, false)
                .putBoolean(Constants.KLIKSCHEMA_CODE_SENDED, true).putBoolean(Constants.BODYSUPPORT_AVAILABLE, false)
                .putBoolean(Constants.COACH_CLUB, true).putBoolean(Constants.COACH_ACTIVATED, true).commit();
        List<String> rows = rows(main);
        // The Twitter login type adds the check-in row, and the instructor and body-support flags
        // set to false remove their rows.
        assertTrue(rows.contains(s(R.string.menu_checkin)));
        assertFalse(rows.contains(s(R.string.menu_employees)));
        assertFalse(rows.contains(s(R.string.fragment_bodysupport_title)));
        // Once a code has been sent, the same row leads to the code screen instead.
        assertEquals(KlikschemaCodeFragment.class,
                rowView(main, s(R.string.fragment_klikschema_title)).getTag(R.fraction.fragment_class));
        // With both coach flags set, subscription and credit rows appear.
        assertEquals(SubscriptionFragment.class, rowView(main, s(R.string.menu_subscription)).getTag(R.fraction.fragment_class));
        assertEquals(CreditFragment.class, rowView(main, s(R.string.menu_credit)).getTag(R.fraction.fragment_class));

        // With an empty login type and the klikschema not activated, all five rows checked below
        // disappear.
        prefs().edit().putBoolean(Constants.KLIKSCHEMA_ACTIVATED, false).putString(Constants.LOGIN_TYPE, "").commit();
        rows = rows(main);
        for (int label : new int[]{R.string.fragment_klikschema_title, R.string.menu_messages, R.string.menu_checkin,
                R.string.menu_subscription, R.string.menu_settings}) {
            // The label is used as the assertion message, so a failure names the row that stayed.
            assertFalse(s(label), rows.contains(s(label)));
        }
        // Sign-off stays the last row whichever rows drop out.
        assertEquals(s(R.string.menu_logout), rows.get(rows.size() - 1));
    }

    @Test
    public void scheduleRowsCarryTheirDatesOverAMonthsEnd() {
        signIn(1);
        MainActivity main = openMain();
        // Restored in finally, so later tests never run in the shifted zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // The device clock is moved through the time zone, which reaches less than 25 days either
            // way: to the nearest end of a month (the year's end from mid December to mid January).
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            LocalDate end = today.withDayOfMonth(today.lengthOfMonth());
            LocalDate previousEnd = today.withDayOfMonth(1).minusDays(1);
            // Chooses the nearer month end. On day 10 of a month, the previous end is 10 days back
            // and the current end 20 days ahead, so the previous end wins.
            if (today.toEpochDay() - previousEnd.toEpochDay() < end.toEpochDay() - today.toEpochDay()) {
                end = previousEnd;
            }
            // On the second-to-last day the day-after-tomorrow row falls in the next month; on the
            // last day tomorrow's row does too.
            for (LocalDate day : new LocalDate[]{end.minusDays(1), end}) {
                // Milliseconds from now until noon UTC on the target day. A zone with that raw
                // offset makes the local clock read about noon on that day, well away from
                // midnight. The int cast holds because int milliseconds reach about 24.8 days,
                // farther than the chosen day can be.
                long shift = LocalDateTime.of(day, LocalTime.NOON).toInstant(ZoneOffset.UTC).toEpochMilli()
                        - Instant.now().toEpochMilli();
                TimeZone.setDefault(new SimpleTimeZone((int) shift, "shifted"));
                // The menu is rebuilt by hand so the rows read the shifted clock.
                main.initMenu();
                int[] labels = {R.string.menu_schedule_today, R.string.menu_schedule_tomorrow,
                        R.string.menu_schedule_day_after_tomorrow};
                for (int i = 0; i < 3; i++) {
                    // The row's Bundle is stored as a view tag under the fragment_args key.
                    Bundle args = (Bundle) rowView(main, s(labels[i])).getTag(R.integer.fragment_args);
                    assertEquals(day.plusDays(i).format(DMY), args.getString("date"));
                    // Across a month end the day number wraps: for a 31-day month, the last day's
                    // rows carry 31, 1 and 2.
                    assertEquals(day.plusDays(i).getDayOfMonth(), args.getInt(BDMMenu.MENU_DATE_DAY));
                }
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aClearedMenuIsBuiltAnewAndRecycledRowsShowOnlyTheirOwnBadges() {
        // A standalone menu that needs only a context, with no activity.
        BDMMenu menu = new BDMMenu(context());
        menu.createMenuItem("Oud", R.drawable.news, "Sectie", null, null);
        menu.build();
        // clear must drop the first build's items; the count of 4 below shows "Oud" is gone.
        menu.clear();
        Bundle day = new Bundle();
        day.putInt(BDMMenu.MENU_DATE_DAY, 7);
        Bundle count = new Bundle();
        count.putInt(BDMMenu.MENU_COUNT, 0);
        menu.createMenuItem("Dag", R.drawable.news, "Sectie", null, day);
        menu.createMenuItem("Teller", R.drawable.news, "Sectie", null, count);
        menu.createMenuItem("Gewoon", R.drawable.news, "Sectie", null, null);
        menu.build();
        // The count is changed after build and must show in the row views built afterwards.
        menu.updateCount("Teller", 4);
        ListAdapter adapter = (ListAdapter) menu.getAdapter();
        // Three items plus one "Sectie" header, since all three share that section.
        assertEquals(4, adapter.getCount());

        // One row view passed on from the day's row to the count's row and then to a plain row.
        View row = adapter.getView(1, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.drawer_list_item_agenda).getVisibility());
        row = adapter.getView(2, row, null);
        assertEquals(View.GONE, row.findViewById(R.id.drawer_list_item_agenda).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.drawer_list_item_imageview).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.drawer_list_item_count_textview).getVisibility());
        assertEquals("4", text(row, R.id.drawer_list_item_count_textview));
        row = adapter.getView(3, row, null);
        assertEquals(View.GONE, row.findViewById(R.id.drawer_list_item_count_textview).getVisibility());
    }

    @Test
    public void anEmptyGymColourShowsTheDefaultColour() {
        signIn(1);
        // An empty stored colour must fall back to the same value the first test expects.
        prefs().edit().putString(Constants.GYM_COLOR_1, "").commit();
        MainActivity main = openMain();
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        assertEquals(0xFF0082C7, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
        // The schedule still loads its six rows with the empty colour.
        assertEquals(6, ScheduleFragmentTest.rows(ScheduleFragmentTest.loaded(main)).size());

        // The lists' rows, a staff member's page, the messages and the loyalty counters show it too.
        ContentTestCase.list(main, R.string.menu_news);
        ContentTestCase.list(main, R.string.menu_facilities);
        ContentTestCase.list(main, R.string.menu_activities);
        ListView staff = ContentTestCase.list(main, R.string.menu_employees);
        ContentTestCase.openItem(main, staff, ContentTestCase.rows(staff, InstructorItem.class, InstructorItem::getFirstname).get("Anouk"));
        MessagesFragmentTest.loadedList(openRow(main, main.getString(R.string.menu_messages)));
        assertTrue(openRow(main, main.getString(R.string.menu_usage)) instanceof LoyaltyFragment);
    }

    @Test
    public void aFacebookSignInMadeOnAnotherScreenLetsTheOldMainScreenClose() {
        signIn(1);
        // Built and then left paused and stopped, like a main screen hidden behind another one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        // The login type changes while the screen is stopped, as a sign-in made on another screen
        // would change it.
        prefs().edit().putString(Constants.LOGIN_TYPE, "facebook").commit();
        controller.destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void signOffClearsTheMemberUnsubscribesAndOpensLogin() {
        signIn(1);
        MainActivity main = openMain();
        // Opening the main screen registered a device for member 1 in the backend.
        assertTrue(Backend.store().devices.stream().anyMatch(d -> d.userId == 1));
        openRow(main, s(R.string.menu_logout));
        // In this dialog the positive button keeps the member signed in; the negative button,
        // pressed next, signs off.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.isFinishing());
        openRow(main, s(R.string.menu_logout));
        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Sign-off removes the token and login type but keeps the gym's id and name, and sets the
        // first-start flag again.
        assertFalse(prefs().contains(Constants.SECURE_TOKEN));
        assertFalse(prefs().contains(Constants.LOGIN_TYPE));
        assertEquals("1", prefs().getString(Constants.GYM_ID, ""));
        assertEquals("FitCity Amsterdam", prefs().getString(Constants.GYM_NAME, ""));
        assertTrue(prefs().getBoolean(Constants.FIRST_START, false));
        // The device is unregistered in the background, so the test waits for the store to change.
        waitForBackend(() -> Backend.store().devices.stream().noneMatch(d -> d.userId == 1));
        // The gym's colour is stored again after sign-off. It matches the header colour the first
        // test expects.
        waitFor(() -> "0082c7".equals(prefs().getString(Constants.GYM_COLOR_1, "")));
    }

    @Test
    public void anInactiveGymSignsTheMemberOutToTheIntroduction() {
        signIn(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives any activity check time to run: no dialog appears while the gym is active.
        idle(1000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        // Changes the fixture gym in the backend store. The pause and resume that follow make the
        // screen check again.
        Backend.store().gyms.get(0).getAsJsonObject("GymSettings").addProperty("Active", false);
        controller.pause().resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(s(R.string.dialog_active_title_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(DialogInterface.BUTTON_NEGATIVE);

        Intent intro = nextStarted(controller.get());
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        // CLEAR_TOP, so the introduction does not open above screens still on the stack.
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(controller.get().isFinishing());
        // Unlike sign-off, which keeps the gym, this path empties every preference.
        assertEquals(Collections.emptyMap(), prefs().getAll());
    }

    @Test
    public void backAsksWhetherToCloseTheApp() {
        signIn(1);
        MainActivity main = openMain();
        main.onBackPressed();
        assertEquals(String.format(s(R.string.dialog_logout_message), s(R.string.app_name)), dialogMessage());
        // Here the positive button confirms and closes the screen.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void coachRowsOfAnUnlinkedMemberLeadToTheProfile() {
        signIn(4);
        MainActivity main = openMain();
        // Member 4 is not linked to a coach: the subscription row leaves the schedule shown and
        // asks instead.
        assertTrue(openRow(main, s(R.string.menu_subscription)) instanceof ScheduleFragment);
        assertEquals(s(R.string.coach_dialog_message), dialogMessage());
        // The negative button leads to the profile editor.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown(main) instanceof EditProfileFragment);
    }

    @Test
    public void twitterCheckInRecordsTheCheckInAndTweets() throws Exception {
        // try-with-resources closes the local Twitter endpoint after the test.
        try (LocalTwitter twitter = new LocalTwitter(Collections.emptyMap())) {
            signIn(3);
            prefs().edit().putString(Constants.LOGIN_TYPE, "twitter").putString(Constants.TOKEN, "12-abc")
                    .putString(Constants.TOKEN_SECRET, "xyz").commit();
            MainActivity main = openMain();
            openRow(main, s(R.string.menu_checkin));
            assertEquals("Wil je inchecken bij FitCity Amsterdam?", dialogMessage());
            click(DialogInterface.BUTTON_POSITIVE);

            waitFor(() -> ShadowToast.showedToast(s(R.string.checked_in_toast)));
            // Exactly one request reached Twitter. Only its start is fixed, because text after the
            // hashtag is not checked.
            assertEquals(1, twitter.requests.size());
            assertTrue(twitter.requests.get(0), twitter.requests.get(0).startsWith("/statuses/update.json status=Aan het sporten bij "
                    + prefs().getString(Constants.GYM_TWITTER, "") + "! #connecttobefit "));
            // The check-in is recorded as a loyalty entry of type checkin_to_gym with subject "1"
            // for member 3.
            waitForBackend(() -> Backend.store().loyalty.stream()
                    .anyMatch(l -> l.userId == 3 && "checkin_to_gym".equals(l.type) && "1".equals(l.subjectId)));
        }
    }

    @Test
    public void facebookCheckInAsksForPublishPermissionFirst() {
        MainActivity main = facebookCheckIn("public_profile");
        // The post text is prepared before any permission request, and it names the gym's Facebook
        // page.
        assertEquals("Aan het sporten bij FitCity Amsterdam (http://facebook.com/fitcityamsterdam) - Connect to be fit!",
                main.messageBundle.getString("message"));
        // Without publish_actions, the check-in starts Facebook's login to ask for it.
        assertEquals(com.facebook.LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void facebookCheckInWithoutAFoundPlaceStillPostsAndTellsWhenFacebookFails() {
        // Here the session already has publish permission, so no login screen is started.
        MainActivity main = facebookCheckIn("publish_actions");
        // Facebook is out of reach: the place search finds nothing and the post fails.
        waitFor(() -> s(R.string.cancelled).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }
}
