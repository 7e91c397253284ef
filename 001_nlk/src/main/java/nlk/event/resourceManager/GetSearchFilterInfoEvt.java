package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Asks the resource manager how the user directory of a server can be searched.
 */
public class GetSearchFilterInfoEvt extends ModuleEvt {
	/**
	 * The only input; no account or password is sent with this request.
	 */
	public ObjectId _serverId;

	public GetSearchFilterInfoEvt() {}

	public GetSearchFilterInfoEvt(Module owner, ObjectId serverId) {
		super(owner);
		_serverId = serverId;
	}
}
