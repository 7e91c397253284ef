package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetResourceInfoPathToResourceEvt with the _folderPath; _exception is set on failure.
 */
public class GetResourceInfoPathToResourceRepEvt extends ModuleEvt {
	/**
	 * Raw Vector: nothing here fixes the type of its elements.
	 */
	public Vector _folderPath;
	public ResioXcp _exception;

	public GetResourceInfoPathToResourceRepEvt() {}

	public GetResourceInfoPathToResourceRepEvt(Module owner) {
		super(owner);
	}
}
