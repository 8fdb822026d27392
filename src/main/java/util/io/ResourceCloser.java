package util.io;

import java.io.Closeable;
import java.io.IOException;

public abstract class ResourceCloser {

    /**
     * Closes the resource; with no prior failure a close error propagates, otherwise it is handed
     * with cause to kotlin.ExceptionsKt.addSuppressed and not rethrown.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
            } else {
                try {
                    closeable.close();
                } catch (Throwable closeException) {
                    kotlin.ExceptionsKt.addSuppressed(cause, closeException);
                }
            }
        }
    }
}
