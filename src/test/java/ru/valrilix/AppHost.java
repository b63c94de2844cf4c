package ru.valrilix;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import ru.valrilix.service.QiwiService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the tests what Android does on a phone and Robolectric leaves out: creates QiwiService
 * and lets bindService connect to it; stops its loop after the test. Also waits, bounded, for work
 * on the io threads to come back to the main looper.
 */
public class AppHost extends ExternalResource {
    private ServiceController<QiwiService> mService;

    @Override
    protected void before() {
        Application app = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(QiwiService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QiwiService.class),
                mService.get().onBind(new Intent(app, QiwiService.class)));
    }

    @Override
    protected void after() {
        mService.destroy();
    }

    public QiwiService service() {
        return mService.get();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
