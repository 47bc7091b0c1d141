/*
 * Tests the facilities list: titles must come sorted, and Groepszaal's detail screen must show its
 * name, description, like-button text and action-bar title. openGroepszaal does the shared steps
 * and also asserts the list order. The second test runs those steps after the store's facility
 * with Id 1 has lost its Medias property, to check that listing and opening still work without it.
 */
package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.FacilityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacilityListFragmentTest extends ContentTestCase {

    /** Opens the facilities, sorted by title, and Groepszaal's detail screen once it has loaded. */
    private static FacilityDetailActivity openGroepszaal() {
        MainActivity main = mainAs("email");
        ListView list = list(main, R.string.menu_facilities);
        Map<String, Integer> rows = rows(list, FacilityItem.class, FacilityItem::getTitle);
        assertEquals(List.of("Fitnessvloer", "Groepszaal", "Spinningzaal"), new ArrayList<>(rows.keySet()));

        // The detail activity is the one started by clicking Groepszaal's row.
        FacilityDetailActivity detail = openItem(main, list, rows.get("Groepszaal"));
        // The facility detail screen uses the same view ids as the staff detail screen in
        // StaffListFragmentTest.
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.staffdetail_viewflip);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return detail;
    }

    @Test
    public void facilitiesSortedByTitleOpenTheirDetailScreen() {
        FacilityDetailActivity detail = openGroepszaal();
        assertEquals("Groepszaal", text(detail, R.id.staff_name));
        assertEquals("Ruime zaal met verende vloer.", text(detail, R.id.staff_description).trim());
        // The like button reads "Like " followed by the facility's name.
        assertEquals("Like Groepszaal", text(detail, R.id.staff_btn_share));
        assertEquals("Groepszaal", detail.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aFacilityWithoutMediaIsListedAndOpens() {
        synchronized (Backend.class) {
            // The whole Medias key is removed, not just emptied, so the screens must handle the
            // property being absent. This is done under the Backend class monitor.
            Store.byId(Backend.store().facilities, 1).remove("Medias");
        }
        FacilityDetailActivity detail = openGroepszaal();
        assertEquals("Groepszaal", text(detail, R.id.staff_name));
    }
}
