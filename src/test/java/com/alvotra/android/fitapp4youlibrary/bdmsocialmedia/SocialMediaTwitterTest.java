/*
 * Checks that removing an observer from a new SocialMediaTwitter, with none registered, completes
 * without throwing.
 */
package com.alvotra.android.fitapp4youlibrary.bdmsocialmedia;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;

import org.junit.Test;

public class SocialMediaTwitterTest extends AppTestCase {

    @Test
    public void removingAnObserverBeforeAnyWasRegisteredChangesNothing() {
        new SocialMediaTwitter().removeObserver(ref -> { });
    }
}
