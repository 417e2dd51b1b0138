package com.zenlanor.sdk.resource;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLookupTest {

    @Test
    public void resolvesAppResourceByName() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceLookup.setContext(app);
        assertEquals("网络不可用，请检查您的网络", app.getString(ResourceLookup.Str.cyCheckYourNetwork));
    }
}
