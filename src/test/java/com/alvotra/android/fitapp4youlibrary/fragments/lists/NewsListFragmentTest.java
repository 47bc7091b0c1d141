package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.activities.NewsDetailActivity;
import com.alvotra.android.fitapp4youlibrary.items.NewsItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewsListFragmentTest extends ContentTestCase {

    /** The news list once loaded. */
    public static ListView newsList(MainActivity main) {
        NewsListFragment fragment = openRow(main, main.getString(R.string.menu_news));
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.viewFlipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.staff_listview)).getRefreshableView();
    }

    /** Taps the row of this news item and opens the detail screen it starts. */
    public static NewsDetailActivity openNews(MainActivity main, ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsItem && title.equals(((NewsItem) item).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return open(nextStarted(main));
            }
        }
        throw new AssertionError("no news " + title);
    }

    public static String page(NewsDetailActivity detail) {
        WebView web = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newsListsNewestFirstAndOpensAnItemWithItsWebsite() {
        MainActivity main = mainAs("email");
        ListView list = newsList(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NewsItem) {
                titles.add(((NewsItem) list.getAdapter().getItem(i)).getTitle());
            }
        }
        assertEquals(List.of("Nieuwe spinningfietsen", "Zomerrooster", "Open dag"), titles);

        NewsDetailActivity detail = openNews(main, list, "Zomerrooster");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -6);
        String html = page(detail);
        assertTrue(html.contains("src=\"http://localhost:8765/images/news_zomer.png\""));
        assertTrue(html.contains(">Zomerrooster<"));
        assertTrue(html.contains(">" + new SimpleDateFormat("dd MMMM yyyy").format(day.getTime()) + "<"));
        assertTrue(html.contains("<p>Vanaf juli geldt het zomerrooster.</p>"));

        MenuItem website = menu(detail).getItem(0).getSubMenu().getItem(0);
        assertEquals("Website", website.getTitle().toString());
        click(website);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.fitcity.example/zomerrooster", browser.getDataString());
    }
}
