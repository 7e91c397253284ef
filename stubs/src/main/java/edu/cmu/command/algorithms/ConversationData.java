// Stand-in for the Command experiment engine (edu.cmu.command, not published): a conversation data set.
package edu.cmu.command.algorithms;

import java.util.ArrayList;
import java.util.List;

/** The rows of a conversation (from, to, topic, ...), with its actors and topics in the order they first occur. */
public class ConversationData {
	private String _name = "";
	private final String[] _columns;
	private final List<String[]> _rows;
	private final List<String> _actors = new ArrayList<String>();
	private final List<String> _topics = new ArrayList<String>();

	public ConversationData(String[] columns, List<String[]> rows) {
		_columns = columns;
		_rows = rows;
		for (String[] r : rows)
			for (int c = 0; c < r.length && c < 3; c++)
				if (r[c].length() > 0 && !(c < 2 ? _actors : _topics).contains(r[c]))
					(c < 2 ? _actors : _topics).add(r[c]);
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String[] getColumns() {
		return _columns;
	}

	public List<String[]> getRows() {
		return _rows;
	}

	public List getActors() {
		return _actors;
	}

	public List getTopics() {
		return _topics;
	}
}
