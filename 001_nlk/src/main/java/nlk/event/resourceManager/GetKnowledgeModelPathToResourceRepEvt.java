package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetKnowledgeModelPathToResourceEvt with the _kmPath; _exception is set on failure.
 */
public class GetKnowledgeModelPathToResourceRepEvt extends ModuleEvt {
	/**
	 * _kmPath is a raw Vector; its element type is not checked, so readers cast each entry.
	 */
	public Vector _kmPath;
	public ResioXcp _exception;

	public GetKnowledgeModelPathToResourceRepEvt() {}

	public GetKnowledgeModelPathToResourceRepEvt(Module owner) {
		super(owner);
	}
}
