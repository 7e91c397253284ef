/*
 * Its only constructor stores a module Vector, returned as is by getModuleList, and takes no
 * message.
 */
package core.exception;

import edu.cyverix.exception.GenericXcp;

import java.util.Vector;

public class ModulesMissingResourceXcp extends GenericXcp {

	private Vector _moduleList;

	public ModulesMissingResourceXcp(Vector moduleList) {
		_moduleList = moduleList;
	}
	
	public Vector getModuleList() {
		return _moduleList;
	}
}
