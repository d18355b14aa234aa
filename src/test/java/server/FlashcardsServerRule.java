package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server of stubs/server (https://flashcards.example, through the proxy and trust
 * store that surefire's argLine names) around each test, with fresh data.
 */
public final class FlashcardsServerRule extends ExternalResource {
    public FlashcardsServer server;

    @Override
    protected void before() throws Throwable {
        start();
    }

    /** Brings the server (back) up with fresh data. */
    public void start() throws Exception {
        stop();
        server = FlashcardsServer.start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Takes the server down before the test ends, as a lost connection would. */
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, while requests to the server
     * come back on background threads; fails after about ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
