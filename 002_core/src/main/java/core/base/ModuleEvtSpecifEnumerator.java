package core.base;

import core.event.ModuleEvt;

import java.util.Enumeration;

/**
 * base class providing enumeration of specific module event chains.
 */
public class ModuleEvtSpecifEnumerator implements Enumeration {

    /**
     * constructs an enumerator over specific module chain of events overpassing the given module as a filter.
     */
	public ModuleEvtSpecifEnumerator(ModuleEvt eventChain, Module soughtModule) {
		// Modules are matched by reference, not equals.
		_specificModule = soughtModule;
		_current = eventChain;
		// Skips to the first event owned by the sought module so hasMoreElements is accurate from
		// the start.
		while (_current != (ModuleEvt)null &&  _current.getOwnerModule()!= _specificModule)
			_current = _current.getOriginatingEvt();
	}

	/**
	 * returns true if more elements in the enumeration chain are present false otherwise.
	 */
	public boolean hasMoreElements() {
		return _current != null;
	}

	/**
	 * returns the next element situated in the enumeration chain.
	 */
	public Object nextElement() {
		Object retObj = _current;
		if (_current != null)
			_current = _current.getOriginatingEvt();
		// Advances to the next matching event now, so hasMoreElements stays correct.
		while (_current != null && _current.getOwnerModule() != _specificModule)
			_current = _current.getOriginatingEvt();
		return retObj;
	}

	private ModuleEvt _current; //the current element in the enumeration chain
	private Module _specificModule; //the specific module to be filtered in event chain
}
