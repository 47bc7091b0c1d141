/*
 * Adds one news item to the local backend's store, finds it in the news list by its title, and
 * reads the HTML of its detail page. The test checks that every placeholder in that page is
 * filled: the image path is percent-encoded, the title is HTML-escaped and the description is
 * inserted as raw HTML.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fragments.lists.NewsListFragmentTest;
import com.alvotra.android.fitapp4youlibrary.items.NewsItem;
import com.google.gson.JsonObject;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;

import java.time.LocalDate;

public class NewsDetailActivityTest extends ContentTestCase {

    @Test
    public void thePageFillsAllFourPlaceholdersWithTheTitleEncodedAndTheTextAsHtml() {
        JsonObject news = new JsonObject();
        news.addProperty("Id", 9);
        news.addProperty("GymId", 1);
        news.addProperty("Title", "Fit & gezond <2015>");
        news.addProperty("Description", "<p>Nu met <b>sauna</b>.</p>");
        // The date is today's, written with the store's own DATE pattern.
        news.addProperty("Date", LocalDate.now().format(Store.DATE));
        news.addProperty("Image", "images/sauna nieuw.png");
        news.addProperty("Link", "");
        // The store is changed while holding the Backend.class monitor, so the write cannot
        // interleave with other code that locks on it.
        synchronized (Backend.class) {
            Backend.store().news.add(news);
        }
        MainActivity main = mainAs("email");
        ListView list = list(main, R.string.menu_news);
        // rows maps each row's title to its item, so get picks the row by its exact title, which
        // still contains the raw characters & and < >.
        String html = NewsListFragmentTest.page(openItem(main, list, rows(list, NewsItem.class, NewsItem::getTitle).get("Fit & gezond <2015>")));
        // The space in the image path must come out as %20 inside the src attribute.
        assertTrue(html.contains("src=\"http://localhost:8765/images/sauna%20nieuw.png\""));
        // The title's &, < and > become entities, while the description on the next line must stay
        // unescaped markup.
        assertTrue(html.contains(">Fit &amp; gezond &lt;2015&gt;<"));
        assertTrue(html.contains("<p>Nu met <b>sauna</b>.</p>"));
        // No text starting with {NEWS_ may remain, which means no placeholder was left unfilled.
        assertFalse(html.contains("{NEWS_"));
    }
}
