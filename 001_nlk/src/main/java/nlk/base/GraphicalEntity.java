// Only what the model needs; the drawing part comes with the graphical model.
package nlk.base;

/**
 * The graphical rep of an entity in one GraphicalConceptMap.
 */
public abstract class GraphicalEntity extends BaseStorableObject {

	protected GraphicalEntity(Entity entity) {
		_entity = entity;
	}

	/**
	 * The entity shown; null for a GraphicalConceptMap, which shows a whole map.
	 */
	public Entity getEntityRef() {
		return _entity;
	}

	/**
	 * The id of the GraphicalConceptMap this rep belongs to.
	 */
	public abstract ObjectId getGraphicalContainerId();

	private Entity _entity;

	private static final long serialVersionUID = -7781019362412570231L;
}
