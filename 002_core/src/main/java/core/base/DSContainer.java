/*
 * Holds the data-store handles of one type and implementation class in a single list. Handles
 * enter the list through createDSHandle, which makes a new instance by reflection, or through
 * addDSInstance, which wraps an object it is given. lockDS accepts only handles still in that list
 * and leaves the locking to the handle, so once destroyDSHandle removes a handle, lockDS throws
 * InvalidDSHandleXcp.
 */
package core.base;

import core.exception.DSLockFailedXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSLockModeXcp;
import core.exception.InvalidDSOwnerXcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DSContainer
{
	public DSContainer(String dsType, String className)
	{
		_dsType = dsType;
		_className = className;
	}

	protected Enumeration getDSHandles()
	{
		return _dsHandles.elements();
	}

	protected String getDSType()
	{
		return _dsType;
	}

	protected String getClassName()
	{
		return _className;
	}

	protected CoreDSHandle createDSHandle() throws ClassNotFoundException,
		IllegalAccessException, InstantiationException
	{
		// The class must be loadable by name and have an accessible no-argument constructor;
		// failures surface as the declared exceptions.
		Class classObj = Class.forName(_className);
		Object obj = classObj.newInstance();

		CoreDSHandle dsHandle = new CoreDSHandle(getDSType(), obj);
		_dsHandles.addElement(dsHandle);

		return(dsHandle);
	}

	protected CoreDSHandle addDSInstance(Object dsObj)
	{
		CoreDSHandle dsHandle = new CoreDSHandle(getDSType(), dsObj);
		_dsHandles.addElement(dsHandle);

		return(dsHandle);
	}

	protected void destroyDSHandle(CoreDSHandle dsHandle)
	{
		_dsHandles.removeElement(dsHandle);
	}

	protected Object lockDS(CoreDSHandle dsHandle, Module module, int mode, int timeout)
		throws DSLockFailedXcp, InvalidDSHandleXcp, InvalidDSLockModeXcp
	{
		int listSize = _dsHandles.size();
		int i = 0;
		// Identity search; i ending equal to listSize means the handle is not in the list.
		for(i=0; i<listSize; i++)
		{
			CoreDSHandle cdsh = (CoreDSHandle)_dsHandles.elementAt(i);
			if(cdsh == dsHandle)
				break;
		}

		if(i == listSize)
			throw(new InvalidDSHandleXcp());

		return(dsHandle.getLock(module, mode, timeout));
	}

	/**
	 * Unlike lockDS, this does not check that the handle is still in the list.
	 */
	protected void unlockDS(CoreDSHandle dsHandle, Module module) throws InvalidDSOwnerXcp
	{
		dsHandle.removeLock(module);
	}

	protected Hashtable getDSEvtsHashtable()
	{
		return _dsEvts;
	}

	private String _dsType = null;
	private String _className = null;
	private Vector _dsHandles = new Vector();
	private Hashtable _dsEvts = new Hashtable(5);
}
