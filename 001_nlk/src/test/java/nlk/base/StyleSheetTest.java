/*
 * A StyleSheet answers from its own entries first and then from its parent. getKeys lists only its
 * own keys, while getAllKeys and getAllKeysStartingWith include the parent's as well, each key
 * once.
 */
package nlk.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Style lookup through the parent chain.
 */
class StyleSheetTest {

	@Test
	void lookupFallsBackToTheParent() {
		StyleSheet defaults = new StyleSheet();
		defaults.put("nlk.base.GraphicalConcept.line.thickness", Integer.valueOf(1));
		defaults.put("nlk.base.graphicalconcept.border.shape", Integer.valueOf(3));
		defaults.put("nlk.base.graphicalconnection.line.style", Integer.valueOf(4));
		StyleSheet own = new StyleSheet();
		own.setParent(defaults);
		own.put("nlk.base.graphicalconcept.border.shape", Integer.valueOf(2));

		// The own value 2 hides the parent's 3 for the same key.
		assertEquals(Integer.valueOf(2), own.get("nlk.base.graphicalconcept.border.shape"));
		assertEquals(Integer.valueOf(4), own.get("nlk.base.graphicalconnection.line.style"));
		// A key in neither sheet gives null.
		assertNull(own.get("nlk.base.graphicalconcept.text.font.size"));
		assertEquals(List.of("nlk.base.graphicalconcept.border.shape"), Collections.list(own.getKeys()));
		List keys = Collections.list(own.getAllKeysStartingWith("nlk.base.graphicalconcept"));
		// The prefix match ignores case, so the parent's "GraphicalConcept" key is included, the
		// connection key is not, and border.shape, held by both sheets, is counted once.
		assertEquals(Set.of("nlk.base.graphicalconcept.border.shape", "nlk.base.GraphicalConcept.line.thickness"), Set.copyOf(keys));
		assertEquals(2, keys.size());
		// The parent's three keys include the one own key, so there are three in all.
		assertEquals(3, Collections.list(own.getAllKeys()).size());

		// After a null is put, the lookup falls back to the parent's 3.
		own.put("nlk.base.graphicalconcept.border.shape", null);
		assertEquals(Integer.valueOf(3), own.get("nlk.base.graphicalconcept.border.shape"));
	}
}
