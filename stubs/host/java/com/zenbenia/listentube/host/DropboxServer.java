/*
 * Stand-in for Dropbox: an HTTPS server on port 443 of a loopback address that answers the v2 calls
 * that the app makes (files/list_folder, files/search, files/get_temporary_link and
 * files/get_thumbnail) over a real folder on disk (system property dropbox.folder, by default
 * stubs/media/dropbox), with the SDK's own result classes. Requests must carry the token that the
 * sign-in stand-in hands out. Temporary links point at a plain HTTP listener of the same address,
 * which serves the files. Its certificate, stubs/dropbox/keystore.p12, names that address, and
 * stubs/host/resources/com/dropbox/core/trusted-certs.raw makes the SDK trust it. While failing is
 * set, every call is answered with HTTP 500.
 */
package com.zenbenia.listentube.host;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetTemporaryLinkResult;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchMatchType;
import com.dropbox.core.v2.files.SearchResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DropboxServer {
    public static final String ADDRESS = "127.0.0.2";
    public static final String TOKEN = "standin-" + UUID.randomUUID();
    public static volatile boolean failing;

    private final File mRoot = new File(System.getProperty("dropbox.folder", "stubs/media/dropbox"));
    private HttpServer mLinks;

    public static DropboxServer start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/dropbox/keystore.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        DropboxServer dropbox = new DropboxServer();
        HttpsServer api = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(ssl));
        api.createContext("/2/files/", dropbox::handle);
        api.start();
        dropbox.mLinks = HttpServer.create(new InetSocketAddress(ADDRESS, 0), 0);
        dropbox.mLinks.createContext("/media/", exchange -> YouTubeServer.sendFile(exchange,
                dropbox.resolve(exchange.getRequestURI().getPath().substring("/media".length()))));
        dropbox.mLinks.start();
        return dropbox;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/2/files/".length());
        if (failing) {
            YouTubeServer.send(exchange, 500, "text/plain", "Internal server error".getBytes());
            return;
        }
        if (!("Bearer " + TOKEN).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendJson(exchange, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
            return;
        }
        String arg = call.equals("get_thumbnail") ? exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = JsonParser.parseString(arg.isEmpty() ? "{}" : arg).getAsJsonObject();
        File file = resolve(request.has("path") ? request.get("path").getAsString() : "");
        if (file == null) {
            sendJson(exchange, 409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
            return;
        }
        switch (call) {
            case "list_folder": {
                List<Metadata> entries = new ArrayList<>();
                list(file, request.has("recursive") && request.get("recursive").getAsBoolean(), entries);
                // Every entry comes in one answer, with has_more false and a made-up cursor,
                // whereas Dropbox may split a large folder into pages.
                sendJson(exchange, 200, new ListFolderResult(entries, "cursor-" + entries.size(), false).toString());
                break;
            }
            case "search": {
                List<Metadata> entries = new ArrayList<>();
                list(file, true, entries);
                List<SearchMatch> matches = new ArrayList<>();
                for (Metadata entry : entries) {
                    if (entry instanceof FileMetadata && matches(entry.getName(), request.get("query").getAsString())) {
                        matches.add(new SearchMatch(SearchMatchType.FILENAME, entry));
                    }
                }
                sendJson(exchange, 200, new SearchResult(matches, false, matches.size()).toString());
                break;
            }
            case "get_temporary_link": {
                FileMetadata metadata = (FileMetadata) metadata(file);
                // The link is plain HTTP on the loopback address and never expires, unlike
                // Dropbox's temporary links, which expire.
                String link = "http://" + ADDRESS + ":" + mLinks.getAddress().getPort() + "/media"
                        + URLEncoder.encode(metadata.getPathDisplay(), StandardCharsets.UTF_8).replace("%2F", "/").replace("+", "%20");
                sendJson(exchange, 200, new GetTemporaryLinkResult(metadata, link).toString());
                break;
            }
            case "get_thumbnail": {
                exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file).toString());
                // The thumbnail is one of four fixed images picked by the name's hash, not a
                // picture made from the file as Dropbox renders it.
                YouTubeServer.sendFile(exchange, new File("stubs/media/thumbs/thumb" + Math.abs(file.getName().hashCode() % 4) + ".png"));
                break;
            }
            default:
                YouTubeServer.send(exchange, 404, "text/plain", "Unknown call".getBytes());
        }
    }

    private void list(File folder, boolean recursive, List<Metadata> entries) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            entries.add(metadata(child));
            if (recursive && child.isDirectory()) {
                list(child, true, entries);
            }
        }
    }

    private Metadata metadata(File file) {
        String display = mRoot.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        display = "/" + display;
        String id = "id:" + Integer.toHexString(display.hashCode());
        if (file.isDirectory()) {
            return FolderMetadata.newBuilder(file.getName(), id)
                    .withPathLower(display.toLowerCase()).withPathDisplay(display).build();
        }
        Date modified = new Date(file.lastModified() / 1000 * 1000);
        // The content hash is a fixed string, unlike Dropbox's, which is computed from the file's
        // bytes.
        return FileMetadata.newBuilder(file.getName(), id, modified, modified, "0123456789abcdef", file.length())
                .withPathLower(display.toLowerCase()).withPathDisplay(display).build();
    }

    /**
     * Finds the file of a Dropbox path, ignoring case as Dropbox does; "" is the root.
     */
    private File resolve(String path) {
        File file = mRoot;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            File[] children = file.listFiles((dir, name) -> name.equalsIgnoreCase(part));
            if (children == null || children.length == 0) {
                return null;
            }
            file = children[0];
        }
        return file;
    }

    private static boolean matches(String name, String query) {
        for (String word : query.toLowerCase().split("\\s+")) {
            if (!name.toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        YouTubeServer.send(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
