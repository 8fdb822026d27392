/*
 * Checks ResourceCloser.closeFinally in two cases. With no cause, a close failure is thrown as it
 * is; with a cause, the failure is added to that cause's suppressed list and nothing is thrown.
 */
package util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Under Robolectric, as on a device: Kotlin's addSuppressed reads Android's SDK version.
@RunWith(RobolectricTestRunner.class)
public class ResourceCloserTest {
    private final IOException closeError = new IOException("close");
    /**
     * Throws the same instance every time, so the tests can check identity.
     */
    private final Closeable failing = () -> {
        throw closeError;
    };

    @Test
    public void closeErrorPropagatesWithoutACauseAndIsSuppressedIntoOne() throws IOException {
        try {
            ResourceCloser.closeFinally(failing, null);
            fail("close error swallowed");
        } catch (IOException e) {
            assertSame(closeError, e);
        }

        Exception cause = new IllegalStateException("cause");
        ResourceCloser.closeFinally(failing, cause);
        // Nothing was thrown here, and the close error is the cause's only suppressed exception.
        assertArrayEquals(new Throwable[]{closeError}, cause.getSuppressed());
    }
}
