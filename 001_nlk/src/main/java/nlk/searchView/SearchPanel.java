/*
 * Collects a query from a controls panel, builds a SearchSpec for local, server or web searching,
 * and runs it on a daemon thread that streams hits into a results component. actionPerformed works
 * as a toggle: it stops a search still in progress, or else starts a new DoSearch. DoSearch.run
 * polls the Search every half second and passes each new hit to addResult. addResult filters out
 * unwanted results, converts each remaining one to a ResourceInfo and drops duplicates using
 * _htResults, which run clears when it finishes.
 */
package nlk.searchView;

import core.base.Core;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.InvalidParameterXcp;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.SearchSpec;
import nlk.indexer.WebSearchResult;
import nlk.indexer.search.Search;
import nlk.util.ServerList;

public class SearchPanel extends JPanel implements ActionListener
{
    /**
     * Supplies the query, search bounds and result type, and receives the busy status that
     * DoSearch sets at the start and end of run.
     */
    protected SearchControlsPanel _scp = null;
    protected SearchResultsComp _src = null;
    protected I18N _i18N = null;

    /**
     * Chosen at construction, passed on to both child components, and used to pick the initial
     * location and type values for the controls panel.
     */
    protected int _iMode = 0;

    /**
     * Delegates with mode 0, which leaves both initial values at 0.
     */
    public SearchPanel(I18N i18n, CoreWnd cw, Core c, core.base.Module m)
    {
        this(i18n, cw, c, m, 0);
    }

    public SearchPanel(I18N i18n, CoreWnd cw, Core c, core.base.Module m, int iMode)
    {
        _i18N = i18n;
        _iMode = iMode;

        int iLocation = 0;
        int iMT = 0;
        // Modes 1 and 3 give location 1 and type 3, and mode 2 gives location 1 and type 2. Any
        // other mode keeps both at 0.
        switch (_iMode)
        {
        case 1:
        case 3:
            iLocation = 1;
            iMT = 3;
            break;

        case 2:
            iLocation = 1;
            iMT = 2;
            break;
        }
        
        this.setBackground(SearchViewMod.TAB_BACKGROUND_COLOR);
        _scp = new SearchControlsPanel(_i18N, iLocation, iMT, _iMode);
        // Registering this panel makes each action from the controls panel arrive at
        // actionPerformed.
        _scp.addActionListener(this);
        _src = new SearchResultsComp(_i18N, cw, c, m, _iMode);

        setLayout(new BorderLayout());
        add(_scp, BorderLayout.NORTH);
        add(_src);
    }

    /**
     * The search most recently started; it is the only handle actionPerformed has for stopping it.
     */
    protected DoSearch _currentRunningSearch = null;

    /**
     * Compared with _scp.getSearchType() in run to choose which type-restriction clause to append.
     */
    protected static final int RT_ANY = 0;
    protected static final int RT_CMAP = 1;
    protected static final int RT_CLIP_ART = 2;
    protected static final int RT_IMAGE = 3;
    protected static final int RT_TEXT = 4;
    protected static final int RT_MOVIE = 5;
    protected static final int RT_AUDIO = 6;

    /**
     * Compared with _scp.getSearchBounds() in run; any other value takes the default branch, the
     * same as ST_MY_CMAPS.
     */
    protected static final int ST_MY_CMAPS = 0;
    protected static final int ST_MY_PLACES = 1;
    protected static final int ST_ALL_PLACES = 2;
    protected static final int ST_WEB = 3;

    public void actionPerformed(ActionEvent ae)
    {
        // An unfinished search means this event is a stop request. The search is stopped and the
        // method returns without clearing results or starting another search.
        if (_currentRunningSearch != null)
        {
            if (!_currentRunningSearch.isFinished())
            {
                _currentRunningSearch.stop();
                _currentRunningSearch = null;
                return;
            }
            _currentRunningSearch = null; // don't really need to do this
        }

        _src.clearAll();

        String sSearchString = _scp.getQuery().trim();
        // An empty query becomes "*", and the whole input is then wrapped as one quoted phrase, so
        // "  dog food " becomes "\"dog food\"".
        if (sSearchString.length() == 0)
      sSearchString = "*";
  sSearchString = "\"" + sSearchString + "\"";
        System.out.println("Search for: " + sSearchString);
        
        int iSearchBounds = _scp.getSearchBounds();

        _currentRunningSearch = new DoSearch();
        _currentRunningSearch._query = sSearchString;
        // The RT_ANY assignment is overwritten two lines later, so the controls panel's type
        // selection is the one that takes effect.
        _currentRunningSearch._iResType = RT_ANY;
        _currentRunningSearch._iWhereToSearch = iSearchBounds;
        _currentRunningSearch._iResType = _scp.getSearchType();
        
        // A daemon thread keeps a running search from holding the JVM open on exit.
        Thread thrd = new Thread(_currentRunningSearch);
        thrd.setDaemon(true);
        thrd.start();
    }

    public class DoSearch implements Runnable
    {
        public String _query = "";
        protected int _iWhereToSearch = ST_MY_CMAPS;
        public int _iResType = RT_ANY;
        protected Search _currentSearch = null;

        /**
         * Forwards the stop to the Search that run created.
         */
        public synchronized void stop()
        {
            _currentSearch.stop();
        }

        /**
         * Also reports finished before run has created its Search, so a search that has just been
         * started counts as finished until that point.
         */
        public boolean isFinished()
        {
            return ((_currentSearch == null) || (_currentSearch.isFinished()));
        }

        public void run()
        {
        	// _query is already quoted, so its first character is '"' and inner plus and minus
        	// signs can be escaped. For example, "\"a+b\"" becomes "\"a\\+b\"".
        	_query = escapeSpecialCharacters(_query.trim());
        	
        	_scp.setSearchStatus(true);
			// All flags start false and all queries start empty, so only the branch chosen below
			// enables a source. The later type filter also relies on the empty queries to skip
			// unused sources.
			SearchSpec ss = new SearchSpec();
			ss.localQuery = "";
			ss.serverQuery = "";
			ss.webQuery = "";
			ss.searchLocal = false;
			ss.searchServer = false;
			ss.searchWeb = false;
			
			switch(_iWhereToSearch)
			{
			// Unknown bounds are treated like ST_MY_CMAPS and search only locally with the query
			// as a required group.
			case ST_MY_CMAPS:
			default:
                ss.searchLocal = true;
				ss.localQuery = "+(" + _query + ")";
				break;
			case ST_ALL_PLACES:
				ss.searchLocal = true;
				ss.searchServer = true;
				ss.serverQuery = ss.localQuery = "+(" + _query + ")";
				break;
			// The local query is "+(q)". The server query adds a second required group of sid
			// terms, one for each preferred server, with colons in the id replaced by 'a'. With
			// preferred ids "X:1" and "Y:2", it becomes +(q) +(sid:(Xa1) sid:(Ya2)). With no
			// preferred server the group is "+()".
			case ST_MY_PLACES:	
				ss.searchLocal = true;
				ss.searchServer = true;	
				
				StringBuffer searchQuery = new StringBuffer("+(");
				searchQuery.append(_query);
				searchQuery.append(")");
				ss.localQuery = searchQuery.toString();
				searchQuery.append(" +(");
				
				// Adds server id terms to the query for all of the My Places		
				boolean bFirst = true;	
				Vector vServerInfos = ServerList.getServerList().getEntirePlacesList();					
				Enumeration en = vServerInfos.elements();
				ServerInfo si = null;
				while(en.hasMoreElements())
				{
					si = (ServerInfo) en.nextElement();					
					if (si.isPreferred())
					{
						if (bFirst) { bFirst = false; searchQuery.append("sid:("); }
						else searchQuery.append(" sid:(");
						searchQuery.append(si.getServerId().replace(':', 'a'));
						searchQuery.append(")");						
					}
				}		
				searchQuery.append(")");	
				ss.serverQuery = searchQuery.toString();
				break;
			// A web search gets the escaped query without the "+(...)" wrapping and with type
			// restriction switched off.
			case ST_WEB:
				ss.searchWeb = true;
				ss.typeRestrictSelected = false;
				ss.webQuery = _query;
				ss.wsSearchType = "Selection Search";
				break;
			}
			
			// Skipped for web searches and for RT_ANY. A type value with no case leaves sResType
			// empty, so nothing is appended.
			if (_iWhereToSearch != ST_WEB && _iResType != RT_ANY)
			{
				String sResType = "";
				switch(_iResType)
				{
				case RT_CMAP:
					sResType = " +(cmap:x)";
					break;
				case RT_CLIP_ART:
					sResType = " +(otherinfo:" + "CLIP_ART)";
					break;
				case RT_IMAGE:
					sResType = " +(image:x)";
					break;
				case RT_TEXT:
					sResType = " +(text:x)";
					break;
				case RT_MOVIE:
					sResType = " +(movie:x)";
					break;
				case RT_AUDIO:
					sResType = " +(audio:x)";
					break;					
				}				
				if (sResType.length() > 0)
				{
					ss.typeRestrictSelected = true;
					// Appended only to queries that are in use; for example, RT_IMAGE with
					// ST_ALL_PLACES gives both queries the suffix " +(image:x)".
					if (ss.serverQuery.length() > 0)
						ss.serverQuery += sResType;
					if (ss.localQuery.length() > 0)
						ss.localQuery += sResType;
				}				
			}
			
			_currentSearch = new Search(ss);
            _currentSearch.start();

            Object[] hits = null;
            // i persists across polls and the final drain, so each hit index is passed to
            // addResult once.
            int i=0;
            
			while (!_currentSearch.isFinished())
            {
            	java.util.List l = _currentSearch.getHits();
            	hits = l.toArray();

                for (; i < hits.length; i++)
                {
                    // An exception is printed for each failing hit so that one bad hit does not
                    // end the loop.
                    try
                    {
                        addResult((SearchResult)hits[i]);
                     }
                    catch (Exception xcp)
                    {
                        xcp.printStackTrace();
                    }
                }

                // sleep for half a second
                try
                {
                  Thread.sleep(500);
                }
                catch (InterruptedException ie)
                {
                }
            }

            // A final pass after isFinished picks up hits that arrived since the last poll.
            java.util.List l = _currentSearch.getHits();
            hits = l.toArray();

            for (; i < hits.length; i++)
            {
              try
              {
                  addResult((SearchResult)hits[i]);
              }
              catch (Exception xcp)
              {
                xcp.printStackTrace();
              }
            }

            // Emptying the duplicate table lets the next search show results that this one already
            // showed.
            _htResults.clear();   
            _scp.setSearchStatus(false); 
        }
    }
    
	/**
	 * Puts a backslash before '+' or '-' unless it is the first character or follows a space, so
	 * "a-b -c" becomes "a\-b -c".
	 */
	public static String escapeSpecialCharacters (String query)
	{
		StringBuffer res = new StringBuffer();
		char[] specialChars = {'+', '-'};
		
		for(int j=0; j<query.length(); j++)
		{	
			for (int i=0; i<specialChars.length; i++)
			{
				if ((query.charAt(j) == specialChars[i]) && (j > 0) && (query.charAt(j-1) != ' '))
				{
					res.append("\\");	
				}
			}
			res.append(query.charAt(j));
		}
		
		return res.toString();
		
	}

    /**
     * Duplicate-detection keys of the form "resourceId:cachedServerId", filled by addResult during
     * a run.
     */
    protected Hashtable<String, String> _htResults = new Hashtable<String, String>(11);

    public void addResult(SearchResult sr)
    {
        // Skip the placeholder result that says no resources were found
        if (sr.getName() != null)
          if (sr.getName().equals("No resources found in my Cmaps"))
            return;

        // Results with a null MIME type, the unknown type, or a type beginning with the project or
        // alias prefix are not shown.
        if (sr.getMIMEType() == null)
          return;
        if (sr.getMIMEType().toString().equals("x-unknown/x-unknown"))
          return;
        if (sr.getMIMEType().toString().startsWith("x-nlk-project"))
          return;
        if (sr.getMIMEType().toString().startsWith("x-nlk-alias"))
          return;

        // Search results of any other kind leave ri null and are dropped.
        ResourceInfo ri = null;
        if (sr instanceof ResourceSearchResult)
        {
            ri = getResInfoFromResSrcResult((ResourceSearchResult)sr);
        }
        else if (sr instanceof WebSearchResult)
        {
            ri = getResInfoFromWebSrcResult((WebSearchResult)sr);
        }

        if (ri != null)
        {
            try
            {
                // A null resource id throws a NullPointerException here, and the catch below drops
                // the result instead of showing it.
                String sTmp = ri.getResourceId().toString() + ":" +
                    String.valueOf(ri.getCachedServerId());

                if (_htResults.get(sTmp) != null)
                {
                  System.out.println("===>>> " +
                    "Ignoring a Duplicate Search Result!!! " + sTmp);
                  return;
                }
                else
                  _htResults.put(sTmp, sTmp);
            }
            catch (NullPointerException xcp)
            {
                return;
            }

            // Reached only for the first occurrence of each key.
            _src.addResource(ri);
        }
    }

    /**
     * Returns null when there is no URL. Otherwise it builds a ResourceInfo with a fresh id, marks
     * it as a web resource and stores the URL as its filename.
     */
    public static ResourceInfo getResInfoFromWebSrcResult(WebSearchResult wsr)
    {
        String url = wsr.getUrl();
        if (url == null) return null;

        ResourceInfo ri = new ResourceInfo(new ObjectId());
        ri.put("WEB_RESOURCE", Boolean.valueOf(true));

        String name = wsr.getName();
        String desc = wsr.getDesc();

        MIMEType mt = wsr.getMIMEType();

        if (name != null) ri.setResourceName(name);
        if (desc != null) ri.setResourceDescription(desc);
        if (mt != null) ri.setResourceMIMETypeRef(mt);

        ri.setFilename(url);

        return ri;
    }

    /**
     * Turns any exception from the lookup into null, so callers treat failing and absent fields
     * the same way.
     */
    public static String getIndexedDataSafe(ResourceSearchResult rsr,
                                               String field)
    {
        String result = null;

        try
        {
            result = rsr.getIndexedData(field);
        }
        catch(Exception xcp)
        {
            result = null;
        }

        return result;
    }

    /**
     * Requires both rid and sid. Any exception during conversion is printed and yields null, which
     * addResult then drops.
     */
    public static ResourceInfo getResInfoFromResSrcResult(
        ResourceSearchResult rsr)
    {
        ResourceInfo ri = null;
        try
        {
            String sid = rsr.getSid();
            String pid = rsr.getPid();
            String rid = rsr.getRid();

            if (rid == null || sid == null) return null;

            sid = sid.trim();
            // A sid starting with "s" or "S" has its first two characters replaced by "S:", so
            // "s_42" becomes "S:42". A one-character "s" throws, and the outer catch returns null.
            if (sid.toLowerCase().startsWith("s"))
            {
                sid = "S:" + sid.substring(2);
            }

             String name       = rsr.getName();
             String desc       = rsr.getDesc();
             MIMEType mt       = rsr.getMIMEType();

            String owner               = getIndexedDataSafe(rsr, "owner");
            String creator             = getIndexedDataSafe(rsr, "creator");
            String otherTypeInfo       = getIndexedDataSafe(rsr, "otherinfo");
            String keywords            = getIndexedDataSafe(rsr, "keywords");
            String created             = getIndexedDataSafe(rsr, "created");
            String modified            = getIndexedDataSafe(rsr, "modified");
            byte[] thumbnail           = rsr.getThumbnailBytes();
            String locale              = getIndexedDataSafe(rsr, "locale");
            String server              = getIndexedDataSafe(rsr, "server");
            String folderPath          = getIndexedDataSafe(rsr, "folderPath");
            String realMimeType        = getIndexedDataSafe(rsr,
                                                            "realMimeType");
            String realOtherTypeInfo   = getIndexedDataSafe(rsr,
                                                            "realOtherinfo");

            String location            = rsr.getLocation();

            // done getting our data ... build ResourceInfo object
            ri = new ResourceInfo(new ObjectId(rid.trim()));
            // The new resource id is set to the same id the ResourceInfo was built with.
            ri.setNewResourceId(ri.getId());
            ri.cacheServerId(new ObjectId(sid));
            if (pid != null)
              ri.cacheProjectId(new ObjectId(pid.trim()));

            if (name != null)
                ri.setResourceName(name.trim());

            if (desc != null)
                ri.setResourceDescription(desc.trim());

            if (mt != null)
                ri.setResourceMIMETypeRef(mt);

            if (creator != null)
                ri.setResourceCreator(creator.trim());

            if (owner != null)
                ri.setResourceOwner(owner.trim());

            if (otherTypeInfo != null)
            {
                otherTypeInfo = otherTypeInfo.trim();
                // Strips any number of leading "null" prefixes, then replaces the first "clip_art"
                // with "CLIP_ART". This matches the otherinfo clause used for RT_CLIP_ART. For
                // example, "nullnullclip_art x" becomes "CLIP_ART x".
                while (otherTypeInfo.startsWith("null"))
                    otherTypeInfo = otherTypeInfo.substring(4);

                int index = otherTypeInfo.indexOf("clip_art");
                if (index != -1)
                {
                    // 8 is the length of "clip_art"; the check avoids calling substring past the
                    // end when the match is at the tail.
                    otherTypeInfo = otherTypeInfo.substring(0, index) +
                        "CLIP_ART" +
                            ((index+8 >= otherTypeInfo.length()) ? (""):
                                                    (otherTypeInfo.substring(
                                                        index+8)));
                }

                ri.setResourceOtherTypeInfo(otherTypeInfo);
            }

            if (keywords != null)
            {
                // Splitting on a single space means consecutive spaces produce empty keyword
                // entries.
                String[] args = keywords.trim().split(" ");
                Vector v = new Vector(args.length);
                for (int i=0; i < args.length; i++)
                  v.add(args[i]);
                ri.setKeywords(v);
            }

            // A created date that cannot be parsed is ignored silently, while failures for the
            // modified date and the locale are printed.
            if (created != null && created.trim().length() > 0)
            {
                try
                {
                    ExtDate date = new ExtDate(created.trim());
                    ri.setTimeResourceAddedRef(date);
                }
                catch (Exception xcp)
                {
                    // don't really care
                }
            }

            if (modified != null && modified.trim().length() > 0)
            {
                try
                {
                    ExtDate date = new ExtDate(modified.trim());
                    ri.setTimeResourceModifiedRef(date);
                }
                catch (Exception xcp)
                {
                    xcp.printStackTrace();
                }
            }

            if (locale != null && locale.trim().length() > 0)
            {
                try
                {
                    Locale loc = new Locale(locale.trim());
                    ri.setLocale(loc);
                }
                catch (Exception xcp)
                {
                    xcp.printStackTrace();
                }
            }

            if (thumbnail != null)
                ri.setThumbnail(thumbnail);

            // Set only when both are present. The value is stored with putTrans, unlike the other
            // fields, which use put or setters.
            if (server != null && folderPath != null)
                ri.putTrans("ResSvrFldrPath", server.trim() + folderPath.trim());

            // Alias-target data is stored only when realMimeType is non-blank. realOtherinfo is
            // stored inside this branch even if the MIME type failed to parse.
            if (realMimeType != null && realMimeType.trim().length() > 0)
            {
                realMimeType = realMimeType.trim();
                try
                {
                    MIMEType rmt = new MIMEType(realMimeType);
                    ri.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, rmt);
                }
                catch (InvalidParameterXcp xcp)
                {
                    System.out.println("RealMIMEType = " + realMimeType);
                    xcp.printStackTrace();
                }

                if (realOtherTypeInfo != null && realOtherTypeInfo.
                                                 trim().length() > 0)
                    ri.put(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY,
                       realOtherTypeInfo);
            }

            if (location != null)
                ri.setFilename(location);
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
            ri = null;
        }

        return ri;
    }
}
