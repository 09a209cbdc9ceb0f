package app.casting;

/**
 * Reports a caught exception on the console; the caller carries on.
 */
public final class ErrorLogger {

    public static void log(Exception exception) {
        System.out.println("ERROR: " + exception);
    }
}
