/*
 * Receives HTTP requests for a resource store, reads the "cmd" request parameter and hands each
 * command to a static ServletHelper method that writes the response itself. init() fills the
 * shared static fields once: the date format, the PrivServer handle and the root folder id, or the
 * exception from looking it up. service() reads that state on every request, refuses all work
 * while the root id is missing, sends requests without a command to ServletHelper.getResource,
 * sets cross-origin headers, and then calls doTheGet or doThePost by HTTP method. Any exception
 * from a handler comes back to service(), which maps ResioXcp codes to HTTP statuses and writes an
 * XML or JSON error body through sendXMLErrorResponse.
 */
package nlk.resio;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nlk.base.ObjectId;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.xml.util.XMLHelper;

import org.json.JSONObject;

/**
 * All state is static, so every instance of this servlet in the same class loader shares the
 * server handle, the root folder id and the initialization flag.
 */
public class ResourcesServlet extends HttpServlet {
    /***** CLASS MEMBERS ********/
    public static PrivServer _server = null;
    /**
     * Set once by init; while it is null every request is answered with 404 and sub-code 118
     * before any command is looked at.
     */
    public static ObjectId _rootFolderId = null;
    /**
     * Holds the exception thrown by the root folder lookup; service() puts its message into the
     * 118 error response.
     */
    public static Exception _rootFolderException = null;
    /**
     * Built in init with a GMT time zone, so formatted times do not depend on the host's zone.
     */
    private static DateFormat _dateFormat = null;
    /**
     * Lets only the first init call, on any instance, set up the static fields; later calls reuse
     * them.
     */
    private static boolean _initialized = false;

    /**
     * Each constant below is a value of the "cmd" parameter; doTheGet and doThePost compare
     * against them, mostly ignoring case.
     */
    private static String DEBUG_REPORT = "debug.report";

    /**
     * These two are matched with equals in doThePost, so only the exact lower-case spelling
     * reaches the upload handlers.
     */
    private static String UPLOAD_RESOURCES = "upload.resources";
    private static String UPLOAD_RESOURCE = "upload.resource";

    /**
     * get.cmap calls the two-argument ServletHelper.getCmap, while get.cmap.v3 and get.cmap.json
     * pass 3 and 4 as the extra argument.
     */
    private static String GET_CMAP = "get.cmap";
    private static String GET_CMAP_NEW = "get.cmap.v3";
    private static String GET_CMAP_JSON = "get.cmap.json";
    private static String GET_PART = "get.part";
    private static String GET_PARTS_LIST = "get.parts.list";
    private static String GET_RESMETA = "get.resmeta";
    private static String SET_RESMETA = "set.resmeta";

    /**
     * Both spellings are routed to the same handler, ServletHelper.getResMetaList.
     */
    private static String GET_RESMETA_LIST = "get.resmeta.list";
    private static String GET_RESMETA_LIST_OLD = "get.resmetalist";
    private static String GET_COMPACT_RESMETA = "get.compact.resmeta";
    private static String GET_COMPACT_RESMETA_LIST = "get.compact.resmeta.list";

    private static String GET_RESMETA_FOR_HOME_FOLDER = "get.resmeta.for.home.folder";
    private static String GET_RESMETA_LIST_FOR_HOME_FOLDER = "get.resmeta.list.for.home.folder";
    private static String GET_RESMETA_LIST_FOR_HOME_FOLDER_OLD = "get.resmetalist.for.home.folder";
    private static String GET_COMPACT_RESMETA_FOR_HOME_FOLDER = "get.compact.resmeta.for.home.folder";
    private static String GET_COMPACT_RESMETA_LIST_FOR_HOME_FOLDER = "get.compact.resmeta.list.for.home.folder";

    private static String GET_THUMBNAIL = "get.thumbnail";
    private static String GET_THUMBNAIL_STATUS = "get.thumbnail.status";
    private static String GET_PERMISSIONS = "get.permissions";
    private static String GET_DEFAULT_PERMISSIONS = "get.default.permissions";
    private static String GET_CURRENT_USER_PERMISSIONS = "get.current.user.permissions";
    private static String SET_PERMISSIONS = "set.permissions";

    private static String CREATE_FOLDER = "create.folder";
    private static String CREATE_FOLDER_WITH_NAME = "create.folder.with.name";
    private static String CREATE_HOME_FOLDER = "create.home.folder";
    private static String CREATE_CLOUD_FOLDER = "create.cloud.folder";
    private static String RENAME_RESOURCE = "rename.resource";
    private static String DELETE_RESOURCE = "delete.resource";
    private static String MOVE_RESOURCE = "move.resource";
    private static String COPY_RESOURCE = "copy.resource";
    private static String DUPLICATE_RESOURCE = "duplicate.resource";
    private static String COPY_RESOURCES = "copy.resources";
    private static String MOVE_RESOURCES = "move.resources";
    private static String DELETE_RESOURCES = "delete.resources";
    /**
     * The two RID variants are dispatched only for POST; begin.creating.resource is accepted by
     * GET and POST.
     */
    private static String BEGIN_CREATING_RESOURCE="begin.creating.resource";
    private static String BEGIN_CREATING_RESOURCE_USING_RID="begin.creating.resource.using.RID";
    private static String BEGIN_REPLACING_RESOURCE_USING_RID="begin.replacing.resource.using.RID";     

    /**
     * begin.saving.resource is dispatched only for POST, while write.resource.part and
     * done.saving.resource are accepted by both methods.
     */
    private static String BEGIN_SAVING_RESOURCE="begin.saving.resource";
    private static String WRITE_RESOURCE_PART="write.resource.part";
    private static String DONE_SAVING_RESOURCE="done.saving.resource";    

    private static String SAVE_CMAP = "save.cmap";
    private static String SAVE_PART = "save.part";
    private static String GET_DESTINATION_URL = "get.destination.url";
    private static String LOCK_RESOURCE = "lock.resource";
    private static String UNLOCK_RESOURCE = "unlock.resource";
    private static String RETAIN_LOCKS = "retain.locks";    

    /**
     * save.cmap.xml and save.cmap.json call the four-argument saveCmap with (true, false) and
     * (true, true); plain save.cmap uses the two-argument form.
     */
    private static String SAVE_PART_AS_XML = "save.part.xml";
    private static String SAVE_CMAP_AS_XML = "save.cmap.xml";
    private static String SAVE_CMAP_AS_JSON = "save.cmap.json"; 
    /**
     * Both of these commands are dispatched only in doTheGet, so a POST with them is rejected as
     * an invalid command.
     */
    private static final String GET_EFFECTIVE_PERMISSIONS = "get.effective.permissions";
    private static final String SEARCH_USERS = "search.users";

    /***************************************/
    /********** servlet methods **********/
    /***************************************/
    public synchronized void init(ServletConfig config) throws ServletException{
        // Prefix added to every log line this method writes, so they can be told apart from other
        // methods' output.
        String funcname = "Resources::init: ";

        System.out.println(funcname);

        // A failure in super.init is only printed; initialization goes on, so the static setup
        // below still runs.
        try {
            System.out.println(funcname + "initializing.");
            super.init(config);
        } catch (Exception xcp){
            xcp.printStackTrace();
            System.out.println(funcname + "init failed");
        }

        // Only the first call sets up the static state; later calls from other instances skip
        // straight past.
        if (!_initialized){
            // Formatting dates according to RFC 1123. 
            _dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");
            // Pattern and GMT zone together give RFC 1123 style text: short day name, two-digit
            // day, short month, four-digit year, 24-hour time and the zone name.
            _dateFormat.setTimeZone(TimeZone.getTimeZone ("GMT"));

            // The flag is set before the root lookup, so a failed lookup is never retried by a
            // later init call; the failure stays in _rootFolderException.
            _initialized = true;

            _server = PrivServer.getPrivServer();

            try {
                // On success _rootFolderId is set; on any exception it stays null and service()
                // answers every request with error 118.
                _rootFolderId = _server.getRootFolderId();
            } catch (Exception e){
                // remembered so that service() can report why the root folder is missing
                _rootFolderException = e;
            }
        }
    }

    /***************************************/
    /***** SERVICE METHOD DISPATCHER *******/
    /***************************************/

    @SuppressWarnings("unused")
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
        // Order of the steps below: logging, charset default, root-folder check, fallback for
        // requests without a command, CORS headers, then the GET, POST or OPTIONS branch; every
        // exception ends in the catch block that turns it into an HTTP error.
        String funcname = "ResourceServlet::service: ";
        
        // Look to see what kind of request it is
        String getMethod = req.getMethod();
        // CORS preflight OPTIONS requests are not logged here, which keeps them out of the request
        // log.
        if (!"OPTIONS".equalsIgnoreCase(getMethod)) {
            System.out.println(funcname + "New requestURL == " + req.getRequestURI().toString());
            if (req.getParameter("cmd")!=null)
                System.out.println(funcname + "cmd == " + req.getParameter("cmd"));
            else
                System.out.println(funcname + "cmd == null");
        }
       if (req.getCharacterEncoding()==null){
           //default to UTF-8 instead of ISO-8859-1
           req.setCharacterEncoding("UTF-8");
       }
       // This check runs before the method is examined, so even OPTIONS requests get 404 with
       // sub-code 118 while the root folder is unknown.
       if (_rootFolderId==null){
           System.out.println(funcname + "rootFolderId == null, will send error response and return");
           // respond with error and return, code 118 == error retrieving the root folder. msg == "Error retrieving the root folder: $1"
           sendXMLErrorResponse(req, res, HttpServletResponse.SC_NOT_FOUND, 118, "Error retrieving the root folder: " + _rootFolderException.getMessage());
           return;
       }

        if (req.getParameter("firstName")!=null){
            System.out.println(funcname + "req.getParameter(firstName) == " + req.getParameter("firstName"));
        }

        // The enumeration is fetched again inside the try block before it is tested.
        Enumeration paramNames = req.getParameterNames();

        if (!"OPTIONS".equalsIgnoreCase(getMethod)) {
            System.out.println(String.format("%s getMethod == \"%s\"", funcname, getMethod));
            System.out.println(String.format("%s getServletPath == \"%s\"", funcname, req.getServletPath()));
            String queryString = req.getQueryString();
            if (queryString!=null && !queryString.isEmpty())
                System.out.println(String.format("%s getQueryString == \"%s\"", funcname, queryString));

            System.out.println(String.format("%s getPathInfo == \"%s\"", funcname, req.getPathInfo()));
            System.out.println(String.format("%s getContextPath == \"%s\"", funcname, req.getContextPath()));
            System.out.println(String.format("%s getPathTranslated == \"%s\"", funcname, req.getPathTranslated()));
        }
        String AUTHORIZATION_HEADER = "Authorization";
        String auth = req.getHeader(AUTHORIZATION_HEADER);
        // Only whether the Authorization header is there is logged, never its value.
        if (!"OPTIONS".equalsIgnoreCase(getMethod)) {
            if (auth == null)
                System.out.println(String.format("%s Authorization header == null", funcname));
            else
                System.out.println(String.format("%s Authorization header present", funcname));
        }
        try {
            paramNames = req.getParameterNames();
            // Any one of three conditions selects the fallback: no query string, no parameters, or
            // no cmd. For example, a POST whose cmd is only in the form body has a null query
            // string and so goes to getResource, not doThePost. The CORS headers below are not set
            // on this path.
            if (req.getQueryString()==null || !paramNames.hasMoreElements() || req.getParameter("cmd")==null){
                System.out.println(funcname + "No params, call ServletHelper.getResource(); this might return a resource or a res-meta-list.");
                ServletHelper.getResource(req, res);
                System.out.println(funcname + "Returning.");
                return;
            }

            // echo the caller's origin so cross-origin requests are accepted, only for the
            // origins that the servlet's init parameter "allowedOrigins" lists
            String origin = req.getHeader("Origin"), allowed = getInitParameter("allowedOrigins");
            // The init parameter is split on commas and whitespace, so "a, b c" gives the three
            // entries a, b and c; the Origin header must equal one entry exactly, scheme and port
            // included. With no Origin header or no allowedOrigins parameter, no Allow-Origin
            // header is sent.
            if (origin != null && allowed != null && Arrays.asList(allowed.split("[,\\s]+")).contains(origin)) {
                res.setHeader("Access-Control-Allow-Origin", origin);
                //-- this is to make it ok to set cookies by cross-origin requests 
                res.setHeader("Access-Control-Allow-Credentials", "true");   
            }
            // Sent for every request that carries a cmd, whether or not its origin was allowed
            // above.
            res.setHeader("Access-Control-Allow-Headers", "origin, content-type, accept, authorization");

            // The method name is compared ignoring case, so a lower-case "get" is handled like
            // GET.
            if (getMethod.equalsIgnoreCase("GET")){
                doTheGet(req, res);
            }
            else if (getMethod.equalsIgnoreCase("POST")){
                doThePost(req, res);
            }
            else if (getMethod.equalsIgnoreCase("OPTIONS")){
                // An OPTIONS request with a cmd gets 200 with the Allow list and no body; the CORS
                // headers above have already been added.
                res.setHeader("Allow", "GET, POST, OPTIONS");
                res.setStatus(HttpServletResponse.SC_OK);
            }
            else{
                // Any other method falls to the default branch of the catch block and is answered
                // with 500 and sub-code 49.
                throw new ResioXcp(49, "Unsupported HTTP command '" + getMethod + "'");
            }
            System.out.println(funcname + "Returning result to client." + res);
            return;
        }
        //************* CATCH THE ERRORS, SEND RESPONSE ********
        catch (Exception e){
            // Uses the variant that does not throw, so reading the id cannot fail while an error
            // is being reported; the id is only used in the log line for code 39.
            ObjectId resourceId = ServletHelper.extractIdNoXcp(req);
            if (e instanceof ResioXcp){
                ResioXcp xcp = (ResioXcp)e;
                int errCode = xcp.getCode();
                // Code to status: 51, 37 and 26 give 409; 55 and 57 give 401; 103 gives 400; 39
                // gives 404; 47 gives 423; every other code gives 500 with the message from
                // ResioXcpHelper.
                switch (errCode) {
                case 51:
                    // conflict, reported with the exception's own message
                    sendXMLErrorResponse(req, res, HttpServletResponse.SC_CONFLICT, errCode, xcp.getErrorMsg());
                    break;
                case 55:
                case 57:
                    System.out.println(funcname + "======== AUTHENTICATION FAILED =======");

                    // Authentication failures get the container's error page from sendError
                    // instead of the XML or JSON body; the Basic challenge header asks the client
                    // to send credentials.
                    res.setHeader("WWW-Authenticate", "Basic realm=\"CmapServer\"");
                    res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    break;
                case 103:
                    sendXMLErrorResponse(req, res, HttpServletResponse.SC_BAD_REQUEST, errCode, "Write token required when saving a part of a resource."); 
                    break;
                case 39:
                    System.out.println(funcname + "Error: Client requested non-existent id " + resourceId);
                    sendXMLErrorResponse(req, res, HttpServletResponse.SC_NOT_FOUND, errCode, "The requested resource does not exist."); 
                    break;
                case 37: 
                    // getInformation is logged as the id of the resource that already holds the
                    // name.
                    System.out.println(funcname + "======== A resource with the same name already exists with resourceId " + xcp.getInformation());
                    sendXMLErrorResponse(req, res, HttpServletResponse.SC_CONFLICT, errCode, "A resource with the same name already exists in this folder."); 
                    // conflict
                    break;
                case 26:
                    // if a folder with the given id already exists this code is returned
                    System.out.println(funcname + "======== folder with id "+e.getMessage()+" already exists. =======");
                    // For code 26 the exception message is used as the folder id in both the log
                    // line and the response text.
                    sendXMLErrorResponse(req, res, HttpServletResponse.SC_CONFLICT, errCode, "A folder with id " + e.getMessage()+" already exists."); 
                    break;
                case 47:
                    // 423 is the WebDAV "Locked" status; HttpServletResponse has no named constant
                    // for it, so the number is written directly.
                    sendXMLErrorResponse(req, res, 423, errCode, "The resource is already locked by another user for writing."); 
                    break;
                default:
                    System.out.println(funcname + "======== errCode == " + errCode + " SENDING BACK " + HttpServletResponse.SC_INTERNAL_SERVER_ERROR + " " + " with message " + xcp.getErrorMsg() + " =======");
                    xcp.printStackTrace();
                    sendXMLErrorResponse(req, res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errCode, ResioXcpHelper.getErrorMsg(xcp));
                    break;
                }
            }
            else {
                // Exceptions other than ResioXcp have no sub-code of their own and are sent as 500
                // with sub-code -1.
                e.printStackTrace();
                System.out.println(funcname + " exception: " + e.getMessage());
                sendXMLErrorResponse(req, res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, -1, "Unknown error " + e.getMessage()); 
            }
        }
    }

    /**
     * Sets the status first, then writes the body as JSON or XML depending on
     * ServletHelper.respondJson(req). For a missing root folder, status 404 and sub-code 118 give
     * {"message":...,"subCode":118} in JSON, or an error element with code="404" and
     * sub-code="118" in XML. Write failures are caught and not passed on, so callers in the catch
     * block of service() never get a second exception.
     */
    protected void sendXMLErrorResponse(HttpServletRequest req, HttpServletResponse res, int status, int subcode, String message){
        res.setStatus(status);
        if (ServletHelper.respondJson(req)) {
            res.setContentType("application/json; charset=utf-8");
            
            try {
                JSONObject obj = new JSONObject();
                obj.put("message", message);
                obj.put("subCode", subcode);

                // println adds a line terminator after the JSON text.
                res.getOutputStream().println(obj.toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            res.setContentType("text/xml; charset=utf-8");
            XMLStreamWriter writer = null;
            try {
                writer = startXMLDocument(res);

                writer.writeStartElement("error");
                writer.writeAttribute("code", ""+status);
                writer.writeAttribute("sub-code", ""+subcode);
                // The message attribute is left out when the message is null; status and sub-code
                // are always written.
                if (message!=null)
                    writer.writeAttribute("message", message);
                writer.writeEndElement();
            }
            catch (IOException e){
            }
            catch (XMLStreamException e2){ 
            }
            finally {
                // Each step in endXMLDocument catches its own exception, so even a null writer,
                // left when startXMLDocument failed, still lets the response stream be flushed and
                // closed.
                endXMLDocument(res, writer);
            }
        }
    }
    /**
     * Opens an XML document on the response stream with the no-cache header; the caller owns the
     * returned writer and must pass it to endXMLDocument to end the document and close the stream.
     */
    private static XMLStreamWriter startXMLDocument(HttpServletResponse res) throws IOException, XMLStreamException {
        //sets the content-type to application/xml, adds nocache headers and returns an xmlStreamWriter open in the context 
        // of the response output stream
        // Must call endXMLDocument(res, writer) for cleanup.

        res.setContentType("application/xml"); 
        // "private, no-cache" keeps shared caches from storing the XML and makes clients check
        // again before reuse.
        res.setHeader("Cache-Control", "private, no-cache");

        OutputStream os = null;
        XMLStreamWriter writer = null;
        os = res.getOutputStream();
        // The writer encodes as UTF-8 over the servlet output stream, matching the charset given
        // in the content types set by callers.
        writer = XMLHelper.createXMLStreamWriter(os, "UTF-8");

        writer.writeStartDocument();
        return writer;
    }
    /**
     * Runs the steps in order: end document, flush writer, close writer, then flush and close the
     * response stream. Each step has its own try block so a failure in one does not skip the rest.
     * Closing the response stream commits the response, so nothing can be added after this call.
     */
    private static void endXMLDocument(HttpServletResponse res, XMLStreamWriter writer){
        try {
            writer.writeEndDocument();
        }
        catch (Exception e){

        }
        try {
            writer.flush();
        }
        catch (Exception e){

        }
        try {
            writer.close();
        }
        catch (Exception e){

        }
        try {
            res.getOutputStream().flush();
        }
        catch (Exception e){

        }
        try {
            res.getOutputStream().close();
        }
        catch (Exception e){

        }
    }

    /**
     * Dispatches GET commands by comparing cmd against the constants with equalsIgnoreCase; each
     * handler writes the response itself. Any unknown command throws ResioXcp 49, which service()
     * answers with 500. A null cmd returns without writing anything, leaving the container's
     * default empty 200.
     */
    protected void doTheGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException{
        String funcname = "ResourcesServlet::doTheGet: ";
        req.getParameterNames();
        String cmd = req.getParameter("cmd");
        if (cmd != null){
            // Checks run in a fixed order and the first match wins; since no two constants are
            // equal ignoring case, the order does not change which handler runs.
            if (cmd.equalsIgnoreCase(GET_RESMETA_LIST)||cmd.equalsIgnoreCase(GET_RESMETA_LIST_OLD))
                ServletHelper.getResMetaList(req, res);
            else if (cmd.equalsIgnoreCase(GET_COMPACT_RESMETA_LIST))
                ServletHelper.getCompactResMetaList(req, res);
            else if (cmd.equalsIgnoreCase(CREATE_FOLDER))
                ServletHelper.createFolder(req, res);
            else if (cmd.equalsIgnoreCase(CREATE_FOLDER_WITH_NAME))
                ServletHelper.createFolderWithName(req, res);
            else if (cmd.equalsIgnoreCase(CREATE_HOME_FOLDER))
                ServletHelper.createHomeFolder(req, res);
            else if (cmd.equalsIgnoreCase(CREATE_CLOUD_FOLDER))
                ServletHelper.createCloudFolder(req,res);
            else if (cmd.equalsIgnoreCase(GET_RESMETA))
                ServletHelper.getResMeta(req, res);
            else if (cmd.equalsIgnoreCase(GET_CMAP))
                ServletHelper.getCmap(req, res);
            else if (cmd.equalsIgnoreCase(GET_CMAP_NEW))
                ServletHelper.getCmap(req, res, 3);
            else if (cmd.equalsIgnoreCase(GET_CMAP_JSON))
                ServletHelper.getCmap(req, res, 4);
            else if (cmd.equalsIgnoreCase(GET_PART))
                ServletHelper.getPart(req, res);
            else if (cmd.equalsIgnoreCase(GET_PARTS_LIST))
                ServletHelper.getPartsList(req, res);
            else if (cmd.equalsIgnoreCase(GET_THUMBNAIL))
                ServletHelper.getThumbnail(req, res);
            else if (cmd.equalsIgnoreCase(GET_THUMBNAIL_STATUS))
                ServletHelper.getThumbnailStatus(req, res);
            else if (cmd.equalsIgnoreCase(DELETE_RESOURCE))
                ServletHelper.deleteResource(req,res);
            else if (cmd.equalsIgnoreCase(RENAME_RESOURCE))
                ServletHelper.rename(req, res);
            else if (cmd.equalsIgnoreCase(MOVE_RESOURCE))
                ServletHelper.move(req, res);
            else if (cmd.equalsIgnoreCase(COPY_RESOURCE))
                ServletHelper.copy(req, res);
            else if (cmd.equalsIgnoreCase(BEGIN_CREATING_RESOURCE)){
                // Log lines before and after the call show in the server output whether the
                // handler returned or threw.
                System.out.println(funcname + "Calling ServletHelper.beginCreatingResourceInFolder.");
                ServletHelper.beginCreatingResourceInFolder(req, res);
                System.out.println(funcname + "ServletHelper.beginCreatingResourceInFolder returned.");
            }
            else if (cmd.equalsIgnoreCase(WRITE_RESOURCE_PART))
                ServletHelper.writePart(req, res);
            else if (cmd.equalsIgnoreCase(DONE_SAVING_RESOURCE))
                ServletHelper.doneSavingResource(req, res);
            else if (cmd.equalsIgnoreCase(GET_PERMISSIONS))
                ServletHelper.getProjectAclInfo(req, res);
            else if (cmd.equalsIgnoreCase(GET_DEFAULT_PERMISSIONS))
                ServletHelper.getDefaultProjectAclInfo(req, res);
            else if (cmd.equalsIgnoreCase(GET_CURRENT_USER_PERMISSIONS))
                ServletHelper.getCurrentUserACLInfo(req, res);
            else if (cmd.equalsIgnoreCase(GET_EFFECTIVE_PERMISSIONS))
                ServletHelper.getEffectivePermissions(req, res);
            else if (cmd.equalsIgnoreCase(SEARCH_USERS))
                ServletHelper.searchUsers(req, res);
           
            else if (cmd.equalsIgnoreCase(GET_DESTINATION_URL))
                ServletHelper.getDestinationURLFromURLResource(req, res);
            else if (cmd.equalsIgnoreCase(LOCK_RESOURCE))
                ServletHelper.createLock(req, res);
            else if (cmd.equalsIgnoreCase(UNLOCK_RESOURCE))
                ServletHelper.removeLock(req, res);
            else if (cmd.equalsIgnoreCase(RETAIN_LOCKS))
                ServletHelper.retainLocks(req, res);
            
            else if (cmd.equalsIgnoreCase(DEBUG_REPORT)){
                // dump the caller's address and all request parameters

                System.out.println("HTTP_DEBUG_REPORT- From: "+req.getRemoteAddr());
                // The debug report writes only to standard output; the client gets no body and the
                // default status.
                System.out.println("HTTP_DEBUG_REPORT- Time: "+new Date().toString());

                // getParameter returns only the first value of each name, so repeated parameters
                // show only their first value in the report.
                Enumeration names = req.getParameterNames();
                String name=null, value=null;
                while( names.hasMoreElements() )
                {
                    name = (String)names.nextElement();
                    value = req.getParameter(name);

                    System.out.println("HTTP_DEBUG_REPORT-    " +  name + ":" + value);
                }
            }
            else
                throw new ResioXcp(49,
                        "Invalid command '" + cmd + "'");
        }

        return;
    }

    /**
     * Dispatches POST commands the same way as doTheGet, except that the two upload commands match
     * case-sensitively and get.resmeta is passed on to doTheGet, which reads cmd again and calls
     * getResMeta. Commands that only doTheGet lists, such as lock.resource or get.thumbnail, throw
     * ResioXcp 49 here and are answered with 500.
     */
    protected void doThePost(HttpServletRequest req, HttpServletResponse res) throws IOException, ResioXcp, XMLStreamException, DuplicateElementXcp, InvalidParameterXcp, FactoryConfigurationError{
        String funcname = "ResourcesServlet::doThePost: ";

        req.getParameterNames();
        String cmd = req.getParameter("cmd");
        System.out.println(funcname + "cmd == " + cmd);
        // A request without cmd ends here and gets no body.
        if (cmd == null){
            return;
        }

        if (cmd != null){
            // equals rather than equalsIgnoreCase: "Upload.Resource" is not matched here and ends
            // as an invalid command.
            if (cmd.equals(UPLOAD_RESOURCE)){
                ServletHelper.uploadResource(req, res);
            }
            else if (cmd.equals(UPLOAD_RESOURCES)){
                ServletHelper.uploadResources(req, res);
            }
            else if (cmd.equalsIgnoreCase(CREATE_FOLDER))
                ServletHelper.createFolder(req, res);
            else if (cmd.equalsIgnoreCase(CREATE_FOLDER_WITH_NAME))
                ServletHelper.createFolderWithName(req, res);
            else if (cmd.equalsIgnoreCase(RENAME_RESOURCE))
                ServletHelper.rename(req, res);
            else if (cmd.equalsIgnoreCase(DELETE_RESOURCE))
                ServletHelper.deleteResource(req,res);
            else if (cmd.equalsIgnoreCase(MOVE_RESOURCE))
                ServletHelper.move(req,res);
            else if (cmd.equalsIgnoreCase(COPY_RESOURCE))
                ServletHelper.copy(req, res);	
            else if (cmd.equalsIgnoreCase(SAVE_CMAP))
                ServletHelper.saveCmap(req, res);
            else if (cmd.equalsIgnoreCase(SAVE_CMAP_AS_XML))
                ServletHelper.saveCmap(req, res, true, false);
            else if (cmd.equalsIgnoreCase(SAVE_CMAP_AS_JSON)) 
                ServletHelper.saveCmap(req, res, true, true);
            else if (cmd.equalsIgnoreCase(GET_PART))
                ServletHelper.getPart(req, res);
            else if (cmd.equalsIgnoreCase(GET_PARTS_LIST))
                ServletHelper.getPartsList(req, res);
            else if (cmd.equalsIgnoreCase(SAVE_PART))
                ServletHelper.savePart(req, res);
            else if (cmd.equalsIgnoreCase(SAVE_PART_AS_XML))
                ServletHelper.savePartAsXml(req,  res);
            else if (cmd.equalsIgnoreCase(DELETE_RESOURCES))
                ServletHelper.deleteResources(req, res);
            else if (cmd.equalsIgnoreCase(BEGIN_CREATING_RESOURCE)){
                // The begin-creating commands and the saving sequence below are wrapped in log
                // lines so the server output shows each handler's call and return.
                System.out.println(funcname + "Calling ServletHelper.beginCreatingResourceInFolder.");
                ServletHelper.beginCreatingResourceInFolder(req, res);
                System.out.println(funcname + "ServletHelper.beginCreatingResourceInFolder returned.");
            }
            else if (cmd.equalsIgnoreCase(BEGIN_CREATING_RESOURCE_USING_RID)){
                System.out.println(funcname + "Calling ServletHelper.beginCreatingResourceInFolderUsingRID.");
                ServletHelper.beginCreatingResourceInFolderUsingRID(req, res);
                System.out.println(funcname + "ServletHelper.beginCreatingResourceInFolderUsingRID returned.");
            }
            else if (cmd.equalsIgnoreCase(BEGIN_REPLACING_RESOURCE_USING_RID)){
                System.out.println(funcname + "Calling ServletHelper.beginReplacingResourceUsingRID.");
                ServletHelper.beginReplacingResourceUsingRID(req, res);
                System.out.println(funcname + "ServletHelper.beginReplacingUsingRID returned.");
            }
            else if (cmd.equalsIgnoreCase(BEGIN_SAVING_RESOURCE)){
                System.out.println(funcname + "Calling ServletHelper.beginSavingResource.");
                ServletHelper.beginSavingResource(req, res);
                System.out.println(funcname + "ServletHelper.beginSavingResource.");
            }
            else if (cmd.equalsIgnoreCase(WRITE_RESOURCE_PART)){
                System.out.println(funcname + "Calling ServletHelper.writePart.");
                ServletHelper.writePart(req, res);
                System.out.println(funcname + "ServletHelper.writePart returned.");	
            }
            else if (cmd.equalsIgnoreCase(DONE_SAVING_RESOURCE)){
                System.out.println(funcname + "Calling ServletHelper.doneSavingResource.");
                ServletHelper.doneSavingResource(req, res);
                System.out.println(funcname + "ServletHelper.doneSavingResource returned.");
            }
            else if (cmd.equalsIgnoreCase(SET_PERMISSIONS)){
                // Permissions can only be set through POST; reading them (get.permissions and
                // related commands) is dispatched only in doTheGet.
                System.out.println(funcname + "Calling ServletHelper.setProjectAclInfo.");
                ServletHelper.setProjectAclInfo(req, res);
                System.out.println(funcname + "ServletHelper.setProjectAclInfo returned.");
            }
            else if (cmd.equalsIgnoreCase(GET_RESMETA)){
                // resource meta may also be requested via POST; handled like the GET command
                doTheGet(req, res);
            }
            else if (cmd.equalsIgnoreCase(SET_RESMETA))
                ServletHelper.setResMeta(req, res);

            else if (cmd.equalsIgnoreCase(GET_DESTINATION_URL))
                ServletHelper.getDestinationURLFromURLResource(req, res);

            // dump the caller's address and all request parameters
            else if (cmd.equalsIgnoreCase(DEBUG_REPORT)){

                // Same parameter dump as in doTheGet: standard output only, with no response body.
                System.out.println("HTTP_DEBUG_REPORT- From: "+req.getRemoteAddr());
                System.out.println("HTTP_DEBUG_REPORT- Time: "+new Date().toString());

                Enumeration names = req.getParameterNames();
                String name=null, value=null;
                while( names.hasMoreElements() )
                {
                    name = (String)names.nextElement();
                    value = req.getParameter(name);

                    System.out.println("HTTP_DEBUG_REPORT-    " +  name + ":" + value);
                }
            }
            else
                throw new ResioXcp(49,
                        "Invalid command '" + cmd + "'");
        }
    }
}
