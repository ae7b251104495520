/*
 * Builds deferred ApiMethod requests for the launcher backend. Each public method only captures
 * its arguments; the network call and parsing run later, inside doExecute, when the caller invokes
 * execute or executeAsync. Requests go through the inherited makeCall, Query or GetQueryResponse.
 * Replies are parsed either as XML (site lists through parseSiteNodes, session info) or as JSON
 * (DSL configuration, branding, subdomain check). Most failures surface as RuntimeException so
 * that ApiMethod's listener and callbacks see them.
 */
package com.talvalor.olnetworking_lib.http.api;

import android.content.Context;

import com.talvalor.olnetworking_lib.apps.OLAppCategory;
import com.talvalor.olnetworking_lib.apps.olapp.App;
import com.talvalor.olnetworking_lib.apps.olapp.FormId;
import com.talvalor.olnetworking_lib.authentication.BasicAuthCredentialsParser;
import com.talvalor.olnetworking_lib.authentication.BasicAuthDict;
import com.talvalor.olnetworking_lib.branding.Branding;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;
import com.talvalor.olnetworking_lib.configuration.User;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class LauncherApi extends OLNetworkOperation {

    private Context mContext;
    /**
     * Shared instance handed out by getInstance. It keeps the context of the first caller for its
     * whole lifetime.
     */
    private static LauncherApi instance;
    /**
     * Page size sent as per_page on every page request in getApps.
     */
    private static int PER_PAGE_COUNT = 800;
    /**
     * Response header names read in getApps. TOTAL-PAGES drives when paging stops; TOTAL-COUNT is
     * parsed but only stored locally.
     */
    private static String TOTAL_COUNT = "TOTAL-COUNT", TOTAL_PAGES = "TOTAL-PAGES";

    public LauncherApi(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    /**
     * Lazily creates the instance on first use. Contexts passed on later calls are ignored.
     */
    public static LauncherApi getInstance(Context ctx) {
        if(instance == null)
            instance = new LauncherApi(ctx);

        return instance;
    }

    public ApiMethod<String> getJCode(final HashMap<String,String> params){
        return new ApiMethod<String>("getJCode") {
            @Override
            protected String doExecute() throws Exception {
                // The same params map is sent as GET query parameters. Through Query, a non-null
                // map means no session_token is appended.
                String reply = makeCall(OLServiceSettings.getJavaScriptUrl(mContext), OLNetworkOperation.GET, params);
                if(reply == null)
                    return "";
                else
                    reply = reply.replace("<![CDATA[", "");
                // Removes every CDATA open and close marker anywhere in the reply, not just at its
                // ends, leaving the raw script text.
                reply = reply.replace("]]>", "");
                return reply;
            }
        };
    }

    public ApiMethod<BasicAuthDict> basicAuthCredential(final HashMap<String,String> params){
        return new ApiMethod<BasicAuthDict>("basicAuthCredential") {
            @Override
            protected BasicAuthDict doExecute() throws Exception {
                // The id is taken from params for the URL path. The whole map, id included, is
                // also sent again as query parameters by makeCall.
                String url = OLServiceSettings.getDomain(mContext)+"/mobile/v1/login/get_credentials/"+params.get("id");

                String reply = makeCall(url, OLNetworkOperation.GET, params);
                BasicAuthDict basicAuthDict;

                // A null reply gives an empty credentials object instead of an error. Otherwise
                // the reply text is handed to the credentials parser.
                if(reply == null)
                    basicAuthDict = new BasicAuthDict();
                else
                    basicAuthDict = new BasicAuthCredentialsParser(reply).getResult();

                return basicAuthDict;
            }
        };
    }

    /**
     * Fetches a single app by id and copies only its url and trigger_url into a fresh App. Other
     * fields stay at their defaults.
     */
    public ApiMethod<App> getAppUrls(final String id) {
        return new ApiMethod<App>("getAppUrls") {
            @Override
            protected App doExecute() throws Exception {
                App app = new App();
                try {
                    String url = OLServiceSettings.getAppsUrl(mContext) + "/"+id;

                    // GetQueryResponse adds session_token itself because this is a GET. It returns
                    // null if the request threw; in that case res.code() fails and the outer catch
                    // wraps the error.
                    Response res = GetQueryResponse(url, OLNetworkOperation.GET, null);
                    // Status codes 200 to 206 count as success. Any other status skips parsing and
                    // returns the empty App without error.
                    if (res.code() >= 200 && res.code() <= 206) {
                        final String body = getBodyFromResponse(res);
                        if (body == null) {
                            Timber.d("Failed get app urls");
                            throw new NullPointerException("Failed get app urls");
                        }

                        ArrayList<OLAppCategory> applist = parseSiteNodes(body);
                        // Exactly one category is expected. No site elements (null), no
                        // categorised sites (empty) or sites spread over several categories all
                        // return the empty App.
                        if (applist == null || applist.isEmpty() || applist.size() != 1) {
                            return app;
                        }
                        // Takes the first app of that single category. If the category holds
                        // several sites, the rest are ignored.
                        ArrayList<App> apps = applist.get(0).getApps();

                        app.setUrl(apps.get(0).getUrl());
                        app.setTrigger_url(apps.get(0).getTrigger_url());

                    }

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                return app;
            }
        };
    }

    /**
     * Downloads the full app list page by page and appends every page's categories in arrival
     * order. The same category name can therefore appear once per page.
     */
    public ApiMethod<ArrayList<OLAppCategory>> getApps() {
        return new ApiMethod<ArrayList<OLAppCategory>>("getApps") {
            @Override
            protected ArrayList<OLAppCategory> doExecute() throws Exception {
                ArrayList<OLAppCategory> categories = new ArrayList<OLAppCategory>();
                try {
                    // Page numbers start at 1. total_pages stays 0 until a response carries the
                    // TOTAL-PAGES header.
                    int total_elements = 0, total_pages = 0, p = 1;
                    boolean done = false;
                    while (true) {
                        HashMap<String, String> gets = new HashMap<>();
                        gets.put("per_page", String.valueOf(PER_PAGE_COUNT));
                        gets.put("page", String.valueOf(p));

                        // Each page is a GET with per_page=800 and page=p. Session_token is added
                        // by GetQueryResponse.
                        Response res = GetQueryResponse(OLServiceSettings.getAppsUrl(mContext), OLNetworkOperation.GET, gets);
                        if (res.code() >= 200 && res.code() <= 206) {
                            Headers headers = res.headers();
                            // The headers are re-read on every page, so the latest response
                            // decides the page total. A non-numeric value throws
                            // NumberFormatException, which is wrapped below.
                            if (headers.get(TOTAL_COUNT) != null)
                                total_elements = Integer.parseInt(headers.get(TOTAL_COUNT));
                            if (headers.get(TOTAL_PAGES) != null)
                                total_pages = Integer.parseInt(headers.get(TOTAL_PAGES));

                            final String body = getBodyFromResponse(res);
                            if (body == null) {
                                Timber.d("Failed get apps data");
                                throw new NullPointerException("Failed get apps data");
                            }

                            ArrayList<OLAppCategory> applist = parseSiteNodes(body);
                            // A page with no site elements, or with none that name a category,
                            // marks the end when the server sends no page total.
                            if (applist == null || applist.isEmpty())
                                done = true;
                            else
                                for (OLAppCategory cat : applist)
                                    categories.add(cat);

                        } else {
                            throw new RuntimeException("Failed get apps data: " + res.code());
                        }
                        // With TOTAL-PAGES=3 the loop fetches pages 1, 2 and 3 and stops after 3
                        // even if a page was empty. Without the header it keeps incrementing p
                        // until a page yields no categories.
                        if (total_pages > 0) {
                            if (p >= total_pages) break;
                            p++;
                        } else if (done) {
                            break;
                        } else {
                            p++;
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return categories;
            }
        };
    }


    /**
     * Reads the session's user name and logo URL from an XML document whose root holds full_name
     * and logo_url elements.
     */
    public ApiMethod<User> getUserInfo() {
        return new ApiMethod<User>("getUserInfo") {
            @Override
            protected User doExecute() throws Exception {

                try {
                    String url = OLServiceSettings.getDomain(mContext) + "/mobile/v1/sessions/get_info";

                    // Null params makes Query's GET branch append the session_token.
                    String buf = Query(url, GET, null);

                    User user = new User();
                    if (buf == null) {
                        throw new RuntimeException("Failed get user data");
                    }
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

                        Document document = documentBuilder.parse(new ByteArrayInputStream(buf.getBytes("UTF-8")));
                        Node root = document.getDocumentElement();
                        NodeList infonodes = root.getChildNodes();

                        // Only direct children of the root are examined, matched
                        // case-insensitively. Whitespace text nodes match neither name and are
                        // skipped.
                        for (int i = 0; i < infonodes.getLength(); i++) {
                            Node node = infonodes.item(i);
                            String n = node.getNodeName();
                            // An empty full_name or logo_url element has no first child. That
                            // throws, and the exception is wrapped in RuntimeException.
                            if (n.equalsIgnoreCase("full_name"))
                                user.setUserName(node.getFirstChild().getNodeValue());
                            else if (n.equalsIgnoreCase("logo_url"))
                                user.setLogoUrl(node.getFirstChild().getNodeValue());
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    return user;
                } catch (Exception e){
                    throw new RuntimeException(e);
                }
            }
        };
    }

    //Request DSL Base URL
    public ApiMethod<String> getDSLBaseURL() {
        // Returns the string under the "dsl" key of the JSON configuration reply. A missing key is
        // turned into an error.
        return new ApiMethod<String>("getDSLBaseURL") {
            @Override
            protected String doExecute() throws Exception {

                try {
                    String url = OLServiceSettings.getDSLConfigUrl(mContext);
                    String response =  Query(url, GET, null);
                    Timber.d(response);
                    if (response == null) {
                        Timber.d("Failed to get DSL Configuration data");
                        throw new NullPointerException("Failed to get DSL Configuration data");
                    }
                    final JSONObject jsonObject = new JSONObject(response);
                    // has() only checks presence. getString still returns the value's text form if
                    // the server sends a number.
                    if (jsonObject.has("dsl")) {
                        return jsonObject.getString("dsl");
                    } else {
                        throw  new NullPointerException("Wrong DSL Configuration data");
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        };
    }

    //Request Branding Settings
    public ApiMethod<Branding> getBranding() {
        // Unlike the other methods, errors here are not wrapped, so JSONException and
        // NullPointerException reach execute unchanged.
        return new ApiMethod<Branding>("getBranding") {
            @Override
            protected Branding doExecute() throws Exception {

                    String url = OLServiceSettings.getBrandingUrl(mContext);
                    // POST through Query sends session_token as a form field and no User-Agent
                    // header.
                    String response = Query(url, POST, null);
                    Timber.d(response);
                    if (response == null) {
                        Timber.d("Failed get apps data");
                        throw new NullPointerException("Failed get apps data");
                    }
                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("data")) {
                        final JSONObject data = jsonObject.getJSONObject("data");
                        // The data object is persisted before it is converted. If fromJSONObject
                        // then fails, the saved copy remains.
                        Branding.saveBranding(mContext,data);
                        return Branding.fromJSONObject(data, mContext);
                    } else {
                        throw  new NullPointerException("Wrong Branding data");
                    }

            }
        };
    }

    //Check if subdomain available
    public ApiMethod<Boolean> checkSubdomainAvailable(final String url) {
        // Queries the given URL and reports true only when the first element of the "data" array
        // has subdomain_available equal to the string "false". Every other outcome, including
        // unparseable replies, reports false.
        return new ApiMethod<Boolean>("checkSubdomainAvailable") {
            @Override
            protected Boolean doExecute() throws Exception {

                try {
                    // Passing an empty map instead of null means Query adds no session_token to
                    // this GET.
                    String response = makeCall(url, GET, new HashMap<String, String>());
                    if (response == null) {
                        response = "";
                    }
                    try {
                        final JSONObject myResult = new JSONObject(response);
                        final JSONArray resultArray = myResult.getJSONArray("data");
                        final JSONObject arrayElement = resultArray.getJSONObject(0);

                        // A boolean JSON false also matches, because getString converts it to
                        // "false".
                        if (arrayElement.getString("subdomain_available").equals("false")) {
                            return true;
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, a missing "data" array or an empty array is only logged,
                        // and the method falls through to return false.
                        e.printStackTrace();
                    }

                    return false;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        };
    }


    /**
     * OkHttp's string() reads the whole body and closes it, so this can be called only once per
     * response. Read errors are wrapped in RuntimeException.
     */
    private String getBodyFromResponse(Response res){
        try{
            return res.body().string();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses an XML reply into categories. Each site element becomes one App, grouped under the
     * text of its category child. Returns null when there are no site elements at all, and an
     * empty list when sites exist but none has a category.
     */
    private ArrayList<OLAppCategory> parseSiteNodes(String input){
        ArrayList<OLAppCategory> applist = new ArrayList<OLAppCategory>();
        Timber.d(input);
        HashMap<String, OLAppCategory> appsmap = new HashMap<String, OLAppCategory>();
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try{
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(new ByteArrayInputStream(input.getBytes("UTF-8")));
            Node root = document.getDocumentElement();
            // getElementsByTagName matches site elements at any depth under the root, in document
            // order.
            NodeList xmlNodes = ((org.w3c.dom.Element) root).getElementsByTagName("site");
            // Null rather than an empty list signals "no sites". Both callers check for null
            // first.
            if(xmlNodes.getLength()==0)
                return null;

            // A new App is built per site. A site without a category child is built but never
            // added to any category, so it is dropped.
            for(int b=0; b<xmlNodes.getLength();b++){
                App app = new App();
                NodeList nodes = xmlNodes.item(b).getChildNodes();
                for(int i=0;i<nodes.getLength();i++){
                    Node node = nodes.item(i);
                    String nodeName=node.getNodeName();
                    // Empty elements such as <name/> are skipped, so their App fields keep their
                    // defaults.
                    if(node.getFirstChild()==null)
                        continue;

                    if(nodeName.equalsIgnoreCase("id")) {
                        app.setId(node.getFirstChild().getNodeValue());
                    }
                    else if(nodeName.equalsIgnoreCase("name")) {
                        app.setName(node.getFirstChild().getNodeValue());
                    }
                    else if(nodeName.equalsIgnoreCase("icon_url")) {
                        app.setIcon_url(node.getFirstChild().getNodeValue());
                    }
                    else if(nodeName.equalsIgnoreCase("method")) {
                        app.setMethod(node.getFirstChild().getNodeValue());
                    }
                    else if(nodeName.equalsIgnoreCase("form_id")){
                        // The first child must be an element carrying name and value attributes. A
                        // text node or a missing attribute makes the lookup throw, and the whole
                        // parse fails through the catch below.
                        NamedNodeMap childNodemap = node.getFirstChild().getAttributes();
                        String field = childNodemap.getNamedItem("name").getNodeValue();
                        String value = childNodemap.getNamedItem("value").getNodeValue();
                        FormId formId = new FormId(field, value);
                        app.setForm_id(formId);
                    }
                    else if(nodeName.equalsIgnoreCase("category")){
                        // Apps sharing a category text are collected under one entry. The
                        // comparison is exact, so "Tools" and "tools" form two categories.
                        String category = node.getFirstChild().getNodeValue();
                        if(appsmap.containsKey(category))
                            appsmap.get(category).addApp(app);
                        else{
                            OLAppCategory c = new OLAppCategory();
                            c.name = category;
                            c.addApp(app);
                            appsmap.put(category, c);
                        }
                    }
                    else if(nodeName.equalsIgnoreCase("url")) {
                        app.setUrl(node.getFirstChild().getNodeValue());
                    }
                    else if(nodeName.equalsIgnoreCase("trigger_url")) {
                        app.setTrigger_url(node.getFirstChild().getNodeValue());
                    }
                }
            }

            // Categories come out in HashMap iteration order, not the order they appeared in the
            // XML.
            for(Map.Entry<String, OLAppCategory> cat : appsmap.entrySet()){
                applist.add(cat.getValue());
            }
            return applist;
        }
        catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }
}
