/*
 * Stand-in for the Portfolio asset server, a remote commercial service that cannot be had here. It
 * serves the REST calls that PortfolioUtil (Portfolio source and action) and the client's
 * PortfolioServerBridge make, over the catalogs of a local folder: each sub-folder is a catalog,
 * each file in it (sub-folders included) an asset. Field values set through updateFieldValues are
 * kept in memory while the server runs.
 *
 * Start: java -cp <classpath> standin.portfolio.PortfolioAssetServer <port> <catalog folder> <user> <password> [api key]
 */
package standin.portfolio;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

public class PortfolioAssetServer extends HttpServlet
{
	/** The fields every asset has: system name, type number (0 text, 1 number, 3 date), multi-valued. */
	private static final Object[][] FIELDS = {
		{ "Filename", 0, false }, { "Path", 0, false }, { "File Size", 1, false }, { "Last Modified", 3, false },
		{ "Keywords", 0, true }, { "Description", 0, false } };

	private final File mdirCatalogs;
	private final String mstrUser;
	private final String mstrPassword;
	private final String mstrAPIKey;
	private final KeyPair mkeys;
	private final Set<String> msetSession = ConcurrentHashMap.newKeySet();
	/** Values set through updateFieldValues: catalog/asset ID -> field -> values. */
	private final Map<String, Map<String, List<String>>> mmapValues = new ConcurrentHashMap<String, Map<String, List<String>>>();
	private Tomcat mtomcat;


	public PortfolioAssetServer(File dirCatalogs, String strUser, String strPassword, String strAPIKey) throws Exception
	{
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");

		gen.initialize(2048);
		mkeys = gen.generateKeyPair();
		mdirCatalogs = dirCatalogs;
		mstrUser = strUser;
		mstrPassword = strPassword;
		mstrAPIKey = strAPIKey;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 4)
		{
			System.err.println("usage: PortfolioAssetServer <port> <catalog folder> <user> <password> [api key]");
			System.exit(2);
		}
		PortfolioAssetServer server = new PortfolioAssetServer(new File(args[1]), args[2], args[3], args.length > 4 ? args[4] : null);
		server.start(Integer.parseInt(args[0]));
		System.out.println("Portfolio stand-in serving " + args[1] + " on port " + server.getPort());
		server.mtomcat.getServer().await();
	}

	/** Listens on the loopback address; port 0 takes a free one. */
	public void start(int iPort) throws IOException, LifecycleException
	{
		Context ctx;

		mtomcat = new Tomcat();
		mtomcat.setBaseDir(Files.createTempDirectory("portfolio-standin").toString());
		mtomcat.setPort(iPort);
		mtomcat.getConnector().setProperty("address", "127.0.0.1");
		ctx = mtomcat.addContext("", null);
		Tomcat.addServlet(ctx, "portfolio", this);
		ctx.addServletMappingDecoded("/api/v1/*", "portfolio");
		mtomcat.start();
	}

	public int getPort()
	{
		return mtomcat.getConnector().getLocalPort();
	}

	public void stop() throws LifecycleException
	{
		mtomcat.stop();
		mtomcat.destroy();
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		try
		{
			String strPath = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
			Map<String, String> mapParam = parseQuery(request.getQueryString());
			String strBody = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			String[] rgstrPath = strPath.split("/");

			if ("auth/public-key".equals(strPath))
			{
				RSAPublicKey key = (RSAPublicKey)mkeys.getPublic();
				send(response, 200, new JSONObject().put("modulusBase16", key.getModulus().toString(16)).put("exponent", key.getPublicExponent().toString()));
			}
			else if ("auth/login".equals(strPath))
				login(response, new JSONObject(strBody));
			else if (!isSession(mapParam.get("session")))
				send(response, 401, new JSONObject().put("error", "not logged in"));
			else if ("auth/logout".equals(strPath))
			{
				msetSession.remove(mapParam.get("session"));
				send(response, 200, new JSONObject());
			}
			else if ("catalog".equals(strPath))
				send(response, 200, catalogs());
			else if (rgstrPath.length < 3 || !"catalog".equals(rgstrPath[0]) || !new File(mdirCatalogs, rgstrPath[1]).isDirectory())
				send(response, 404, new JSONObject().put("error", "no such call or catalog: " + strPath));
			else
				handleCatalog(response, rgstrPath, mapParam, strBody);
		}
		catch (Exception e)
		{
			send(response, 400, new JSONObject().put("error", String.valueOf(e.getMessage())));
		}
	}

	private void handleCatalog(HttpServletResponse response, String[] rgstrPath, Map<String, String> mapParam, String strBody) throws Exception
	{
		String strCatalog = rgstrPath[1];
		String strCall = String.join("/", java.util.Arrays.copyOfRange(rgstrPath, 2, rgstrPath.length));

		if ("field_definition".equals(strCall))
			send(response, 200, fieldDefinitions());
		else if ("asset".equals(strCall))
		{
			JSONObject json = new JSONObject(strBody);
			List<String> lstID = find(strCatalog, json.optJSONObject("term"));
			int iStart = Math.min(json.optInt("startingIndex", 0), lstID.size());
			int iEnd = Math.min(iStart + json.optInt("pageSize", lstID.size()), lstID.size());
			JSONArray jsonAssets = new JSONArray();

			for (String strID : lstID.subList(iStart, iEnd))
				jsonAssets.put(asset(strCatalog, strID));
			send(response, 200, new JSONObject().put("totalNumberOfAssets", lstID.size()).put("assets", jsonAssets));
		}
		else if ("asset/updateFieldValues".equals(strCall))
		{
			JSONObject json = new JSONObject(strBody);
			List<String> lstID = find(strCatalog, json.getJSONObject("query").optJSONObject("term"));

			for (String strID : lstID)
				for (Object obj : json.getJSONArray("changes"))
					change(strCatalog, strID, (JSONObject)obj);
			send(response, 200, new JSONObject().put("updatedAssets", lstID.size()));
		}
		else if ("asset/_original".equals(strCall) || "asset/_derivative".equals(strCall))
		{
			List<String> lstID = find(strCatalog, new JSONObject(mapParam.getOrDefault("query", "{}")).optJSONObject("term"));
			JSONObject jsonOptions = strCall.endsWith("_derivative") ? new JSONObject(mapParam.getOrDefault("imageOptions", "{}")) : null;
			download(response, strCatalog, lstID, jsonOptions);
		}
		else
			send(response, 404, new JSONObject().put("error", "no such call: " + strCall));
	}

	/** The password comes RSA-encrypted with the public key, Base64-encoded. */
	private void login(HttpServletResponse response, JSONObject json) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA");
		String strPassword;

		cipher.init(Cipher.DECRYPT_MODE, mkeys.getPrivate());
		strPassword = new String(cipher.doFinal(Base64.getDecoder().decode(json.getString("encryptedPassword"))));
		if (!mstrUser.equals(json.optString("userName")) || !mstrPassword.equals(strPassword))
		{
			send(response, 401, new JSONObject().put("error", "wrong user name or password"));
			return;
		}
		String strSession = UUID.randomUUID().toString();
		msetSession.add(strSession);
		send(response, 200, new JSONObject().put("session", strSession));
	}

	private boolean isSession(String strSession)
	{
		return strSession != null && (msetSession.contains(strSession) || strSession.equals(mstrAPIKey));
	}

	private JSONArray catalogs()
	{
		JSONArray json = new JSONArray();
		File[] rgdir = mdirCatalogs.listFiles(File::isDirectory);

		for (int i = 0; rgdir != null && i < rgdir.length; i++)
			json.put(new JSONObject().put("id", rgdir[i].getName()).put("name", rgdir[i].getName()).put("isVersioningEnabled", false).put("storageType", "fileSystem"));
		return json;
	}

	private JSONArray fieldDefinitions()
	{
		JSONArray json = new JSONArray();

		for (int i = 0; i < FIELDS.length; i++)
			json.put(new JSONObject().put("id", String.valueOf(i + 1)).put("systemName", FIELDS[i][0]).put("type", FIELDS[i][1])
			                         .put("isMultivalued", FIELDS[i][2]).put("isSystem", i < 4).put("isSearchable", true).put("isSortable", true)
			                         .put("hasPredefinedValues", false).put("predefinedValues", new JSONArray()));
		return json;
	}

	/** The IDs of all assets: the files' paths in the catalog folder. */
	private List<String> assetIDs(String strCatalog) throws IOException
	{
		Path dir = new File(mdirCatalogs, strCatalog).toPath();

		try (Stream<Path> stream = Files.walk(dir))
		{
			return stream.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString().replace(File.separatorChar, '/')).sorted().collect(Collectors.toList());
		}
	}

	private Map<String, List<String>> values(String strCatalog, String strID)
	{
		File file = new File(new File(mdirCatalogs, strCatalog), strID);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();

		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		map.put("Filename", List.of(file.getName()));
		map.put("Path", List.of(file.getAbsolutePath()));
		map.put("File Size", List.of(String.valueOf(file.length())));
		map.put("Last Modified", List.of(sdf.format(new Date(file.lastModified()))));
		map.putAll(mmapValues.getOrDefault(strCatalog + "/" + strID, Collections.emptyMap()));
		return map;
	}

	private JSONObject asset(String strCatalog, String strID)
	{
		JSONObject jsonAttributes = new JSONObject();

		values(strCatalog, strID).forEach((strField, lst) -> jsonAttributes.put(strField, new JSONArray(lst)));
		return new JSONObject().put("id", strID).put("attributes", jsonAttributes);
	}

	private List<String> find(String strCatalog, JSONObject jsonTerm) throws IOException
	{
		List<String> lstID = new ArrayList<String>();

		for (String strID : assetIDs(strCatalog))
			if (jsonTerm == null || jsonTerm.isEmpty() || matches(strCatalog, strID, jsonTerm))
				lstID.add(strID);
		return lstID;
	}

	/** Whether the asset meets the term: AND/OR over sub-queries, asset IDs, or a field test against any of the values. */
	private boolean matches(String strCatalog, String strID, JSONObject jsonTerm)
	{
		String strOperator = jsonTerm.getString("operator");
		List<String> lstValue = jsonTerm.has("values") ? jsonTerm.getJSONArray("values").toList().stream().map(String::valueOf).collect(Collectors.toList()) : List.of();

		if ("operatorAnd".equals(strOperator) || "operatorOr".equals(strOperator))
		{
			boolean fAnd = "operatorAnd".equals(strOperator);
			for (Object obj : jsonTerm.getJSONArray("subqueries"))
				if (matches(strCatalog, strID, (JSONObject)obj) != fAnd)
					return !fAnd;
			return fAnd;
		}
		if ("assetsById".equals(strOperator))
			return lstValue.contains(strID);

		Map<String, List<String>> mapValues = values(strCatalog, strID);
		List<String> lstField = "match_unparsed_query_string".equals(strOperator)
		                        ? mapValues.values().stream().flatMap(List::stream).collect(Collectors.toList())
		                        : mapValues.getOrDefault(jsonTerm.optString("field"), List.of());

		if ("nullValue".equals(strOperator))
			return lstField.isEmpty();
		if ("notNullValue".equals(strOperator))
			return !lstField.isEmpty();
		if (strOperator.startsWith("not"))
			return !lstField.stream().anyMatch(v -> lstValue.stream().anyMatch(q -> test(Character.toLowerCase(strOperator.charAt(3)) + strOperator.substring(4), v, q)));
		return lstField.stream().anyMatch(v -> lstValue.stream().anyMatch(q -> test(strOperator, v, q)));
	}

	private static boolean test(String strOperator, String strValue, String strQuery)
	{
		String v = strValue.toLowerCase();
		String q = strQuery.toLowerCase();
		int iCompare;

		try
		{
			iCompare = new BigInteger(strValue.trim()).compareTo(new BigInteger(strQuery.trim()));
		}
		catch (NumberFormatException e)
		{
			iCompare = v.compareTo(q);
		}
		switch (strOperator)
		{
			case "containsValue": case "match_unparsed_query_string": return v.contains(q);
			case "endsWithValue": return v.endsWith(q);
			case "startsWithValue": return v.startsWith(q);
			case "equalValue": return v.equals(q);
			case "greaterThanValue": return iCompare > 0;
			case "greaterThanOrEqualValue": return iCompare >= 0;
			case "lessThanValue": return iCompare < 0;
			case "lessThanOrEqualValue": return iCompare <= 0;
			default: throw new IllegalArgumentException("unknown operator " + strOperator);
		}
	}

	private void change(String strCatalog, String strID, JSONObject jsonChange)
	{
		String strField = jsonChange.getString("field");
		List<String> lstNew = jsonChange.has("newValues") ? jsonChange.getJSONArray("newValues").toList().stream().map(String::valueOf).collect(Collectors.toList()) : List.of();
		List<String> lstExisting = jsonChange.has("existingValues") ? jsonChange.getJSONArray("existingValues").toList().stream().map(String::valueOf).collect(Collectors.toList()) : lstNew;
		List<String> lst = new ArrayList<String>(values(strCatalog, strID).getOrDefault(strField, List.of()));

		switch (jsonChange.getString("action"))
		{
			case "add": lst.addAll(lstNew); break;
			case "append": if (lst.isEmpty()) lst.addAll(lstNew); else lst.replaceAll(v -> v + String.join("", lstNew)); break;
			case "delete": lst.removeAll(lstExisting); break;
			case "deleteAllValues": lst.clear(); break;
			case "replace": if (lst.removeAll(lstExisting)) lst.addAll(lstNew); break;
			case "replaceAllValues": lst = new ArrayList<String>(lstNew); break;
			default: throw new IllegalArgumentException("unknown change action " + jsonChange.getString("action"));
		}
		mmapValues.computeIfAbsent(strCatalog + "/" + strID, s -> new ConcurrentHashMap<String, List<String>>()).put(strField, lst);
	}

	/** One asset as its file, several as a zip; a derivative is converted with ImageIO first. */
	private void download(HttpServletResponse response, String strCatalog, List<String> lstID, JSONObject jsonOptions) throws IOException
	{
		Map<String, byte[]> mapFile = new LinkedHashMap<String, byte[]>();

		for (String strID : lstID)
		{
			File file = new File(new File(mdirCatalogs, strCatalog), strID);
			if (jsonOptions == null)
				mapFile.put(file.getName(), Files.readAllBytes(file.toPath()));
			else
				mapFile.put(file.getName().replaceAll("\\.[^.]*$", "") + "." + jsonOptions.optString("outputFileFormat", "JPEG").toLowerCase(), derivative(file, jsonOptions));
		}
		if (mapFile.isEmpty())
		{
			send(response, 404, new JSONObject().put("error", "no asset matches"));
			return;
		}
		if (mapFile.size() == 1)
		{
			String strName = mapFile.keySet().iterator().next();
			response.setHeader("Content-Disposition", "attachment; filename=\"" + strName + "\"");
			send(response, 200, "application/octet-stream", mapFile.get(strName));
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out))
		{
			for (Map.Entry<String, byte[]> entry : mapFile.entrySet())
			{
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(entry.getValue());
				zip.closeEntry();
			}
		}
		response.setHeader("Content-Disposition", "attachment; filename=\"assets.zip\"");
		send(response, 200, "application/zip", out.toByteArray());
	}

	/** The image in the asked format (ImageIO's: JPEG, PNG, GIF, BMP, TIFF), scaled to the asked width and/or height. */
	private static byte[] derivative(File file, JSONObject jsonOptions) throws IOException
	{
		BufferedImage img = ImageIO.read(file);
		String strFormat = jsonOptions.optString("outputFileFormat", "JPEG");
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		if (img == null)
			throw new IOException("not an image ImageIO reads: " + file.getName());
		int iWidth = jsonOptions.has("resizeWidth") ? Integer.parseInt(jsonOptions.getString("resizeWidth")) : -1;
		int iHeight = jsonOptions.has("resizeHeight") ? Integer.parseInt(jsonOptions.getString("resizeHeight")) : -1;
		if (iWidth > 0 || iHeight > 0)
		{
			iWidth = iWidth > 0 ? iWidth : img.getWidth() * iHeight / img.getHeight();
			iHeight = iHeight > 0 ? iHeight : img.getHeight() * iWidth / img.getWidth();
		}
		else
		{
			iWidth = img.getWidth();
			iHeight = img.getHeight();
		}
		BufferedImage imgOut = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = imgOut.createGraphics();
		g.drawImage(img.getScaledInstance(iWidth, iHeight, Image.SCALE_SMOOTH), 0, 0, null);
		g.dispose();
		if (!ImageIO.write(imgOut, strFormat, out))
			throw new IOException("format not written here: " + strFormat);
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String strQuery)
	{
		Map<String, String> map = new HashMap<String, String>();

		for (String str : strQuery == null ? new String[0] : strQuery.split("&"))
			if (str.indexOf('=') > 0)
				map.put(URLDecoder.decode(str.substring(0, str.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(str.substring(str.indexOf('=') + 1), StandardCharsets.UTF_8));
		return map;
	}

	private static void send(HttpServletResponse response, int iStatus, Object json) throws IOException
	{
		send(response, iStatus, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpServletResponse response, int iStatus, String strType, byte[] rgb) throws IOException
	{
		response.setStatus(iStatus);
		response.setContentType(strType);
		response.setContentLength(rgb.length);
		try (OutputStream out = response.getOutputStream())
		{
			out.write(rgb);
		}
	}
}
