package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void firstStartShowsIntroductionWhoseContinueOpensGymSelection() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        Intent intro = nextStarted(splash);
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        IntroductionActivity introduction = open(intro);
        introduction.findViewById(R.id.introduction_continuebtn).performClick();
        Intent gymSelect = nextStarted(introduction);
        assertEquals(GymSelectActivity.class.getName(), gymSelect.getComponent().getClassName());
        assertTrue(prefs().getBoolean(Constants.FIRST_START, false));
    }
}
