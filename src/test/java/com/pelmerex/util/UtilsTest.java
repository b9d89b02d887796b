package com.pelmerex.util;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void locationTitleFormatsTheDateThroughTheAppString() {
        Context context = RuntimeEnvironment.getApplication();
        String today = DateFormat.getDateInstance().format(new Date());

        String title = Utils.getLocationTitle(context);

        assertTrue(title, title.startsWith("Location updated: "));
        assertTrue(title, title.contains(today));
    }
}
