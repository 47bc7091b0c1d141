/*
 * Tests the news list order and the detail screen, and that a failed pull-to-refresh stops the
 * spinner. page reads the detail's HTML from the WebView's last loadDataWithBaseURL call and is
 * public so that other tests can reuse it. The item's website menu entry, after its confirm
 * dialog, must start a view intent for the item's link.
 */
package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.activities.NewsDetailActivity;
import com.alvotra.android.fitapp4youlibrary.items.NewsItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import localbackend.Backend;
import localbackend.Reply;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class NewsListFragmentTest extends ContentTestCase {

    /** The HTML page the news detail screen shows. */
    public static String page(NewsDetailActivity detail) {
        // The WebView is taken to be the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newsListsNewestFirstAndOpensAnItemWithItsWebsite() {
        MainActivity main = mainAs("email");
        ListView list = list(main, R.string.menu_news);
        Map<String, Integer> rows = rows(list, NewsItem.class, NewsItem::getTitle);
        assertEquals(List.of("Nieuwe spinningfietsen", "Zomerrooster", "Open dag"), new ArrayList<>(rows.keySet()));

        NewsDetailActivity detail = openItem(main, list, rows.get("Zomerrooster"));
        // The item must show the date six days before today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -6);
        String html = page(detail);
        assertTrue(html.contains("src=\"http://localhost:8765/images/news_zomer.png\""));
        assertTrue(html.contains(">Zomerrooster<"));
        // SimpleDateFormat without a locale uses the JVM's default locale, so the full month name
        // here is in that locale.
        assertTrue(html.contains(">" + new SimpleDateFormat("dd MMMM yyyy").format(day.getTime()) + "<"));
        assertTrue(html.contains("<p>Vanaf juli geldt het zomerrooster.</p>"));

        // The website entry is the first item of the submenu under the detail screen's first menu
        // item.
        MenuItem website = menu(detail).getItem(0).getSubMenu().getItem(0);
        assertEquals("Website", website.getTitle().toString());
        click(website);
        // The menu click only shows a confirm dialog; the browser intent is started from its
        // positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.fitcity.example/zomerrooster", browser.getDataString());
    }

    @Test
    public void aFailedRefreshEndsTheSpinner() {
        MainActivity main = mainAs("email");
        list(main, R.string.menu_news);
        // From here on every request gets status 0 with no body, so the refresh started below
        // fails.
        Backend.answer = r -> Reply.empty(0);
        // pull comes from StaffListFragmentTest and looks the list up by R.id.staff_listview, so
        // the news fragment's list must have that id too.
        PullToRefreshListView refresh = StaffListFragmentTest.pull(shown(main));
        // Here the failure is reported by this toast, whereas the staff list test waits for an
        // error dialog.
        waitFor(() -> "Geen items gevonden.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());
    }
}
