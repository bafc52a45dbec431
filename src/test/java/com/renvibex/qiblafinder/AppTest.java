package com.renvibex.qiblafinder;

import com.renvibex.qiblafinder.ads.GoogleAds;
import com.renvibex.qiblafinder.database.DatabaseAccess;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests while each test gets a new Application: the
 * app's singletons are cleared after each test, so the next one starts as a fresh process does.
 */
public abstract class AppTest {

    @After
    public void clearSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{DatabaseAccess.class, GoogleAds.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
