/*
 * Carries a copy or move request to the folder browser in public fields. Each constructor names
 * the destination in its own way, by folder id or by resource info, and leaves the other target
 * field null.
 */
package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks the folder browser to copy or move the view nodes _nodeIds into a folder.
 */
public class CopyViewNodesEvt extends ModuleEvt {
	public Vector _nodeIds;
	public ObjectId _parentId;
	public ResourceInfo _parentRI;
	public boolean _isMove;
	public boolean _copyPerms;

	public CopyViewNodesEvt() {}

	public CopyViewNodesEvt(Module owner, Vector nodeIds, ObjectId parentId, boolean isMove) {
		super(owner);
		_nodeIds = nodeIds;
		_parentId = parentId;
		_isMove = isMove;
	}

	/**
	 * Names the destination by resource info, so _parentId stays null; only this form sets
	 * _copyPerms, which is false with the other constructor.
	 */
	public CopyViewNodesEvt(Module owner, Vector nodeIds, ResourceInfo parentRI, boolean isMove,
			boolean copyPerms) {
		super(owner);
		_nodeIds = nodeIds;
		_parentRI = parentRI;
		_isMove = isMove;
		_copyPerms = copyPerms;
	}
}
