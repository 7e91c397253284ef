/*
 * Finds or builds the concept map for an ontology term URI and can show it with the term searched.
 * Loaded ontologies are tracked in a class-wide table keyed by file name. That table is seeded
 * from a Cache folder on the local private server, which is looked up or created on first
 * construction. getCmapForURI splits a URI into key, ontology address and term, reuses a cached
 * map when its recorded address matches, and otherwise has TemplateMod fetch and cache the map.
 * showURI does the same on a new thread, but first checks the open concept map windows for one
 * that already declares the namespace.
 */
package nlk.code;

import core.base.Core;
import core.util.EventSynchronizer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.findTool.FindToolMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.ShowResult;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

public class ShowOntologyTerm {

    public ShowOntologyTerm(Core core,core.base.Module module)
    {
        _core = core;
        _module = module;
        
        // Both cache fields are static, so the cache folder is read only by the first instance, or
        // by a later one when an earlier read left the folder unset.
        if (_cacheFolderInfo == null)
            readCachedOntologies();
    }

    public void readCachedOntologies() {
    	// The table is replaced before reading, so a failure below leaves it empty or partly
    	// filled; the exception is swallowed and _cacheFolderInfo may stay null.
    	_cachedOntologies = new Hashtable();
        try {
	        _cacheFolderInfo = findOrCreateFolder("Cache");
	        FolderFetcher ff = new FolderFetcher(_core, _module);
	  		Vector toc = ff.getFolderTOC(_cacheFolderInfo.getCachedServerId(),
	  					 			     _cacheFolderInfo.getResourceId(),
	  					 			     "guest", "guest",
	  							    	 null);    	
	  		for (int i = 0; i < toc.size(); i++) {
	  			ResourceInfo ri = (ResourceInfo)toc.elementAt(i);
	  			// Each entry is keyed by resource name, carries the stored description as the
	  			// address compared later, and has a zero score.
	  			_cachedOntologies.put(ri.getResourceName(),
	  								  new ResourceSearchResult(ri.getResourceName(), ri.getResourceDescription(), null,
	  								  						   ri.getCachedServerId().toString(), 
	  								  						   ri.getCachedProjectId().toString(), 
	  								  						   ri.getResourceId().toString(), 
	  								  						   new Float(0.0f), null, ""));
	  		}
        } catch (Exception e) {}
    }
    
    /**
     * Returns the server, project and resource ids of the map for the URI, caching the map first
     * when needed; returns null when the string has no slash or no http: or file: part. For a
     * string ending .../onto/pizza.owl#Margherita the key is pizza.owl, the find string is
     * Margherita, and the address runs from the scheme up to the hash. A servlet key such as
     * SBReadResourceServlet?rid=X1&... becomes X1.owl.
     */
    public ResourceReference getCmapForURI(String s_uri, boolean showMap) {
        int hashPos = s_uri.indexOf("#");
        if (hashPos == -1)
            hashPos = s_uri.length();

        int slashPos = s_uri.lastIndexOf("/");
        if (slashPos < 0)
            return null;

        // This is the abbrev.
        String key = s_uri.substring(slashPos + 1, hashPos);
        // Servlet-style URL: take the resource id from the query
        if (key.startsWith("SBReadResourceServlet"))
            key = key.substring(key.indexOf("=") + 1, key.indexOf("&")) + ".owl";
        String findString = "";
        if (hashPos < s_uri.length())
            findString = s_uri.substring(hashPos + 1);

        int  urlStart = s_uri.indexOf("http:");
        if (urlStart < 0)
        	urlStart = s_uri.indexOf("file:");
        if (urlStart < 0)
        	return null;

        // This is the URI
        String uri = s_uri.substring(urlStart, hashPos);

        if (_cachedOntologies == null) {
        	readCachedOntologies();
        }
        
        SearchResult sr = (SearchResult)_cachedOntologies.get(key);
        boolean openCached = false;
        if (sr != null) {
            // Perhaps this is not the ID of the ontology that we are looking for.

            String cachedUrl = sr.getDesc();
            // An entry with an empty description adopts this address, so the first address seen
            // for a key is the one it matches from then on.
            if (cachedUrl.equals("")) {
                cachedUrl = uri;
                sr.setDesc(uri);
                _cachedOntologies.put(key, sr);
            }

            if (cachedUrl.equals(uri))
                openCached = true;
            else {
            	// On a mismatch a second key is built from the path segment before the file name,
            	// for example onto_pizza.owl; openCached stays false if that key is missing or its
            	// address also differs.
            	String toLastSlash = uri.substring(0, slashPos);
            	uri.substring(slashPos + 1);
                int nextLastSlashPos = toLastSlash.lastIndexOf("/");
                // Let's try another key, based on the name of the ontology before the last /

                key = toLastSlash.substring(nextLastSlashPos + 1) + "_" + key;
                sr = (SearchResult)_cachedOntologies.get(key);
                if (sr != null) {
                    cachedUrl = sr.getDesc();
                    if (cachedUrl.equals(uri))
                        openCached = true;
                    else
                        openCached = false;
                }
            }
        }

        // When no cached address matches, TemplateMod loads the map, into the cache folder when
        // that folder is known. The map is then recorded under the current key, replacing any
        // entry with a different address.
        if (!openCached) {
            // We have to cache the resource.
            CMapComponent cmc;
            if (_cacheFolderInfo != null)
	    		cmc = TemplateMod.getTemplateMod().getCmapForURL(key, uri,
		    								 _cacheFolderInfo.getCachedServerId(),
								             _cacheFolderInfo.getResourceId(),
								             true, showMap);
            else
            	cmc = TemplateMod.getTemplateMod().getCmapForURL(key, uri,
            										 null, null, true, showMap);
	    	ResourceInfo ri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            String rid = ri.getResourceId().toString();
            String sid = ri.getCachedServerId().toString();
            String pid = ri.getCachedProjectId().toString();
            _cachedOntologies.put(key, new ResourceSearchResult(key, uri, null, sid, pid, rid, new Float(0.0f), null, ""));
            // Blocks the calling thread for three seconds before searching the newly loaded map
            // for the term.
            if (showMap) {
                try {
                	Thread.sleep(3000);
                } catch (InterruptedException ex) { ex.printStackTrace(); }
                FindToolMod.getFindToolMod().findAll(cmc, findString);
            }
            return new ResourceReference(new ObjectId(sid), new ObjectId(pid), new ObjectId(rid));
        }
            
        // A cached hit is opened through ShowResult with the term to find; its ids come from the
        // cached entry, which must be a ResourceSearchResult.
        if (showMap) {
        	ShowResult show = new ShowResult(_core, _module);
        	show.openResult(sr, findString);
        }
        ResourceSearchResult rsr = (ResourceSearchResult)sr;
        return new ResourceReference(new ObjectId(rsr.getSid()), new ObjectId(rsr.getPid()), new ObjectId(rsr.getRid()));
    }
    
	/**
     * Shows the term on a background thread.
     */
	public void showURI(final String s_uri) {
        (new Thread(new Runnable() {
			// Repeats the parsing done in getCmapForURI. It then looks for an open concept map
			// window whose focused map lists the address plus # in its reverse namespace table
			// with the abbreviation tested below. A matching window is searched directly;
			// otherwise the map is fetched or opened through getCmapForURI with showing on.
			public void run() {
		        int hashPos = s_uri.indexOf("#");
		        if (hashPos == -1)
		            hashPos = s_uri.length();

		        int slashPos = s_uri.lastIndexOf("/");
		        if (slashPos < 0)
		            return;

		        // This is the abbrev.
		        String key = s_uri.substring(slashPos + 1, hashPos);
		        // Servlet-style URL: take the resource id from the query
	            if (key.startsWith("SBReadResourceServlet"))
	                key = key.substring(key.indexOf("=") + 1, key.indexOf("&")) + ".owl";
		        String findString = "";
		        if (hashPos < s_uri.length())
		            findString = s_uri.substring(hashPos + 1);

		        int  urlStart = s_uri.indexOf("http:");
		        if (urlStart < 0)
		        	urlStart = s_uri.indexOf("file:");
		        if (urlStart < 0)
		        	return;

		        // This is the URI
		        String uri = s_uri.substring(urlStart, hashPos);
		        String fullUri = uri + "#";

		        // We need to determine if the CMap that we want to show is
		        // currently on the workspace.
		        CMapWnd foundInWindow = null;
		        Vector foundNodes = new Vector();
		        try {
		            Enumeration e = _core.getAllWndInstances("CMapWnd");
		            while (e.hasMoreElements()) {
		                CMapWnd cmw = (CMapWnd)e.nextElement();
		                ConceptMap cm = cmw.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		                ExtHashtable revNS = (ExtHashtable)cm.get("<reversenamespace>");
		                if (revNS != null) {
		                	String abbrev = (String)revNS.get(fullUri);
		                	if (abbrev != null && abbrev.equals("")) {
		                		foundInWindow = cmw;
		                		break;
		                	}
		                }
		            }
		        }
		        catch (Exception e){
		        }

		        // If the window scan failed partway, foundInWindow stays null and the map is
		        // looked up through getCmapForURI instead.
		        if (foundInWindow != null) {
		            FindToolMod.getFindToolMod().findAll(foundInWindow.getCMapComponentInFocus(), findString);
		        } else {
		        	getCmapForURI(s_uri, true);
		        }
			}
		}
		)).start();
    }

    /**
     * Returns the first direct child of the local server's root folder with exactly this name. If
     * there is none, it creates one by posting a CreateFolderEvt and blocking, with no timeout,
     * until the single CreateFolderRepEvt arrives. Returns null when the reply carries an
     * exception.
     */
    public ResourceInfo findOrCreateFolder(String folderName) throws Exception {
        PrivServer localServer = PrivServer.getPrivServer();
        ObjectId serverId = localServer.getServerId();
        ObjectId rootFolder = localServer.getRootFolderId();
        Vector rootTOC = localServer.getRootFolderTOC();
        ResourceInfo selectedRI = null;

        for (int i = 0; i < rootTOC.size(); i++) {
            ResourceInfo ri = (ResourceInfo)rootTOC.elementAt(i);
            if (ri.getResourceName().equals(folderName)) {
                selectedRI = ri;
                break;
            }
        }

        if (selectedRI != null)
            return selectedRI;

        CreateFolderEvt cfe = new CreateFolderEvt(_module, 				// posting module's reference
                        serverId,				// server Id
                        rootFolder,				// parent folder's Id
                        folderName,				// name
                        "",
                        "",
                        "",
                        null,
                        "",
                        "",
                        null);
        EventSynchronizer eventSync = new EventSynchronizer(_core, _module);
        eventSync.addEventToPost(cfe);
        eventSync.addExpectedReplyEvent(new CreateFolderRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);       // suppress timeout -- wait forever
        eventSync.go(0, 17);
        CreateFolderRepEvt folderRepEvt = (CreateFolderRepEvt)eventSync.getReplyEvent();
        if (folderRepEvt._exception != null) {
            folderRepEvt._exception.printStackTrace();
            return null;
        }
        return folderRepEvt._resourceInfo;
    }

    /**
     * Shared by all instances; maps a key to a ResourceSearchResult whose description holds the
     * ontology address, and is written both by showURI's background threads and by direct callers
     * of getCmapForURI.
     */
    private static Hashtable _cachedOntologies;
    private Core _core;
    private core.base.Module _module;
    /**
     * The local Cache folder; it stays null until a read succeeds, which makes later constructors
     * try again.
     */
    private static ResourceInfo _cacheFolderInfo = null;
}
