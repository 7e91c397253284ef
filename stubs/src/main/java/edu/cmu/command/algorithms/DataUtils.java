// Stand-in for the Command experiment engine (edu.cmu.command, not published): reads the data sets.
package edu.cmu.command.algorithms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DataUtils {
	/**
	 * Reads a CSV as the data set manager writes it: header lines up to END_HEADER, a line of column
	 * names, then one row a line (from, to, topic, ...).
	 */
	public static ConversationData loadConversationDataCsv(URL url) throws IOException {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null && !line.trim().equals("END_HEADER"))
				;
			if (line == null)
				throw new IOException("No END_HEADER line in " + url);
			String columns = br.readLine();
			List<String[]> rows = new ArrayList<String[]>();
			while ((line = br.readLine()) != null)
				if (line.trim().length() > 0)
					rows.add(line.trim().split("\\s*,\\s*", -1));
			return new ConversationData(columns == null ? new String[0] : columns.split("\\s*,\\s*"), rows);
		}
	}
}
