// Only what the model needs; the drawing part comes with the graphical model.
package nlk.base;

/**
 * The graphical rep of a concept map, which contains the reps of its entities.
 */
public class GraphicalConceptMap extends GraphicalEntity {

	/**
	 * Becomes the selected graphical rep of cm.
	 */
	public GraphicalConceptMap(ConceptMap cm) {
		super(null);
		_cm = cm;
		cm.addGraphicalRepRef(this);
	}

	public ConceptMap getConceptMapRef() {
		return _cm;
	}

	@Override
	public ObjectId getGraphicalContainerId() {
		return getId();
	}

	private ConceptMap _cm;

	private static final long serialVersionUID = 4093718252947380115L;
}
