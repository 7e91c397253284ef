/*
 * Collects a Vector of throwables raised by event handlers and prints each of them before its own
 * trace. The three printStackTrace overloads share one layout: a count line, then for each element
 * its toString and its trace, then a closing separator line, then the inherited trace. The
 * no-argument form writes the list to System.out, the others to the given stream or writer.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * This exception is thrown when more than one event handler fail for an event.
 */


public class EvtHandlersFailedXcp extends GenericXcp {

	/**
	 * May be null; each element must be an Error or an Exception, since any other object fails the
	 * cast in the printing loops.
	 */
	Vector _xcps;
    public EvtHandlersFailedXcp() {}
    public EvtHandlersFailedXcp(Vector xcps){_xcps = xcps;}

	/**
	 * A null list prints as 0 exceptions; only Exception elements get a separator line before
	 * their trace, Errors do not.
	 */
	public void printStackTrace() {
		 if (_xcps == null) {
		    System.out.println(this.getClass().getName()+": contains 0 exceptions"); 
		 }
		 else {
		     System.out.println(this.getClass().getName()+": contains " + _xcps.size() + " exceptions");
		     for(int i = 0; i < _xcps.size(); i++) {
		        Object obj = _xcps.elementAt(i);
		        System.out.println(" evtHdlr xcp = " + obj);
		        if ( obj instanceof Error ) {
		          Error err = (Error)obj;
		          err.printStackTrace();
		        }
		        else {
		          Exception xcp = (Exception)obj;
		          System.out.println("==================================================");
		          xcp.printStackTrace();
		        }
		     }
		     System.out.println("==================================================");
		 }
		 super.printStackTrace();
	}
	
	/**
	 * Same layout as the no-argument form, but every line and nested trace goes to s.
	 */
	public void printStackTrace(PrintStream s) {
		 if (_xcps == null) {
			s.println(this.getClass().getName()+": contains 0 exceptions"); 
		 }
		 else {
			 s.println(this.getClass().getName()+": contains " + _xcps.size() + " exceptions");
		     for(int i = 0; i < _xcps.size(); i++) {
		        Object obj = _xcps.elementAt(i);
		        s.println(" evtHdlr xcp = " + obj);
		        if ( obj instanceof Error ) {
		          Error err = (Error)obj;
		          err.printStackTrace(s);
		        }
		        else {
		          Exception xcp = (Exception)obj;
		          s.println("==================================================");
		          xcp.printStackTrace(s);
		        }
		     }
		     s.println("==================================================");
		 }
		super.printStackTrace(s);
	}
	
	public void printStackTrace(PrintWriter s) {
		if (_xcps == null) {
			s.println(this.getClass().getName()+": contains 0 exceptions"); 
		 }
		 else {
			 s.println(this.getClass().getName()+": contains " + _xcps.size() + " exceptions");
		     for(int i = 0; i < _xcps.size(); i++) {
		        Object obj = _xcps.elementAt(i);
		        s.println(" evtHdlr xcp = " + obj);
		        if ( obj instanceof Error ) {
		          Error err = (Error)obj;
		          err.printStackTrace(s);
		        }
		        else {
		          Exception xcp = (Exception)obj;
		          s.println("==================================================");
		          xcp.printStackTrace(s);
		        }
		     }
		     s.println("==================================================");
		 }
		super.printStackTrace(s);
	}

	/**
	 * Returns the stored Vector itself, or null after the no-argument constructor.
	 */
	public Vector getXcps() {
		return _xcps;
	}
}
