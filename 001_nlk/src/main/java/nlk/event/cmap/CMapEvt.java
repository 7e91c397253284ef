package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
 * Base for concept-map events; _cmapComp is the map component the event concerns.
 */
public class CMapEvt extends ModuleEvt {
	/**
	 * One id shared by every event, created once when the class is loaded; no constructor sets
	 * _actionId to it.
	 */
	public static final ObjectId ignoreActionId = new ObjectId();
	public CMapComponent _cmapComp;
	public ObjectId _actionId;
	public String _name;

	public CMapEvt() {}

	public CMapEvt(Module owner) {
		super(owner);
	}
}
