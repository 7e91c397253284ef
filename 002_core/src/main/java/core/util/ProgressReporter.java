package core.util;

/**
 * Sink for the progress of a long task, which the user may cancel.
 */
public interface ProgressReporter {

    void updatePercentageCompleted(int percentage);

    /**
     * Both counts are long, so totals past the int range can be reported.
     */
    void updateUnitsCompleted(long unitsCompleted, long unitsTotal);

    void updateCurrentTime(long currentMS);

    void updateStatusMessage(String msg);

    void updateUpperMessage(String msg);

    void updateLowerMessage(String msg);

    void setRange(int lower, int upper);

    /**
     * Milliseconds, like updateCurrentTime.
     */
    void setExpectedCompletionTime(long milliseconds);

    boolean checkRetryOrAbort(String msg);

    boolean checkAbort();
}
