package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetFolderPathToResourceEvt with the _folderPath; _exception is set on failure.
 */
public class GetFolderPathToResourceRepEvt extends ModuleEvt {
	/**
	 * _folderPath is a raw Vector; its element type is not checked, so readers cast each entry.
	 */
	public Vector _folderPath;
	public ResioXcp _exception;

	public GetFolderPathToResourceRepEvt() {}

	public GetFolderPathToResourceRepEvt(Module owner) {
		super(owner);
	}
}
