/*
 * Drives the store's servlet over real HTTP with the JDK client and checks each reply as raw
 * bytes, XML or JSON. start seeds a store under a temporary user.home, then starts the host on a
 * free port and builds the servlet URL from it. Every request goes through send, which turns
 * name/value pairs into a query and sends a GET when there is no body, otherwise a POST. ok
 * asserts status 200 and hands the response back, so checks can nest around it. The tests share
 * static ids, and order 3 and order 4 rely on betaId, which only order 2 sets.
 */
package nlk.resio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.CMapComponentTest;
import nlk.wsServer.util.XmlMapEncoder;
import servlethost.ServletHost;

/**
 * The HTTP interface of the store (ResourcesServlet and ServletHelper) in the servlet host
 * stand-in, asked as another program would: a store under a new user.home with the folder "Alpha"
 * holding the sample map "Plants Map". The jobs run in order; the folder "Beta" the second makes
 * is used by the later ones.
 */
@Timeout(60)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResourcesServletTest {

	/**
	 * The host, URL and store are static because JUnit builds a new instance for each test, but
	 * these must outlive a single test.
	 */
	static Server host;
	static String base;
	static PrivServer store;
	/**
	 * rootId, alphaId and mapId are set in start; betaId stays null until order 2 runs, so running
	 * order 3 or 4 alone posts "rid=null".
	 */
	static ObjectId rootId, alphaId, mapId, betaId;
	static final HttpClient client = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		// before anything reads the settings: the store is kept under user.home
		System.setProperty("user.home", Files.createTempDirectory("resservlet").toString());
		store = PrivServer.getPrivServer();
		rootId = store.getRootFolderId();
		// Alpha is the only folder made here, so the root listing in order 1 must show it by this
		// name.
		alphaId = store.createFolder(rootId, new ResourceInfo("Alpha", "", "", "", new MIMEType("x-nlk-project", "x-binary")))
				.getResourceId();
		ConceptMap cm = CMapComponentTest.defaultMap();
		// the sample's background picture is not shipped; an empty one stands in for it
		cm.getRootConceptRef().getSelectedGraphicalRepRef().getStyleSheet()
				.put("nlk.base.graphicalconcept.background.bitmap", new ExtImageIcon(null));
		// The listing reports the name from this resource info, so "Plants Map" is what later
		// listings and the JSON title expect.
		cm.getResourceInfoRef().setResourceName("Plants Map");
		mapId = store.saveResource(alphaId, cm.getResourceInfoRef(), cm, false).getResourceId();
		// Port 0 lets the system pick a free port, and the real port is read back from the first
		// connector to build base.
		host = ServletHost.start(0);
		base = "http://127.0.0.1:" + ((ServerConnector) host.getConnectors()[0]).getLocalPort() + "/servlet/SBReadResourceServlet";
	}

	@AfterAll
	static void stop() throws Exception {
		// Only the host is stopped; the temporary user.home and its files are left on disk.
		host.stop();
	}

	@Test
	@Order(1)
	void foldersListTheirEntriesAndResourcesGiveTheirBytes() throws Exception {
		// A GET with just rid of a folder answers with its entry list, while the same GET on a map
		// answers with the map's stored bytes.
		assertTrue(attributes(ok(get(null, "rid", rootId)), "res-meta", "name").contains("Alpha"));
		// The expected bytes come from the file the store's reader points to, so the servlet must
		// pass that file through unchanged.
		byte[] stored = Files.readAllBytes(Path.of(store.getResourceReader(alphaId, mapId).getURLToResource().toURI()));
		assertArrayEquals(stored, ok(get(null, "rid", mapId)).body());

		Document list = xml(ok(get(null, "cmd", "get.resmeta.list", "rid", alphaId)));
		assertEquals(List.of("Plants Map"), attributes(list, "res-meta", "name"));
		assertEquals(List.of(mapId.toString()), attributes(list, "res-meta", "id"));
		assertEquals(List.of("x-cmap/x-storable"), attributes(list, "res-meta", "mimetype"));
		// format=json asks for the same listing as a JSON array whose objects use the same keys as
		// the XML attributes.
		JSONArray json = new JSONArray(text(ok(get(null, "cmd", "get.resmeta.list", "rid", alphaId, "format", "json"))));
		assertEquals(1, json.length());
		assertEquals("Plants Map", json.getJSONObject(0).getString("name"));
		assertEquals(mapId.toString(), json.getJSONObject(0).getString("id"));
		assertEquals("x-cmap/x-storable", json.getJSONObject(0).getString("mimetype"));

		// This request is built by hand rather than through get, because it needs an extra Origin
		// header; the listing must still answer 200 but must carry no Access-Control-Allow-Origin
		// header.
		HttpResponse<byte[]> foreign = client.send(HttpRequest.newBuilder(URI.create(base + "?cmd=get.resmeta.list&rid=" + alphaId))
				.header("Origin", "http://foreign.example").build(), HttpResponse.BodyHandlers.ofByteArray());
		ok(foreign);
		assertTrue(foreign.headers().firstValue("Access-Control-Allow-Origin").isEmpty(), "no page of another site may read it");
	}

	@Test
	@Order(2)
	void foldersAreMadeAndEntriesRenamedMovedCopiedAndDeleted() throws Exception {
		// Action commands are POSTs with an empty body, and the reply's root element carries the
		// new id in its id attribute; betaId keeps it for orders 3 and 4.
		betaId = new ObjectId(xml(ok(post(null, "", "cmd", "create.folder", "rid", rootId, "name", "Beta"))).getDocumentElement()
				.getAttribute("id"));
		assertTrue(names(rootId).contains("Beta"));
		// Making a second folder with the same name in the same parent must be refused with 409
		// and sub-code 26 in the XML error.
		HttpResponse<byte[]> again = post(null, "", "cmd", "create.folder", "rid", rootId, "name", "Beta");
		assertEquals(409, again.statusCode());
		assertEquals("26", xml(again).getDocumentElement().getAttribute("sub-code"));

		// A copy keeps the source's name, so Beta shows "Plants Map" until the rename below.
		String copyId = xml(ok(post(null, "", "cmd", "copy.resource", "rid", mapId, "dest", betaId))).getDocumentElement()
				.getAttribute("id");
		assertEquals(List.of("Plants Map"), names(betaId));
		ok(post(null, "", "cmd", "rename.resource", "rid", copyId, "name", "Copied Map"));
		assertEquals(List.of("Copied Map"), names(betaId));
		// Each step below is checked only through the guest listing of the folders involved.
		ok(post(null, "", "cmd", "move.resource", "rid", copyId, "dest", rootId));
		assertEquals(List.of(), names(betaId));
		assertTrue(names(rootId).contains("Copied Map"));
		ok(post(null, "", "cmd", "delete.resource", "rid", copyId));
		assertFalse(names(rootId).contains("Copied Map"));

		// After the delete, asking for the copy's metadata gives 404 with sub-code 39.
		HttpResponse<byte[]> gone = get(null, "cmd", "get.resmeta", "rid", copyId);
		assertEquals(404, gone.statusCode());
		assertEquals("39", xml(gone).getDocumentElement().getAttribute("sub-code"));
	}

	@Test
	@Order(3)
	void mapsAreGivenAsTextAndMadeFromIt() throws Exception {
		HttpResponse<byte[]> v3 = ok(get(null, "cmd", "get.cmap.v3", "rid", mapId));
		// The text is decoded as ISO-8859-1 both here and when re-encoding at the end of this
		// test, so the two byte forms line up.
		String encoded = new String(v3.body(), StandardCharsets.ISO_8859_1);
		assertTrue(encoded.contains("<encodedmap version=\"3.0\">"));
		ConceptMap original = (ConceptMap) store.getResourceReader(alphaId, mapId).readResource();
		// The servlet's reply must equal, character for character, what XmlMapEncoder makes from
		// the map read straight from the store.
		assertEquals(new XmlMapEncoder(original).getEncodedMap(), encoded);
		List<String> labels = attributes(xml(v3), "concept", "label");
		assertTrue(labels.contains("Plants") && labels.contains("wwwww"));
		int rels = xml(v3).getElementsByTagName("rel").getLength();
		assertEquals(1, rels);

		// The JSON form must list the concepts in the same order as the XML concept elements, and
		// must give the same number of relations.
		JSONObject json = new JSONObject(text(ok(get(null, "cmd", "get.cmap.json", "rid", mapId))));
		assertEquals("Plants Map", json.getString("mapTitle"));
		List<String> jsonLabels = new ArrayList<>();
		for (Object c : json.getJSONArray("concepts"))
			jsonLabels.add(((JSONObject) c).getString("label"));
		assertEquals(labels, jsonLabels);
		assertEquals("Have", json.getJSONArray("linkingPhrases").getJSONObject(0).getString("label"));
		assertEquals(rels, json.getJSONArray("relations").length());

		// Posting the v3 text back as text/xml to Beta stores a new map; it takes the name "Plants
		// Map" from the encoded text, not from a parameter.
		HttpResponse<byte[]> saved = ok(post(null, "text/xml", v3.body(), "cmd", "save.cmap.xml", "rid", betaId));
		ObjectId savedId = new ObjectId(xml(saved).getDocumentElement().getAttribute("id"));
		assertEquals(List.of("Plants Map"), names(betaId));
		// The new map is read through the store itself, so the check does not depend on the
		// servlet's own encoder.
		ConceptMap made = (ConceptMap) store.getResourceReader(betaId, savedId).readResource();
		List<String> madeLabels = new ArrayList<>();
		for (Enumeration en = made.getConceptRefs(); en.hasMoreElements();)
			madeLabels.add(((Concept) en.nextElement()).getLabel());
		assertEquals(labels, madeLabels);
		assertEquals(rels, xml(new XmlMapEncoder(made).getEncodedMap().getBytes(StandardCharsets.ISO_8859_1)).getElementsByTagName("rel")
				.getLength());
		// the program can draw it
		assertNotNull(ImageIO.read(new ByteArrayInputStream(ok(get(null, "cmd", "get.thumbnail", "rid", savedId)).body())));
	}

	@Test
	@Order(4)
	void aFolderOpenToOneAccountAsksOthersToLogIn() throws Exception {
		// The form value decodes to "ann:pw1:read", one entry for account ann with password pw1;
		// inherit=false keeps Beta from taking rights from its parent.
		ok(post(null, "application/x-www-form-urlencoded", "entry=ann%3Apw1%3Aread&inherit=false".getBytes(), "cmd",
				"set.permissions", "rid", betaId));
		HttpResponse<byte[]> guest = get(null, "cmd", "get.resmeta.list", "rid", betaId);
		// A guest gets 401 with a Basic challenge, so a client knows to retry with an account.
		assertEquals(401, guest.statusCode());
		assertTrue(guest.headers().firstValue("WWW-Authenticate").orElse("").startsWith("Basic"));
		assertEquals(401, get("ann:wrong", "cmd", "get.resmeta.list", "rid", betaId).statusCode());
		ok(get("ann:pw1", "cmd", "get.resmeta.list", "rid", betaId));

		// The list reads back with inherit false and just the one account.
		Document acl = xml(ok(get("ann:pw1", "cmd", "get.permissions", "rid", betaId)));
		assertEquals("false", acl.getDocumentElement().getAttribute("inherit"));
		assertEquals(List.of("ann"), attributes(acl, "entry", "account"));

		// a damaged list keeps the folder closed, instead of opening it as if it had none
		try (var files = Files.walk(Path.of(System.getProperty("user.home")))) {
			// Path.endsWith compares whole name elements, so only a file named exactly
			// "<betaId>.acl" matches; orElseThrow fails the test if the store keeps no such file.
			Files.writeString(files.filter(f -> f.endsWith(betaId + ".acl")).findFirst().orElseThrow(), "damaged");
		}
		// Any refusal code is accepted; the only requirement is that a guest is not served.
		assertNotEquals(200, get(null, "cmd", "get.resmeta.list", "rid", betaId).statusCode());
	}

	@Test
	@Order(5)
	void aResourceIsLockedForOneAccountAtATime() throws Exception {
		// Locking answers with a token in the root element; the Basic account names who holds the
		// lock.
		String token = xml(ok(get("me:y", "cmd", "lock.resource", "rid", mapId))).getDocumentElement().getAttribute("token");
		assertFalse(token.isEmpty());
		HttpResponse<byte[]> other = get("other:x", "cmd", "lock.resource", "rid", mapId);
		// A second account trying to lock the same map gets 423 with sub-code 47.
		assertEquals(423, other.statusCode());
		assertEquals("47", xml(other).getDocumentElement().getAttribute("sub-code"));

		ok(get("me:y", "cmd", "unlock.resource", "rid", mapId, "token", token));
		// Once the holder unlocks with its token, the other account can lock it, and gets a token
		// different from the first one.
		String otherToken = xml(ok(get("other:x", "cmd", "lock.resource", "rid", mapId))).getDocumentElement().getAttribute("token");
		assertNotEquals(token, otherToken);
		// This unlock sends no token and still must answer 200, since it comes from the account
		// that holds the lock.
		ok(get("other:x", "cmd", "unlock.resource", "rid", mapId));
	}

	@Test
	@Order(6)
	void anUnknownCommandIsRefused() throws Exception {
		// An unknown command gives 500 with sub-code 49; with format=json the same error arrives
		// as an object with subCode and message.
		HttpResponse<byte[]> xml = get(null, "cmd", "no.such");
		assertEquals(500, xml.statusCode());
		assertEquals("49", xml(xml).getDocumentElement().getAttribute("sub-code"));
		HttpResponse<byte[]> json = get(null, "cmd", "no.such", "format", "json");
		assertEquals(500, json.statusCode());
		JSONObject error = new JSONObject(text(json));
		assertEquals(49, error.getInt("subCode"));
		assertTrue(error.has("message"));
	}

	// ---- requests ----

	/**
	 * @param account "account:password" for a Basic Authorization header, or null
	 * @param params names and values of the query
	 */
	static HttpResponse<byte[]> get(String account, Object... params) throws Exception {
		// A null body is what makes send issue a GET instead of a POST.
		return send(account, null, null, params);
	}

	/**
	 * A POST of the body (null for none) as contentType.
	 */
	static HttpResponse<byte[]> post(String account, String contentType, byte[] body, Object... params) throws Exception {
		// A null body becomes an empty array, so the request is still sent as a POST.
		return send(account, contentType, body == null ? new byte[0] : body, params);
	}

	/**
	 * Used for action commands with "" as the body; Java picks this overload when the third
	 * argument is a String and not a byte array.
	 */
	static HttpResponse<byte[]> post(String account, String body, Object... params) throws Exception {
		return post(account, "application/octet-stream", body.getBytes(StandardCharsets.UTF_8), params);
	}

	static HttpResponse<byte[]> send(String account, String contentType, byte[] body, Object... params) throws Exception {
		// params alternate name and value, and an odd count throws at params[i + 1]; only values
		// are URL-encoded. For example ("cmd", "get.resmeta", "rid", id) gives
		// "?cmd=get.resmeta&rid=" followed by the encoded id, and no params give no query at all.
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8));
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + query));
		if (account != null)
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(account.getBytes(StandardCharsets.UTF_8)));
		if (body == null)
			request.GET();
		else
			request.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body));
		// The body is read as bytes whatever the status, so error replies can still be parsed.
		return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	static HttpResponse<byte[]> ok(HttpResponse<byte[]> response) {
		// The body text is built only when the assertion fails, and becomes its message.
		assertEquals(200, response.statusCode(), () -> text(response));
		return response;
	}

	static String text(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	static Document xml(HttpResponse<byte[]> response) throws Exception {
		return xml(response.body());
	}

	static Document xml(byte[] bytes) throws Exception {
		// A new parser is made for each call; an error body that is not XML makes it throw.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
	}

	static List<String> attributes(HttpResponse<byte[]> response, String tag, String attribute) throws Exception {
		return attributes(xml(response), tag, attribute);
	}

	/**
	 * The attribute of each element tag, in document order.
	 */
	static List<String> attributes(Document doc, String tag, String attribute) {
		List<String> values = new ArrayList<>();
		NodeList nodes = doc.getElementsByTagName(tag);
		// Elements without the attribute add an empty string, because DOM getAttribute returns ""
		// when the attribute is absent.
		for (int i = 0; i < nodes.getLength(); i++)
			values.add(((Element) nodes.item(i)).getAttribute(attribute));
		return values;
	}

	/**
	 * The names of the entries of the folder, as guest sees them.
	 */
	static List<String> names(ObjectId folderId) throws Exception {
		// The listing is requested without an account, so it fails the ok check on any folder
		// closed to guests, as Beta is after order 4.
		return attributes(ok(get(null, "cmd", "get.resmeta.list", "rid", folderId)), "res-meta", "name");
	}
}
