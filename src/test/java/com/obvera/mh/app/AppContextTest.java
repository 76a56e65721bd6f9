package com.obvera.mh.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void appStartsAndOpensItsDatabase() {
        assertSame(RuntimeEnvironment.getApplication(), AppContext.instance());
        assertTrue(AppContext.instance().getDatabasePath("obvera_database").exists());
    }
}
