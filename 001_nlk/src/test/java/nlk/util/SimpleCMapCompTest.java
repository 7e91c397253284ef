package nlk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;

/**
 * Pictures of the sample map of CMapViewerMod.generateDefaultMap, as the print preview and the
 * thumbnails draw it.
 */
class SimpleCMapCompTest {

	@Test
	void drawsTheWholeMapScaledToItsSize() throws Exception {
		ConceptMap cm = CMapComponentTest.defaultMap();
		cm.put(ConceptMap.HEADER_TEXT_KEY, "Header");
		GraphicalConceptMap gcm = (GraphicalConceptMap) cm.getSelectedGraphicalRepRef();
		SimpleCMapComp scmc = new SimpleCMapComp(gcm);
		// The preferred size is the 500 × 500 canvas of the map.
		assertEquals(new Dimension(500, 500), scmc.getPreferredSize());
		scmc.drawHeadersAndFooters(true);
		// At half size every map coordinate halves, so the lone concepts at x 400 appear near x
		// 200, which the check below requires to be over 150.
		scmc.setSize(250, 250);
		BufferedImage img = CMapComponentTest.paint(scmc);

		// the four lone concepts stand at x 400 near the top of a map about 500 high
		int rgb = ((Color) new DrawingContext().get("nlk.base.graphicalconcept.background.color", null)).getRGB();
		int n = 0;
		boolean bInPlace = true;
		for (int y = 0; y < 250; y++) {
			for (int x = 0; x < 250; x++) {
				if (img.getRGB(x, y) == rgb) {
					n++;
					// Every pixel in the concept background colour must fall in that region; a
					// single one outside fails the test.
					bInPlace &= x > 150 && y < 100;
				}
			}
		}
		assertTrue(n > 50 && bInPlace, n + " pixels");

		int dark = 0;
		// The header is drawn across the top rows near the middle; a blue channel under 100 counts
		// as dark text.
		for (int y = 0; y < 16; y++)
			for (int x = 100; x < 150; x++)
				if ((img.getRGB(x, y) & 0xff) < 100)
					dark++;
		assertTrue(dark > 10, "header " + dark);
	}
}
