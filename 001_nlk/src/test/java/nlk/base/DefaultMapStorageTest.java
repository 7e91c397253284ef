/*
 * Writes the sample concept map with ObjectOutputStream and reads it back through
 * SerializingObjectDefroster by the map's id. It then checks labels, connections, the proposition,
 * resource info and the style sheets of the graphical reps, and checks that transient entities and
 * values are dropped. Finally it checks that asking the same bytes for another id throws
 * DefrostXcp.
 */
package nlk.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import nlk.exception.DefrostXcp;
import nlk.util.CMapComponentTest;

/**
 * The sample map of CMapViewerMod.generateDefaultMap, stored as an x-storable map and read back
 * through SerializingObjectDefroster.
 */
class DefaultMapStorageTest {

	@Test
	void defaultMapSurvivesStorage() throws Exception {
		ConceptMap cm = CMapComponentTest.defaultMap();
		// The concept labels in the order getConceptRefs is expected to give them back, the
		// multi-line label included.
		String[] labels = { "Plants", "Leaves\nAnd\nRoots.", "wwwww", "WWWWW", "ggygg", "WgWyWg" };
		LinkingPhrase lp1 = (LinkingPhrase) cm.getLinkingPhraseRefs().nextElement();
		Connection cn2 = (Connection) lp1.getOutgoingConnectionRefs().nextElement();
		// the sample's background picture is not shipped; an empty one stands in for it
		cm.getRootConceptRef().getSelectedGraphicalRepRef().getStyleSheet()
			.put("nlk.base.graphicalconcept.background.bitmap", new ExtImageIcon(null));

		// as CMapPropositionMod does when cn2 is added
		Vector path = (Vector) ConceptMap.getIncomingConnectionsTreeVector(lp1).elementAt(0);
		// The one incoming path of lp1 starts at the connection from Plants, so appending cn2
		// gives the concept -> linking phrase -> concept chain that Proposition accepts.
		path.add(cn2);
		cm.addPropositionRef(new Proposition(path));
		// Both are added only so the end of the test can show they are not written.
		cm.addTransientEntityRef(new Concept("not stored"));
		cm.putTrans("CMAPCOMP_REF", "not stored");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(cm);
		}
		// The bytes are kept because a second defroster reads them again at the end.
		byte[] stored = bos.toByteArray();

		ConceptMap back = (ConceptMap) new SerializingObjectDefroster(new ByteArrayInputStream(stored)).loadObject(cm.getId());

		assertEquals("x-cmap/x-storable", back.getResourceInfoRef().getResourceMIMETypeRef().toString());
		// The resource id is the map's own id.
		assertEquals(back.getId(), back.getResourceInfoRef().getResourceId());
		assertEquals(List.of(labels), labelsOf(back.getConceptRefs()));
		Concept plants = back.getRootConceptRef();
		assertEquals("Plants", plants.getLabel());
		// Back references point at the map that was read back, not at the original.
		assertSame(back, plants.getConceptMapRef());
		Connection con1 = (Connection) plants.getOutgoingConnectionRefs().nextElement();
		LinkingPhrase have = (LinkingPhrase) con1.getSecondNodeRef();
		// The linking phrase reached through con1 is the same object as the one in the map's list,
		// so a node referred to from two places comes back as one object.
		assertSame(have, back.getLinkingPhraseRefs().nextElement());
		Connection con2 = (Connection) have.getOutgoingConnectionRefs().nextElement();
		assertEquals("Leaves\nAnd\nRoots.", con2.getSecondNodeRef().getLabel());
		// Connections come back in the order they were added.
		assertEquals(List.of(con1, con2), Collections.list(back.getConnectionRefs()));

		Proposition prop = (Proposition) back.getPropositionRefs().nextElement();
		assertEquals(List.of(con1, con2), Collections.list(prop.getConnectionRefs()));
		// The proposition's nodes run along its chain: the concept, the linking phrase, the
		// concept.
		assertEquals(List.of("Plants", "Have", "Leaves\nAnd\nRoots."), labelsOf(Collections.enumeration(List.of(prop.getNodes()))));

		GraphicalConceptMap gcmBack = (GraphicalConceptMap) back.getSelectedGraphicalRepRef();
		assertSame(back, gcmBack.getConceptMapRef());
		assertEquals(Integer.valueOf(3), gcmBack.getStyleSheet().get("nlk.base.graphicalconnection.direction"));
		StyleSheet plantsStyles = ((GraphicalEntity) plants.getGraphicalRepRef(gcmBack.getId())).getStyleSheet();
		assertEquals(new ExtInsets(15, 15, 15, 15), plantsStyles.get("nlk.base.graphicalconcept.insets"));
		assertTrue(plantsStyles.get("nlk.base.graphicalconcept.background.bitmap") instanceof ExtImageIcon);
		StyleSheet haveStyles = ((GraphicalEntity) have.getGraphicalRepRef(gcmBack.getId())).getStyleSheet();
		// One StyleSheet object is shared by the reps of "have" and of the node con2 leads to, and
		// it is still shared after the trip.
		assertSame(haveStyles, ((GraphicalEntity) con2.getSecondNodeRef().getSelectedGraphicalRepRef()).getStyleSheet());
		ExtColor color = (ExtColor) haveStyles.get("nlk.base.graphicallinkingphrase.background.color");
		// The colour is transparent yet keeps black's RGB value.
		assertTrue(color.isTransparent());
		assertEquals(Color.black.getRGB(), color.getRGB());

		assertFalse(back.getTransientEntityRefs().hasMoreElements());
		assertNull(back.getTrans("CMAPCOMP_REF"));

		SerializingObjectDefroster wrong = new SerializingObjectDefroster(new ByteArrayInputStream(stored));
		// A new ObjectId differs from the stored map's id, so loading by it fails rather than
		// returning the map.
		assertThrows(DefrostXcp.class, () -> wrong.loadObject(new ObjectId()));
	}

	/**
	 * Collects the label of each Node in enumeration order, so the List equality above compares
	 * the labels pairwise.
	 */
	private static List labelsOf(java.util.Enumeration nodes) {
		Vector v = new Vector();
		while (nodes.hasMoreElements())
			v.add(((Node) nodes.nextElement()).getLabel());
		return v;
	}
}
