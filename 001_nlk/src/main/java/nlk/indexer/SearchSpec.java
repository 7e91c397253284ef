package nlk.indexer;

import java.util.Vector;

import nlk.util.CMapComponent;

/**
 * What a Search looks for and where: the queries (Lucene syntax for My Cmaps and Places, plain
 * words for the Web) and the choices of the search panel.
 */
public class SearchSpec {
	/**
	 * The three queries start empty, not null, so a site searched without its query set still gets
	 * a string.
	 */
	public String localQuery = "";
	public String serverQuery = "";
	public String webQuery = "";
	public boolean searchLocal;
	public boolean searchServer;
	public boolean searchWeb;
	public String rootWebQuery;
	public String encodedCm;
	public String wsSearchType;
	public boolean restrictSelected;
	/** The server ids of the folder restrictions. */
	public Vector restrictedLocations;
	public Vector typeRestrictions;
	public boolean typeRestrictSelected;
	public CMapComponent cmc;
}
