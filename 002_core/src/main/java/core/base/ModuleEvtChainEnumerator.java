package core.base;

import core.event.ModuleEvt;

import java.util.Enumeration;

/**
 * base class providing enumeration of event chains.
 */
public class ModuleEvtChainEnumerator implements Enumeration {

	/**
	 * constructs module event chain enumerator from given event.
	 */
	public ModuleEvtChainEnumerator(ModuleEvt e) {
		// Starts at the given event; null yields an empty enumeration.
		_current = e;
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
		// Returns null instead of throwing NoSuchElementException when exhausted.
		Object retObj = _current;
		if (_current != (ModuleEvt)null)
			_current = _current.getOriginatingEvt();
		return retObj;
	}

	private ModuleEvt _current; //the current element in the enumeration chain
}
