package ru.valrilix;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import gateway.GatewayServer;
import ru.valrilix.service.QiwiService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the tests what Android does on a phone and Robolectric leaves out: creates QiwiService
 * and lets bindService connect to it; stops its loop after the test. Also waits, bounded, for work
 * on the io threads to come back to the main looper. With the gateway, the app talks to the local
 * gateway stand-in.
 */
public class AppHost extends ExternalResource {
    private ServiceController<QiwiService> mService;
    private final boolean mWithGateway;
    private GatewayServer mGateway;

    public AppHost() {
        this(false);
    }

    public AppHost(boolean withGateway) {
        mWithGateway = withGateway;
    }

    @Override
    protected void before() {
        if (mWithGateway) {
            mGateway = GatewayServer.start();
            System.setProperty("gateway.url", mGateway.url());
        }
        Application app = RuntimeEnvironment.getApplication();
        // The app keeps its data in statics, which outlive a test's application: start from a
        // first launch.
        ((App) app).clearAllData();
        mService = Robolectric.buildService(QiwiService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QiwiService.class),
                mService.get().onBind(new Intent(app, QiwiService.class)));
    }

    @Override
    protected void after() {
        mService.destroy();
        // The loop ticks once more when woken, then stops the service itself.
        waitUntil(() -> shadowOf(mService.get()).isStoppedBySelf());
        if (mGateway != null) {
            mGateway.stop();
            System.clearProperty("gateway.url");
        }
    }

    public QiwiService service() {
        return mService.get();
    }

    public GatewayServer gateway() {
        return mGateway;
    }

    /** Creates and shows the activity that was started last, as Android would. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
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
