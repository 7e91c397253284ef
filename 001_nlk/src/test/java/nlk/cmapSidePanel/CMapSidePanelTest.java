/*
 * Builds a side panel inside a split pane and adds two buttons, each with its own component.
 * Checks lookup by type, rejection of a duplicate type, button order, and that a button shows only
 * its component while collapsing removes it.
 */
package nlk.cmapSidePanel;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JLabel;
import javax.swing.JSplitPane;

import nlk.exception.DuplicateElementXcp;

import org.junit.jupiter.api.Test;

/**
 * The side panel as the modules use it: one button a type, a button shows its component and
 * folds it again.
 */
class CMapSidePanelTest {

	@Test
	void aButtonShowsItsComponentAndFoldsIt() throws Exception {
		CMapSidePanel sp = new CMapSidePanel();
		// The split pane is not kept; it only gives the side panel a parent.
		new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sp, new JLabel());
		JLabel templates = new JLabel("templates");
		JLabel props = new JLabel("propositions");
		sp.addSidePanelButton(null, null, null, "Templates", "TemplateSidePanel", templates, null, 4000);
		sp.addSidePanelButton(null, null, null, "Propositions", "PropositionSidePanel", props, null, 3000);
		assertThrows(DuplicateElementXcp.class, () -> sp.addSidePanelButton(null, null, null, "Again", "TemplateSidePanel", new JLabel(), null, 1));

		CMapSidePanelButton b = sp.getSidePanelButton("TemplateSidePanel");
		assertNull(sp.getSidePanelButton("NameSpaceSidePanel"));
		// Buttons are ordered by the last argument, lowest first. The button added second with
		// 3000 comes before the one added first with 4000.
		assertSame(sp.getSidePanelButton("PropositionSidePanel"), sp._buttonBar.getComponent(0));

		b.doClick();
		assertSame(sp, templates.getParent());
		sp.getSidePanelButton("PropositionSidePanel").doClick();
		// Clicking another button takes the previous component out of the panel.
		assertNull(templates.getParent());
		assertSame(sp, props.getParent());
		sp.getSidePanelButton("PropositionSidePanel").collapseParentSidePanel();
		assertNull(props.getParent());
	}
}
