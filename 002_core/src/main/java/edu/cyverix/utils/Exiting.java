package edu.cyverix.utils;

/**
 * Ends the program, normally or after a fatal start-up error, with a last message.
 */
public class Exiting {

    public static void exitWithMessage(String msg) {
        System.out.println(msg);
        // Halts the JVM once the message is printed; the caller never continues.
        System.exit(0);
    }
}
