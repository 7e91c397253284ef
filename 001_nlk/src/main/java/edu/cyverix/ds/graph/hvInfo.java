package edu.cyverix.ds.graph;

/**
 * What a vertex built from a map stands for: the map's node.
 */
public class hvInfo {

	/**
	 * GraphsFromCmap gives each vertex one of these, holding the map's node.
	 */
	public hvInfo(Object obj) {
		_obj = obj;
	}

	public Object getObject() {
		return _obj;
	}

	private Object _obj;
}
