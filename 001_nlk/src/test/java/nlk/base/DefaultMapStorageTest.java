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

/**
 * The sample map of CMapViewerMod.generateDefaultMap, stored as an x-storable map and read back
 * through SerializingObjectDefroster.
 */
class DefaultMapStorageTest {

	/** Stands for the graphical rep of a node: it holds the node's style sheet. */
	static class Rep extends GraphicalEntity {
		Rep(Entity e, GraphicalConceptMap gcm, StyleSheet ss) {
			super(e);
			_gcmId = gcm.getId();
			_ss = ss;
		}

		@Override
		public ObjectId getGraphicalContainerId() {
			return _gcmId;
		}

		final ObjectId _gcmId;
		final StyleSheet _ss;
	}

	@Test
	void defaultMapSurvivesStorage() throws Exception {
		ConceptMap cm = new ConceptMap();
		ResourceInfo ri = new ResourceInfo(cm, "Plants", "Simple Map", "Alex Sample", "Alex Sample", new MIMEType("x-cmap", "x-storable"));
		cm.setResourceInfoRef(ri);
		String[] labels = { "Plants", "Leaves\nAnd\nRoots.", "wwwww", "WWWWW", "ggygg", "WgWyWg" };
		Concept[] c = new Concept[labels.length];
		for (int i = 0; i < labels.length; i++) {
			c[i] = new Concept(labels[i]);
			cm.addConceptRef(c[i]);
		}
		LinkingPhrase lp1 = new LinkingPhrase("Have");
		cm.addLinkingPhraseRef(lp1);
		Connection cn1 = new Connection(c[0], lp1);
		c[0].addOutgoingConnectionRef(cn1);
		lp1.addIncomingConnectionRef(cn1);
		cm.addConnectionRef(cn1);
		Connection cn2 = new Connection(lp1, c[1]);
		lp1.addOutgoingConnectionRef(cn2);
		c[1].addIncomingConnectionRef(cn2);
		cm.addConnectionRef(cn2);

		ExtColor cTrans = new ExtColor(Color.black);
		cTrans.setTransparent(true);
		StyleSheet ss = new StyleSheet();
		ss.put("nlk.base.graphicallinkingphrase.border.shape", Integer.valueOf(3));
		ss.put("nlk.base.graphicallinkingphrase.background.color", cTrans);
		StyleSheet ss2 = new StyleSheet();
		ss2.put("nlk.base.graphicalconcept.insets", new ExtInsets(15, 15, 15, 15));
		ss2.put("nlk.base.graphicalconcept.background.bitmap", new ExtImageIcon(null));
		StyleSheet ssCM = new StyleSheet();
		ssCM.put("nlk.base.graphicalconnection.direction", Integer.valueOf(3));

		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		gcm.put("styleSheet", ssCM);
		c[0].addGraphicalRepRef(gcm, new Rep(c[0], gcm, ss2));
		lp1.addGraphicalRepRef(gcm, new Rep(lp1, gcm, ss));
		c[1].addGraphicalRepRef(gcm, new Rep(c[1], gcm, ss));

		// as CMapPropositionMod does when cn2 is added
		Vector path = (Vector) ConceptMap.getIncomingConnectionsTreeVector(lp1).elementAt(0);
		path.add(cn2);
		cm.addPropositionRef(new Proposition(path));
		cm.addTransientEntityRef(new Concept("not stored"));
		cm.putTrans("CMAPCOMP_REF", "not stored");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(cm);
		}
		byte[] stored = bos.toByteArray();

		ConceptMap back = (ConceptMap) new SerializingObjectDefroster(new ByteArrayInputStream(stored)).loadObject(cm.getId());

		assertEquals("x-cmap/x-storable", back.getResourceInfoRef().getResourceMIMETypeRef().toString());
		assertEquals(back.getId(), back.getResourceInfoRef().getResourceId());
		assertEquals(List.of(labels), labelsOf(back.getConceptRefs()));
		Concept plants = back.getRootConceptRef();
		assertEquals("Plants", plants.getLabel());
		assertSame(back, plants.getConceptMapRef());
		Connection con1 = (Connection) plants.getOutgoingConnectionRefs().nextElement();
		LinkingPhrase have = (LinkingPhrase) con1.getSecondNodeRef();
		assertSame(have, back.getLinkingPhraseRefs().nextElement());
		Connection con2 = (Connection) have.getOutgoingConnectionRefs().nextElement();
		assertEquals("Leaves\nAnd\nRoots.", con2.getSecondNodeRef().getLabel());
		assertEquals(List.of(con1, con2), Collections.list(back.getConnectionRefs()));

		Proposition prop = (Proposition) back.getPropositionRefs().nextElement();
		assertEquals(List.of(con1, con2), Collections.list(prop.getConnectionRefs()));
		assertEquals(List.of("Plants", "Have", "Leaves\nAnd\nRoots."), labelsOf(Collections.enumeration(List.of(prop.getNodes()))));

		GraphicalConceptMap gcmBack = (GraphicalConceptMap) back.getSelectedGraphicalRepRef();
		assertSame(back, gcmBack.getConceptMapRef());
		assertEquals(Integer.valueOf(3), ((StyleSheet) gcmBack.get("styleSheet")).get("nlk.base.graphicalconnection.direction"));
		StyleSheet plantsStyles = ((Rep) plants.getGraphicalRepRef(gcmBack.getId()))._ss;
		assertEquals(new ExtInsets(15, 15, 15, 15), plantsStyles.get("nlk.base.graphicalconcept.insets"));
		assertTrue(plantsStyles.get("nlk.base.graphicalconcept.background.bitmap") instanceof ExtImageIcon);
		StyleSheet haveStyles = ((Rep) have.getGraphicalRepRef(gcmBack.getId()))._ss;
		assertSame(haveStyles, ((Rep) con2.getSecondNodeRef().getSelectedGraphicalRepRef())._ss);
		ExtColor color = (ExtColor) haveStyles.get("nlk.base.graphicallinkingphrase.background.color");
		assertTrue(color.isTransparent());
		assertEquals(Color.black.getRGB(), color.getRGB());

		assertFalse(back.getTransientEntityRefs().hasMoreElements());
		assertNull(back.getTrans("CMAPCOMP_REF"));

		SerializingObjectDefroster wrong = new SerializingObjectDefroster(new ByteArrayInputStream(stored));
		assertThrows(DefrostXcp.class, () -> wrong.loadObject(new ObjectId()));
	}

	private static List labelsOf(java.util.Enumeration nodes) {
		Vector v = new Vector();
		while (nodes.hasMoreElements())
			v.add(((Node) nodes.nextElement()).getLabel());
		return v;
	}
}
