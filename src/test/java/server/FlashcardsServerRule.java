package server;

import org.junit.rules.ExternalResource;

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
}
