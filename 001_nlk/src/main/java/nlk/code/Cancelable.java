/*
 * Lets callers stop a task and ask whether it was stopped.
 */
package nlk.code;

public interface Cancelable
{
	public void cancel();
	public boolean isCancelled();
}
