/*
 * Checks how SortableTreeModel orders a folder's children and how changes made through one model
 * are passed to its peers. Each sort shows folders before resources, the loading node first, and
 * leaves the nodes' own child order untouched. The second test joins three models through
 * PeerTreeModelListener and records, with Recorder, the events the peers report, with their
 * indices in each peer's own order.
 */
package nlk.folderBrowser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * The orders in which the views show a folder's contents, and how a change made through one
 * view's model reaches the other views of the same nodes.
 */
class SortableTreeModelTest {

	private ViewNode root = new ViewNode();
	/**
	 * The loading node is added to the root like any other child; every order below still shows it
	 * first.
	 */
	private ViewNode loading = new LoadingNode(new DefaultTreeModel(root));
	private ViewNode zeta = folder("zeta", 2), eta = folder("Eta", 5);
	private ViewNode map = resource("A map", "x-cmap/x-storable", 1), text = resource("b.txt", "text/plain", 3);

	SortableTreeModelTest() {
		// Children are added out of every sort order, so the root's own order is text, zeta, map,
		// loading, eta.
		for (ViewNode vn : new ViewNode[] { text, zeta, map, loading, eta })
			root.add(vn);
	}

	@Test
	void foldersComeBeforeResourcesInEachOrderAndTheNodesKeepTheirOwn() {
		SortableTreeModel model = new SortableTreeModel(root, 0);
		assertArrayEquals(new Object[] { loading, eta, zeta, map, text }, shown(model));
		model.sortBy(1);
		// The direction set by toggleSortDirection stays when the sort column changes: after the
		// toggle, sorting by column 0 gives zeta before eta and text before map, the reverse of
		// the first order.
		assertArrayEquals(new Object[] { loading, eta, zeta, text, map }, shown(model));
		model.sortBy(2);
		assertArrayEquals(new Object[] { loading, zeta, eta, map, text }, shown(model));
		model.toggleSortDirection();
		assertArrayEquals(new Object[] { loading, eta, zeta, text, map }, shown(model));
		model.sortBy(0);
		assertArrayEquals(new Object[] { loading, zeta, eta, text, map }, shown(model));
		// Sorting changes only what the model shows; the root still has text as its first child.
		assertEquals(text, root.getChildAt(0));
	}

	@Test
	void changesReachThePeerModelsInTheirOwnOrder() {
		// All three models share one Vector of peers, and each gets its own PeerTreeModelListener
		// on that Vector.
		Vector models = new Vector();
		SortableTreeModel source = new SortableTreeModel(root, 0), byDate = new SortableTreeModel(root, 2),
				inZeta = new SortableTreeModel(zeta, 0);
		for (SortableTreeModel m : new SortableTreeModel[] { source, byDate, inZeta }) {
			models.add(m);
			m.addTreeModelListener(new PeerTreeModelListener(models));
		}
		Recorder seen = new Recorder(), seenInZeta = new Recorder();
		byDate.addTreeModelListener(seen);
		inZeta.addTreeModelListener(seenInZeta);

		ViewNode alpha = folder("alpha", 4);
		source.insertNodeInto(alpha, root, 0);
		// Sorted by time, alpha at 4 lands after loading and zeta at 2, so byDate reports it at
		// index 2.
		assertEquals("inserted [2] " + alpha, seen.last);
		source.removeNodeFromParent(map);
		// In byDate the root shows loading, zeta, alpha, eta, map, text, so map is removed from
		// index 4.
		assertEquals("removed [4] " + map, seen.last);
		source.nodeChanged(eta);
		assertEquals("changed [3] " + eta, seen.last);
		((FolderNode) eta).setResourceInfo(info("zulu", "x-nlk-project/x-binary", 5));
		source.nodeChanged(eta);
		// Renaming eta to zulu moves it past zeta in the source's name order, so byDate gets a
		// structure change with no indices.
		assertEquals("structure null ", seen.last, "a rename that moves the node reorders the views");
		// None of the root's changes reach the model rooted at zeta.
		assertEquals(0, seenInZeta.count);
		ViewNode inner = folder("inner", 6);
		source.insertNodeInto(inner, zeta, 0);
		assertEquals("inserted [0] " + inner, seenInZeta.last);
		assertEquals("inserted [0] " + inner, seen.last);

		((PeerTreeModelListener) source.getTreeModelListeners()[0]).setEnabled(false);
		source.nodeStructureChanged(root);
		assertEquals("inserted [0] " + inner, seen.last);
	}

	private static Object[] shown(SortableTreeModel model) {
		// Reads the children through the model, so the result is the sorted order the model shows.
		Object[] shown = new Object[model.getChildCount(model.getRoot())];
		for (int i = 0; i < shown.length; i++)
			shown[i] = model.getChild(model.getRoot(), i);
		return shown;
	}

	private static FolderNode folder(String name, long time) {
		// Folders use the project MIME type, and the number becomes the modified time, which
		// sorting by column 2 compares.
		return new FolderNode(info(name, "x-nlk-project/x-binary", time), null, new ObjectId(), null);
	}

	private static ResourceNode resource(String name, String type, long time) {
		return new ResourceNode(info(name, type, time), new ObjectId(), null);
	}

	private static ResourceInfo info(String name, String type, long time) {
		// The type is split at the slash into major and minor parts, so it must contain exactly
		// one slash part on each side.
		String[] t = type.split("/");
		ResourceInfo ri = new ResourceInfo(name, "", "", "", new MIMEType(t[0], t[1]));
		ri.setTimeResourceModifiedRef(new ExtDate(time));
		return ri;
	}

	/** Remembers the last event a model reported, with its indices. */
	private static class Recorder implements TreeModelListener {
		String last = "";
		/**
		 * Counts every event, so a count of zero proves no event arrived at all.
		 */
		int count;

		public void treeNodesChanged(TreeModelEvent e) {
			record("changed", e);
		}

		public void treeNodesInserted(TreeModelEvent e) {
			record("inserted", e);
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			record("removed", e);
		}

		public void treeStructureChanged(TreeModelEvent e) {
			record("structure", e);
		}

		private void record(String kind, TreeModelEvent e) {
			count++;
			// Builds the kind, the child indices and the first child, as in inserted [2] alpha; a
			// structure change with no indices gives structure null followed by a space.
			last = kind + " " + java.util.Arrays.toString(e.getChildIndices()) + " "
					+ (e.getChildren() == null ? "" : e.getChildren()[0]);
		}
	}
}
