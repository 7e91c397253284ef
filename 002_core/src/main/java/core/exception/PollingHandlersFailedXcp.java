package core.exception;

import edu.cyverix.exception.GenericXcp;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * The <code>PollingHandlersFailedXcp</code> exception is thrown
 * whenever one or more polling
 * handlers fail to execute successfully.  The exception contains a
 * <code>Vector</code> of the form:<br>
 * <br>
 * <font face="courier">[Throwable1]<br>
 * [Throwable2]<br>
 * ...<br>
 * [ThrowableN]</font><br>
 * where [ThrowableI] represents a throwable object that occurred during
 * execution of a polling handler.<br>
 */
public class PollingHandlersFailedXcp extends GenericXcp {
	/**
	 * Creates <code>PollingHandlersFailedXcp</code> with a
	 * <code>null</code> internal throwable list and 
	 * <code>null</code> detail message.
	 */
	public PollingHandlersFailedXcp()
	{
	}
	
	/**
	 * Creates <code>PollingHandlersFailedXcp</code> with throwable
	 * <code>xcps</code> and <code>null</code> detail message.
	 * 
	 * @param xcps	<code>Vector</code> of throwable objects
	 */
	public PollingHandlersFailedXcp(Vector xcps)
	{
		// The vector is stored by reference, so later changes the caller makes to it show up in
		// getXcps() and in the printed traces.
		_xcps = xcps;
	}

	/**
	 * Overridden version of <code>printStackTrace()</code>.
	 */
	public void printStackTrace()
	{
		// A null list prints as "contains 0 exceptions" instead of failing; the exception's own
		// trace is printed after either branch.
		if (_xcps != null)
		{
			System.out.println(getClass().getName() + ": contains "+
					_xcps.size() + " exceptions");
						
			for (int i = 0; i < _xcps.size(); i++)
			{
				// Each element is cast to Exception, so the list must hold Exception instances for
				// printing to succeed.
				Exception xcp = (Exception)_xcps.elementAt(i);
				// A separator precedes each nested trace and one more closes the list, so N
				// entries print N+1 separators.
				System.out.println("==================================================");
				xcp.printStackTrace();
			}
			
			System.out.println("==================================================");
		}
		else
		{
			System.out.println(getClass().getName() + ": contains 0 exceptions");
		}
		
		// The wrapper's own stack trace always comes last, after all nested traces.
		super.printStackTrace();
	}
	
	/**
	 * Overridden version of <code>printStackTrace(PrintStream)</code>.
	 * 
	 * @param s	<code>PrintStream</code> instance
	 */
	public void printStackTrace(PrintStream s)
	{
		// Same layout as printStackTrace(), but every line goes to the given stream.
		if (_xcps != null)
		{
			s.println(getClass().getName() + ": contains "+
					_xcps.size() + " exceptions");
						
			for (int i = 0; i < _xcps.size(); i++)
			{
				Exception xcp = (Exception)_xcps.elementAt(i);
				s.println("==================================================");
				xcp.printStackTrace(s);
			}
			
			s.println("==================================================");
		}
		else
		{
			s.println(getClass().getName() + ": contains 0 exceptions");
		}
		
		super.printStackTrace(s);
	}

	/**
	 * Overridden version of <code>printStackTrace(PrintWriter)</code>.
	 * 
	 * @param s	<code>PrintWriter</code> instance
	 */
	public void printStackTrace(PrintWriter s)
	{
		// Same layout as printStackTrace(), but every line goes to the given writer.
		if (_xcps != null)
		{
			s.println(getClass().getName() + ": contains "+
					_xcps.size() + " exceptions");
						
			for (int i = 0; i < _xcps.size(); i++)
			{
				Exception xcp = (Exception)_xcps.elementAt(i);
				s.println("==================================================");
				xcp.printStackTrace(s);
			}
			
			s.println("==================================================");
		}
		else
		{
			s.println(getClass().getName() + ": contains 0 exceptions");
		}
		
		super.printStackTrace(s);
	}

	/**
	 * Returns the vector of exceptions.
	 */
	public Vector getXcps()
	{
		return _xcps;
	}

	// object variables
	Vector _xcps;
}
