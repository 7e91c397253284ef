/*
 * Wires Plants to the linking phrase "have", and "have" on to Leaves, Roots and a second linking
 * phrase "and". It checks the path trees around "have" and builds propositions from them. It also
 * checks that Proposition and ConceptMap refuse chains that are empty, do not start and end at a
 * concept, run in reverse, branch, have a gap, or use a connection outside the map.
 */
package nlk.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * Propositions along concept -> linking phrase -> concept chains, as CMapPropositionMod builds
 * them, and the chains they refuse.
 */
class PropositionTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own map, which map() wires
	 * up before it runs.
	 */
	ConceptMap cm = new ConceptMap();
	Concept plants = new Concept("Plants"), leaves = new Concept("Leaves"), roots = new Concept("Roots");
	LinkingPhrase have = new LinkingPhrase("have"), lp2 = new LinkingPhrase("and");
	Connection toHave, toLeaves, toRoots, haveToAnd;

	@BeforeEach
	void map() throws Exception {
		toHave = connect(plants, have);
		toLeaves = connect(have, leaves);
		toRoots = connect(have, roots);
		haveToAnd = connect(have, lp2);
	}

	@Test
	void chainsThroughALinkingPhrase() throws Exception {
		// Only paths that end at a concept are listed, so haveToAnd, which ends at the linking
		// phrase "and", gives no path.
		Vector paths = ConceptMap.getOutgoingConnectionsTreeVector(have);
		assertEquals(List.of(List.of(toLeaves), List.of(toRoots)), paths);
		assertEquals(List.of(List.of(toHave)), ConceptMap.getIncomingConnectionsTreeVector(have));
		for (int i = 0; i < paths.size(); i++) {
			Vector path = (Vector) paths.elementAt(i);
			// Prefixing toHave makes each path run concept -> linking phrase -> concept.
			path.add(0, toHave);
			cm.addPropositionRef(new Proposition(path));
		}
		Proposition first = (Proposition) cm.getPropositionRefs().nextElement();
		assertArrayEquals(new Node[] { plants, have, leaves }, first.getNodes());
		// A new Proposition over the same connections is found, so the map matches propositions by
		// their connections, not by identity.
		assertTrue(cm.containsPropositionRef(new Proposition(new Vector(List.of(toHave, toRoots)))));

		Proposition direct = new Proposition();
		// A single connection straight from one concept to another also makes a proposition.
		direct.addConnectionRef(connect(plants, roots));
		cm.addPropositionRef(direct);
		assertEquals(3, java.util.Collections.list(cm.getPropositionRefs()).size());
		// Adding the same proposition twice throws, and once it is removed, removing it again
		// throws ItemNotFoundXcp.
		assertThrows(DuplicateElementXcp.class, () -> cm.addPropositionRef(direct));
		cm.removeProposition(direct.getId());
		assertThrows(ItemNotFoundXcp.class, () -> cm.removeProposition(direct.getId()));
		assertFalse(cm.containsPropositionRef(direct));
	}

	@Test
	void brokenChainsAreRefused() throws Exception {
		// Refused in turn: no connection, a start at a linking phrase, an end at one, a second
		// linking phrase, and a reversed order.
		assertThrows(InvalidParameterXcp.class, () -> new Proposition(new Vector()));
		assertThrows(InvalidParameterXcp.class, () -> new Proposition(new Vector(List.of(toLeaves))));
		assertThrows(InvalidParameterXcp.class, () -> new Proposition(new Vector(List.of(toHave))));
		assertThrows(InvalidParameterXcp.class, () -> new Proposition(new Vector(List.of(toHave, haveToAnd))));
		assertThrows(InvalidParameterXcp.class, () -> new Proposition(new Vector(List.of(toLeaves, toHave))));
		Proposition p = new Proposition(new Vector(List.of(toHave, toLeaves)));
		// A chain already ending at a concept takes no more connections, and one that starts away
		// from the chain's end is refused.
		assertThrows(InvalidParameterXcp.class, () -> p.addConnectionRef(toRoots));
		Proposition gap = new Proposition();
		gap.addConnectionRef(toHave);
		assertThrows(InvalidParameterXcp.class, () -> gap.addConnectionRef(connect(lp2, roots)));
		// outside is never added to cm or to its nodes' connection lists, so the map refuses a
		// proposition that Proposition itself accepted.
		Connection outside = new Connection(plants, leaves);
		Proposition notInMap = new Proposition();
		notInMap.addConnectionRef(outside);
		assertThrows(InvalidParameterXcp.class, () -> cm.addPropositionRef(notInMap));
	}

	/**
	 * Adds each end to cm unless it is already in a map, then registers the connection at both
	 * ends and in the map, so a node shared by several connections is added once.
	 */
	private Connection connect(Node from, Node to) throws Exception {
		for (Node n : new Node[] { from, to }) {
			if (n.getConceptMapRef() == null) {
				if (n instanceof Concept)
					cm.addConceptRef((Concept) n);
				else
					cm.addLinkingPhraseRef((LinkingPhrase) n);
			}
		}
		Connection con = new Connection(from, to);
		from.addOutgoingConnectionRef(con);
		to.addIncomingConnectionRef(con);
		cm.addConnectionRef(con);
		return con;
	}
}
