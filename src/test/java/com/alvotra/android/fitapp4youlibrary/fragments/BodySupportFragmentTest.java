/*
 * Signs in member 1, opens the body-support row and checks the web view's last loaded URL, built
 * from the backend address, fid=1 and the member's e-mail. It then fetches that URL to confirm the
 * page greets the member.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static com.alvotra.android.fitapp4youlibrary.fragments.KlikschemaActivationFragmentTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class BodySupportFragmentTest extends SignedInTestCase {

    @Test
    public void theBodySupportPageOfTheSignedInMemberIsLoaded() throws IOException {
        signIn(1);
        MainActivity main = openMain();
        BodySupportFragment fragment = openRow(main, main.getString(R.string.fragment_bodysupport_title));
        String url = shadowOf(webView(fragment.getView())).getLastLoadedUrl();
        assertEquals("http://localhost:8765/bodysupport/fid=1_test@example.com__", url);
        // Reading the page over the URL confirms the backend serves it, not only that the address
        // was formed; readAllBytes needs Java 9 or later.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Welkom Sanne de Vries"));
        }
    }
}
