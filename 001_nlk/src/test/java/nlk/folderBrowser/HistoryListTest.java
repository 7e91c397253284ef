/*
 * Checks that HistoryList keeps each resource once, puts the newest entry first, drops the oldest
 * beyond the maximum and tells listeners of each change. It also checks that its comparators order
 * entries by date, in either direction, and by name.
 */
package nlk.folderBrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceReference;

/**
 * The History: the resources opened most recently, each once, newest first.
 */
class HistoryListTest {

	/**
	 * One server id for all entries; each entry still gets new ids of its own, so only a reused
	 * reference is the same resource.
	 */
	private ObjectId server = new ObjectId();

	@Test
	void aResourceOpenedAgainMovesToTheFrontAndTheOldestFallOff() {
		HistoryList list = new HistoryList();
		// The count is kept in an array so the listener lambda can change it.
		int[] changes = { 0 };
		list.addListDataListener(() -> changes[0]++);
		list.setMaxEntries(3);
		HistoryEntry a = entry("a", 1), b = entry("b", 2), c = entry("c", 3);
		list.addEntry(a);
		list.addEntry(b);
		list.addEntry(c);
		// aAgain reuses a's reference with a later date, so it replaces a instead of adding a
		// fourth entry.
		HistoryEntry aAgain = new HistoryEntry(a._ref, "a", a._mimeType, new Vector(), new Date(4));
		list.addEntry(aAgain);
		assertEquals(3, list.size());
		assertSame(aAgain, list.firstElement());
		// Before this the order is aAgain, c, b; adding d gives d, aAgain, c, so b falls off and c
		// is last.
		list.addEntry(entry("d", 5));
		assertEquals(3, list.size());
		assertSame(c, list.lastElement());
		list.clear();
		assertEquals(0, list.size());
		assertEquals(7, changes[0]);
	}

	@Test
	void theHistoryIsSortedNewestFirstUntilTheDirectionIsToggled() {
		Vector entries = new Vector();
		entries.add(entry("b", 1));
		entries.add(entry("a", 3));
		entries.add(entry("c", 2));
		HistoryList.HistoryListComparator byDate = new HistoryList.DateComparator();
		// The date comparator puts the newest first: a at 3, c at 2, b at 1 gives "a c b". Setting
		// _ascend reverses this.
		Collections.sort(entries, byDate);
		assertEquals("a c b", names(entries));
		byDate._ascend = true;
		Collections.sort(entries, byDate);
		assertEquals("b c a", names(entries));
		Collections.sort(entries, new HistoryList.NameComparator());
		assertEquals("a b c", names(entries));
	}

	private HistoryEntry entry(String name, long time) {
		Vector path = new Vector();
		path.add("My Cmaps");
		return new HistoryEntry(new ResourceReference(server, new ObjectId(), new ObjectId()), name,
				new MIMEType("text", "plain"), path, new Date(time));
	}

	private static String names(Vector entries) {
		StringBuilder sb = new StringBuilder();
		for (Object e : entries)
			sb.append(sb.length() > 0 ? " " : "").append(((HistoryEntry) e)._resourceName);
		return sb.toString();
	}
}
