package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetFolderTOCEvt with the resource infos of the folder in _folderTOC.
 */
public class GetFolderTOCRepEvt extends ModuleEvt {
	/**
	 * Raw Vector: element types are not checked, so readers cast each entry.
	 */
	public Vector _folderTOC;
	public ResioXcp _exception;

	public GetFolderTOCRepEvt() {}

	public GetFolderTOCRepEvt(Module owner) {
		super(owner);
	}
}
