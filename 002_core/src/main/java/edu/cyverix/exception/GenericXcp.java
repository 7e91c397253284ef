package edu.cyverix.exception;

/**
 * Root of the program's checked exceptions.
 */
public class GenericXcp extends Exception {

    /**
     * Leaves the message null; getMessage returns null.
     */
    public GenericXcp() {
    }

    public GenericXcp(String errMsg) {
        super(errMsg);
    }
}
