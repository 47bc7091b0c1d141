package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.activities.StaffDetailActivity;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.google.gson.JsonObject;

import localbackend.Backend;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaffListFragmentTest extends ContentTestCase {

    @Test
    public void staffSortedByFirstNameOpenTheirDetailScreen() {
        JsonObject aaron = Backend.store().instructors.get(1).deepCopy();
        aaron.addProperty("Id", 7);
        aaron.addProperty("Firstname", "Aaron");
        synchronized (Backend.class) {
            Backend.store().instructors.add(aaron);
        }
        MainActivity main = mainAs("email");
        ListView list = list(main, R.string.menu_employees);
        Map<String, Integer> rows = rows(list, InstructorItem.class, InstructorItem::getFirstname);
        assertEquals(List.of("Aaron", "Anouk", "Bram", "Chantal"), new ArrayList<>(rows.keySet()));

        StaffDetailActivity detail = openItem(main, list, rows.get("Bram"));
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.staffdetail_viewflip);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals("Bram Mulder", text(detail, R.id.staff_name));
        assertEquals("Specialist krachttraining.", text(detail, R.id.staff_description).trim());
        assertEquals("Like Bram Mulder", text(detail, R.id.staff_btn_share));
    }
}
