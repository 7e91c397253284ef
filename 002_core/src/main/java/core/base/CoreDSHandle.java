package core.base;

import core.exception.DSLockFailedXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSLockModeXcp;
import core.exception.InvalidDSOwnerXcp;

import java.util.Vector;

/**
 * CoreDSHandle contains the implementation for CoreDataStruct related functions
 * designed for distributing and keeping track of SOFC wide data structures.
 */
public class CoreDSHandle
{
	/**
	 * Guards one shared object. Reader and writer counts are kept alongside a single list of
	 * owning modules.
	 */
	public CoreDSHandle(String dsType, Object classObj)
	{
		_dsType = dsType;
		_object = classObj;
	}


   /*
      Attempts to lock this DataStruct for the module and returns
      the Object. Throws DSLockFailedXcp if the lock can't be obtained.

      The number of millisecs to wait is determined by timeout
      (0 means indefinitely, negative means immediately, positive
      for a specific wait time).

      mode is either 0 (READ) or 1 (WRITE).
   */
   protected synchronized Object getLock(Module module, int mode, int timeout) throws DSLockFailedXcp, InvalidDSHandleXcp, InvalidDSLockModeXcp
   {
   		String lockType = null;
   		String lockMsg = null; 
   		String waitMsg = null;
	    String objectCode =  _object.hashCode() + " (" + _dsType + ")"; 
	    // When the Core has no EventDisp, nothing is printed but locking behaves the same.
	    EventDisp ed = CoreImp.getCore().getEventDisp();

   		// Debug output.
		if( ed != null )
		{
   			if(mode == 0) lockType = "READ lock on "; 
			else lockType = "WRITE lock on ";
				
		   	lockMsg = module.getName();
		   	if( timeout == 0 ) 
		   		waitMsg = "waiting indefinitely for";
		   	else if( timeout < 0 )
		   		waitMsg = "requesting immediate";
		   	else
		   		waitMsg = "waiting a maximum of " + timeout + " ms. for";
	  	 	lockMsg = module.getName() + " " + waitMsg +" " + lockType + objectCode;
   		 	ed.printMsg(lockMsg);

		   	// Write out which modules currently have the lock 
		   	// if any.
		   	if( readLocked() ||  writeLocked() )
		   	{
				String st = formModuleList();
				ed.printMsg("which is currently locked by " + st);
				// Locked counters with an empty owner list mean the counts and the list disagree.
				if( st.equals("NO MODULES" ))
					ed.printMsg("THIS IS A CORE BUG!!!");
			}
			else ed.printMsg("which is currently not locked");
		}

		
		// wait() releases this monitor, so removeLock can run and notifyAll. Interrupts are
		// swallowed and the condition is re-checked.
		if( timeout == 0 )
		{    
	   		if(mode == 0)
			{
				// Readers wait only for writers, so several readers may hold the lock together. A
				// writer needs both counts at zero, so readers and writers never coexist.
				while(writeLocked())
				{
					try{ wait();}catch(InterruptedException e){}			
				}
				addReader(module);
	   		}
	   		else if(mode == 1)
			{
                // if there are any readers or writers it is locked
				while(readOrWriteLocked())
				{
					try{ wait();}catch(InterruptedException e){}
				}
				addWriter(module);
	   		}
		}
		else if( timeout < 0 )
		{
			// timeout is immediate
	   		if(mode == 0)
			{
				if(writeLocked())
				{
					// Wakes the other waiters before throwing, so they re-check the state.
					notifyAll();
					
					if( ed != null )
									ed.printMsg("But " + module.getName() + " failed to obtain immediate " + lockType + objectCode);
					throw new DSLockFailedXcp();
				}
				addReader(module);
	  	 	}
		  	else if(mode == 1)
			{
				// if there are any readers or writers it is locked
				if(readOrWriteLocked())
				{
					notifyAll();
					if( ed != null )
						ed.printMsg("But " + module.getName() + " failed to obtain immediate " + lockType + objectCode);
					throw new DSLockFailedXcp();
				}
				addWriter(module);
	   		}
		}
		else
		{  	//timeout is maxMillisecs to wait..
			long startTime = System.currentTimeMillis();
			boolean alreadyPrinted = false;
			if(mode == 0){ 

				while(writeLocked())
				{
					// Waits only the remaining time; with timeout 500 and 200 ms elapsed it waits
					// 300. The check after the loop lets a release near the deadline still
					// succeed.
					long timeElapsed = System.currentTimeMillis() - startTime;
					if(timeElapsed >= timeout)
						break;
					try{ wait(timeout-timeElapsed);}catch(InterruptedException e){}
				}
				
				if(writeLocked())
				{ 
					notifyAll(); 
					if( ed != null )
						ed.printMsg("But " + module.getName() + " failed to obtain " + lockType + objectCode);
					throw new DSLockFailedXcp();
				}
				else
					addReader(module);
			}
		  	else
			if(mode == 1){ 

				if( ed != null )
					ed.printMsg(module.getName() + " waiting a maximum of " + timeout + " millisecs for WRITE lock.");

				while(readOrWriteLocked())
				{
					long timeElapsed = System.currentTimeMillis() - startTime;
					if( timeElapsed >= timeout)
						break;
					try{ wait(timeout - timeElapsed);}catch(InterruptedException e){}
				}    
				
				if( readOrWriteLocked()) 
				{
					if( ed != null )
						ed.printMsg("But " + module.getName() + " failed to obtain " + lockType + objectCode);
					notifyAll();
					throw new DSLockFailedXcp();
				}
				else
					addWriter(module);
			}
		}// END TIMOUT STUFF
			
		if( ed != null )
			ed.printMsg(module.getName() + " obtained " + lockType + objectCode);

		notifyAll();
		return _object;
	}

    /// Scans for the current module in the
    /// lists of lock owners.
    protected synchronized boolean ModuleHasLock(Module module)
	{
       // Matches by identity. A module that locked more than once appears that many times.
       if( _moduleList.size() == 0 ) return false;
       else	{
       	int listSize =  _moduleList.size();
       	for(int i=0; i<listSize; i++)
		{
       		Module m = (Module) _moduleList.elementAt(i);
       		if(module == m) return true;
       	}
	    return false;
	}
   }//End ModuleHasLock


	/**
	* Determines if the module has a write lock on this DS
	*/
   protected synchronized boolean moduleHasWriteLock(Module module)
   {
   		// A writer is admitted only with no other holders, so while write-locked the list holds
   		// only writers.
   		if(!writeLocked())
   			return false;
   		
        if( _moduleList.size() == 0 ) return false;
        else{
        	int listSize =  _moduleList.size();
        	for(int i=0; i<listSize; i++)		
			{
            	Module m = (Module) _moduleList.elementAt(i);
            	if(module == m) return true;
        	}
        	return false;
        }//End Else
   }//End moduleHasWriteLock()



   protected String getDSType(){ return _dsType; }
   protected Object getObject(){ return _object; }

    protected synchronized boolean writeLocked()
    {
        if(_nWriters > 0) return true;
        else    return false;
    }//End of writeLocked()

    protected synchronized boolean readOrWriteLocked()
    {
        if(_nReaders > 0 || _nWriters > 0)     return true;
        else    return false;
    }//End of readOrWriteLocked()

    protected synchronized boolean readLocked()
    {
        if(_nReaders > 0) return true;
        else    return false;
    }//End of readLocked()


    protected synchronized int addWriter(Module module)
    {
		_moduleList.addElement(module);
        _nWriters++;
        return 0;
    }//End of addWriter()

    protected synchronized int addReader(Module module)
    {
        _moduleList.addElement(module);
        _nReaders++;
        return 0;
    }//End of addReader()

 


    ///Removes Module from ModuleList, decrements the
    ///reader or writer counter and notifies all waiting
    ///threads
    protected synchronized void removeLock(Module module)
    			throws InvalidDSOwnerXcp
    {
        int listSize =  _moduleList.size();
        Module m;
     	String objectCode = _object.hashCode() + " (" + _dsType + ")";

	   EventDisp ed = CoreImp.getCore().getEventDisp();
		if( ed != null )
				ed.printMsg(module.getName() + " releasing lock on " + objectCode);

		
		// Loop through all of the modules, and if a match is found,
		// break out and remove it from the list.
		int i;
		// Removes only the first matching entry, by identity.
		for(i=0; i<listSize; i++)
		{
        	m = (Module) _moduleList.elementAt(i);
       		if(module == m)
			{
          		_moduleList.removeElementAt(i);
       			break;
       		}
		}
		
		// if i == list size then there is no match.
		if( i == listSize )
			throw new InvalidDSOwnerXcp("Module " 
                                   + module.getName() + " does not have a lock on Data Structure " 
								   + getDSType()); 
		
		// Readers and writers never coexist, so while readers hold the lock the release must
		// belong to a reader.
		if(readLocked()) _nReaders--;
        else    _nWriters--;

        notifyAll();
    }//End of Remove Module 


	/**
	* Form a string from a list of modules that currently
	* have a lock on this DS
	*/
	private String formModuleList()
	{
		int listSize =  _moduleList.size();
		
		if( listSize == 0 )
			return "NO MODULES";
		
		String retStr = "";
		Module m;
		for(int i=0; i<listSize; i++)
		{
			m = (Module) _moduleList.elementAt(i);
			if(retStr.equals(""))
				retStr += m.getName();
			else
				retStr+= ", " + m.getName();
		}
		return retStr;
	}


    private int 		_nReaders = 0;
    private int 		_nWriters = 0;
    private Object 		_object = null;
    private String 		_dsType = null;
    private Vector 		_moduleList = new Vector();
}
