package core.event;

import core.base.BaseEvt;
import core.base.Module;

/**
 * An event that modules post to each other. A reply keeps the event it answers as its
 * originating event, so the chain of requests behind a reply can be followed back.
 */
public class ModuleEvt extends BaseEvt {

	private Module _ownerModule;
	private ModuleEvt _originatingEvt;

	public ModuleEvt() {}

	public ModuleEvt(Module owner) {
		_ownerModule = owner;
	}

	public Module getOwnerModule() {
		return _ownerModule;
	}

	public ModuleEvt getOriginatingEvt() {
		return _originatingEvt;
	}

	/**
	 * The owner of the first event of the originating chain, else this event's own owner.
	 */
	public Module getOriginatingModule() {
		// Follows the reply links back to the first request; with no originating event the result
		// is this event's own owner, which may be null.
		ModuleEvt first = this;
		while (first.getOriginatingEvt() != null)
			first = first.getOriginatingEvt();
		return first.getOwnerModule();
	}

	/**
	 * Posts rep through the Core as the answer to this event. A failure of the handlers is
	 * printed.
	 */
	public void reply(ModuleEvt rep) {
		// The reply is linked to this event before it is posted, so its handlers already see the
		// chain.
		rep._originatingEvt = this;
		try {
			_core.postModuleEvt(rep);
		} catch (Exception xcp) {
			_core.printStackTrace(xcp);
		}
	}
}
