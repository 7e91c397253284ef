package nlk.event.code;

import core.base.Module;
import java.util.Hashtable;
import java.util.Vector;
import nlk.event.cmap.CMapEvt;

/**
 * Asks for the tag _tagType of the nodes _gEntitiesToChange to be set from _tagValues.
 */
public class CodeTagNodesEvt extends CMapEvt {
	public Vector _gEntitiesToChange;
	public String _tagType;
	/**
	 * Raw Hashtable; Hashtable rejects null keys and values, so no tag value can be null.
	 */
	public Hashtable _tagValues;

	public CodeTagNodesEvt() {}

	public CodeTagNodesEvt(Module owner) {
		super(owner);
	}
}
