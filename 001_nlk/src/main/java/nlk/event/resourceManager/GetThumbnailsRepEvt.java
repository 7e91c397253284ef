package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
 * Answers a GetThumbnailsEvt with the _thumbnails; _exception is set on failure.
 */
public class GetThumbnailsRepEvt extends ModuleEvt {
	/**
	 * Raw Vector; read it only when _exception is null.
	 */
	public Vector _thumbnails;
	public ResioXcp _exception;

	public GetThumbnailsRepEvt() {}

	public GetThumbnailsRepEvt(Module owner) {
		super(owner);
	}
}
