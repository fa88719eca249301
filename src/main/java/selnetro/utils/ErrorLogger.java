/*
 * Prints a throwable's message, or a given string, to standard output.
 */
package selnetro.utils;

public class ErrorLogger {

    public static void log(Throwable ex) {
        System.out.println(ex.getMessage());
    }

    public static void log(String message) {
        System.out.println(message);

    }
}
