package com.obvera.mh.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void appStartsAndOpensItsDatabase() {
        assertSame(RuntimeEnvironment.getApplication(), AppContext.instance());
        // xUtils keeps one DbManager per DaoConfig for the whole JVM, so after an earlier Robolectric
        // test the open database may sit in that test's data folder: check it is open, not where.
        android.database.sqlite.SQLiteDatabase db = x.getDb(AppContext.sDaoConfig).getDatabase();
        assertTrue(db.isOpen() && db.getPath().endsWith("obvera_database"));
    }
}
