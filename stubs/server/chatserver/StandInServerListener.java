// Starts the stand-in chat backend (StandInServer) for the tests; surefire registers it (pom.xml).
package chatserver;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in for the app's chat backend (StandInServer) before the first test, outside
 * Robolectric's sandbox, and sets the chatjim.* System properties Config reads. Registered as a
 * JUnit listener in surefire's configuration (pom.xml).
 */
public class StandInServerListener extends RunListener {

    private StandInServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = StandInServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) server.stop();
    }
}
