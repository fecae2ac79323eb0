package com.selvara.testing;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvara.util.GlobInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import decodeservice.DecodeService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the decode service stand-in: one service on 127.0.0.1 per test class, and the app's
 * own service-URL setting (WEB_URL) pointed at it before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

    protected static DecodeService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = DecodeService.start(0);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    private JsonObject savedData;

    @Before
    public void pointAppAtService() {
        GlobInfo.setConfigValue("WEB_URL", service.getUrl());
        savedData = service.getData().root().deepCopy();
    }

    /** A test may change the service's data; the next test starts from the data as it was. */
    @After
    public void restoreServiceData() {
        for (Map.Entry<String, JsonElement> e : savedData.entrySet()) {
            service.getData().root().add(e.getKey(), e.getValue());
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads and are posted to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
