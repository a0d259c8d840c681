/*
 * Records uncaught exceptions before the app dies. The constructor remembers whichever default
 * handler was installed at that moment. uncaughtException then prints the stack trace into memory,
 * passes the text to AppUtils.saveEncodedValue and forwards the exception to the remembered
 * handler.
 */
package app.crash;

import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

// Hands the stack trace to AppUtils, then passes the exception on to the previous default handler.
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Default handler at construction time; when it is null, nothing runs after saving.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread thread, Throwable th) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            th.printStackTrace(new PrintStream(byteArrayOutputStream));
            AppUtils.saveEncodedValue(byteArrayOutputStream.toString());
        } catch (Exception ignored) {
        } catch (Throwable error) {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            throw error;
        }
        if (byteArrayOutputStream != null) {
            try {
                byteArrayOutputStream.close();
            } catch (Exception ignored) {
            }
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, th);
        }
    }
}
