import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Path;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in of stubs/ once for the test JVM, outside Robolectric's sandboxes, and
 * stops it after the run.
 */
public class BackendListener extends RunListener {

    private HttpsServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = Backend.start(Path.of(System.getProperty("backend.keystore")),
                Path.of(System.getProperty("backend.data")), 443);
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) server.stop(0);
    }
}
