package com.wh.us.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.awi.cbscore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WHApplicationTest {
    @Test
    public void startsAppsFlyerWithTheKeyAndDebugModeFromTheResources() {
        Application application = RuntimeEnvironment.getApplication();
        assertSame(WHApplication.class, application.getClass());
        assertEquals(application.getString(R.string.AF_DEV_KEY), AppsFlyerLib.getInstance().getDevKey());
        assertTrue(application.getString(R.string.developer_mode).equals("true"));
        assertTrue(AppsFlyerLib.getInstance().isDebugLog());
    }
}
