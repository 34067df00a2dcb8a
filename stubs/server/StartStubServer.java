package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import javax.net.ssl.SSLContext;

/**
 * Starts the stub server before the first test (surefire's listener), so that no request, and no
 * first HTTPS handshake that fixes the trust store for the whole run, finds it down. It also makes
 * the JDK set up its TLS tables now, before Robolectric puts its own crypto provider first, which
 * cannot build them.
 */
public class StartStubServer extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
        SSLContext.getDefault().createSSLEngine();
    }
}
