package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * An element of a concept map. It keeps one graphical rep for each GraphicalConceptMap that
 * shows it, by the id of that GraphicalConceptMap; the one added last is the selected rep.
 */
public class Entity extends BaseStorableObject {

	public Entity() {
	}

	public ConceptMap getConceptMapRef() {
		return _cm;
	}

	void setConceptMapRef(ConceptMap cm) {
		_cm = cm;
	}

	public void addGraphicalRepRef(GraphicalConceptMap gcm, GraphicalEntity ge) throws DuplicateElementXcp {
		// Only one rep is allowed per map. On a duplicate, neither the table nor the selected rep
		// changes.
		if (_htGraphicalReps.containsKey(gcm.getId()))
			throw new DuplicateElementXcp("already shown in " + gcm.getId());
		_htGraphicalReps.put(gcm.getId(), ge);
		// The newest rep becomes the selected one.
		_geSelected = ge;
	}

	public GraphicalEntity getGraphicalRepRef(ObjectId gcmId) throws ItemNotFoundXcp {
		GraphicalEntity ge = (GraphicalEntity) _htGraphicalReps.get(gcmId);
		if (ge == null)
			throw new ItemNotFoundXcp("no graphical rep in " + gcmId);
		return ge;
	}

	public Enumeration getGraphicalRepRefs() {
		return _htGraphicalReps.elements();
	}

	public GraphicalEntity getSelectedGraphicalRepRef() {
		return _geSelected;
	}

	/**
	 * Files the rep held for the map oldGcmId under gcm instead, e.g. for a copy pasted into
	 * another map.
	 */
	public void replaceGraphicalRep(ObjectId oldGcmId, GraphicalConceptMap gcm) throws DuplicateElementXcp {
		// The check comes before the removal, so on failure the old rep stays where it was.
		if (_htGraphicalReps.containsKey(gcm.getId()))
			throw new DuplicateElementXcp("already shown in " + gcm.getId());
		GraphicalEntity ge = (GraphicalEntity) _htGraphicalReps.remove(oldGcmId);
		// With no rep under oldGcmId nothing changes and nothing is thrown. The selected rep is
		// not changed either way.
		if (ge != null)
			_htGraphicalReps.put(gcm.getId(), ge);
	}

	public void removeAllGraphicalReps() {
		_htGraphicalReps.clear();
		_geSelected = null;
	}

	/**
	 * The copy belongs to no map yet and holds copies of the graphical reps.
	 */
	@Override
	public Object copyForGUICutCopyPaste(Hashtable htProcessed) throws CloneXcp {
		if (htProcessed == null)
			htProcessed = new Hashtable();
		// An entity already copied with this table gives back its earlier copy.
		if (htProcessed.containsKey(getId()))
			return htProcessed.get(getId());
		Entity copy = (Entity) super.copyForGUICutCopyPaste(htProcessed);
		// The copy belongs to no map until it is added to one.
		copy._cm = null;
		copy._htGraphicalReps = new Hashtable();
		copy._geSelected = null;
		for (Enumeration en = _htGraphicalReps.keys(); en.hasMoreElements();) {
			Object gcmId = en.nextElement();
			GraphicalEntity ge = (GraphicalEntity) _htGraphicalReps.get(gcmId);
			GraphicalEntity geCopy = (GraphicalEntity) ge.copyForGUICutCopyPaste(htProcessed);
			copy._htGraphicalReps.put(gcmId, geCopy);
			// The selected rep is matched by identity, so the copy selects the copy of the same
			// rep.
			if (ge == _geSelected)
				copy._geSelected = geCopy;
		}
		return copy;
	}

	/**
	 * Null after reading back until makeConsistent or add sets it again.
	 */
	private transient ConceptMap _cm;
	private Hashtable _htGraphicalReps = new Hashtable();
	private GraphicalEntity _geSelected;

	private static final long serialVersionUID = 2059138274916302745L;
}
