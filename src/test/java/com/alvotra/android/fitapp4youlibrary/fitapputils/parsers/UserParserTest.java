/*
 * Parses a user JSON object holding only an id and a first name, and expects the first name kept
 * and the absent e-mail and city returned as empty strings rather than null.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import static org.junit.Assert.assertEquals;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.items.UserItem;

import org.json.JSONObject;
import org.junit.Test;

public class UserParserTest extends AppTestCase {

    @Test
    public void aUserWithoutDetailHasEmptyContactFields() throws Exception {
        UserItem user = new UserParser().getItem(new JSONObject("{\"Id\":7,\"Firstname\":\"An\"}"), "http://localhost:8765/");
        assertEquals("An", user.getFirstName());
        assertEquals("", user.getEmail());
        assertEquals("", user.getCity());
    }
}
