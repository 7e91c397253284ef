package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks for a component that shows the resource with the info resInfo.
 */
public class ShowResourceInComponent_SID_PID_ResInfoEvt extends ModuleEvt {
	/**
	 * Fields are filled after construction; serverId and projectId locate the resource described
	 * by resInfo.
	 */
	public ObjectId serverId;
	public ObjectId projectId;
	public ResourceInfo resInfo;

	public ShowResourceInComponent_SID_PID_ResInfoEvt() {}

	public ShowResourceInComponent_SID_PID_ResInfoEvt(Module owner) {
		super(owner);
	}
}
