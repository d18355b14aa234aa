/*
 * Stand-in for the app's web server https://flashcards.example, run on this
 * machine: the store (deck.php, card.php, deck_cards.php, vote.php, view.php), the remote config
 * (app_config.php), the upgrade record (upgrade_info.php) and the report upload (report.php), from
 * the data files in stubs/server/data. Votes, views, downloads and reports are kept in memory from
 * start() to stop().
 *
 * The app keeps its own URLs; JVM settings point them here: https.proxyHost/https.proxyPort name
 * the CONNECT proxy this server opens (it tunnels flashcards.example to the HTTPS port of this
 * server, bound to a free loopback port), and javax.net.ssl.trustStore names
 * stubs/server/flashcards-trust.p12, which trusts the self-signed certificate for
 * flashcards.example in stubs/server/flashcards-server.p12 (store password "flashcards").
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FlashcardsServer {
    public static final String HOST = "flashcards.example";
    private static final String HOME = "stubs/server";
    private static final char[] PASSWORD = "flashcards".toCharArray();
    /** Store tabs in order: latest, top rated, most downloaded, most viewed. */
    private static final String[] TAB_SORT_FIELDS = {"updated_at", "vote_average_value", "download_count", "view_count"};

    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "flashcards-server");
        thread.setDaemon(true);
        return thread;
    });
    private final HttpsServer https;
    private final ConnectProxy proxy;

    private final List<JsonObject> decks = new ArrayList<>();
    private final Set<String> votes = new HashSet<>();
    /** Reports received by report.php, in order. */
    public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());
    /** One line per request: method, path and query, e.g. "GET /flashcard/store/deck.php?start=0". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** The config app_config.php hands out; a newer version is published by replacing it. */
    public volatile JsonObject appConfig;
    /** The release upgrade_info.php describes; a new release is published by replacing it. */
    public volatile JsonObject upgradeInfo;
    /** Bytes left off the end of each reply, as a connection lost just before a reply ends. */
    public volatile int cutReplyEnds;

    private FlashcardsServer() throws IOException, GeneralSecurityException {
        for (JsonElement deck : readJson("decks.json").getAsJsonArray()) {
            decks.add(deck.getAsJsonObject());
        }
        appConfig = readJson("app_config.json").getAsJsonObject();
        upgradeInfo = readJson("upgrade_info.json").getAsJsonObject();

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.setExecutor(executor);
        https.createContext("/flashcard/store/deck.php", exchange -> handle(exchange, "GET", this::deckList));
        https.createContext("/flashcard/store/card.php", exchange -> handle(exchange, "GET", this::cardList));
        https.createContext("/flashcard/store/deck_cards.php", exchange -> handle(exchange, "GET", this::deckCards));
        https.createContext("/flashcard/store/vote.php", exchange -> handle(exchange, "POST", this::vote));
        https.createContext("/flashcard/store/view.php", exchange -> handle(exchange, "POST", this::view));
        https.createContext("/flashcard/_config/app_config.php", exchange -> handle(exchange, "POST", this::config));
        https.createContext("/flashcard/_config/upgrade_info.php", exchange -> handle(exchange, "GET", this::upgrade));
        https.createContext("/flashcard/report.php", exchange -> handle(exchange, "POST", this::report));

        final String proxyHost = System.getProperty("https.proxyHost");
        final Integer proxyPort = Integer.getInteger("https.proxyPort");
        if (proxyHost == null || proxyPort == null) {
            throw new IllegalStateException("set https.proxyHost and https.proxyPort to a free port on this machine");
        }
        proxy = new ConnectProxy(new InetSocketAddress(InetAddress.getByName(proxyHost), proxyPort), HOST,
                https.getAddress(), executor);
    }

    /** Starts a server with the shipped data; it serves until stop(). */
    public static FlashcardsServer start() throws IOException, GeneralSecurityException {
        final FlashcardsServer server = new FlashcardsServer();
        server.https.start();
        final Thread acceptor = new Thread(server.proxy, "flashcards-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public void stop() {
        proxy.close();
        https.stop(0);
        executor.shutdownNow();
    }

    private static JsonElement readJson(String name) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(HOME + "/data", name)),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(HOME + "/flashcards-server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, PASSWORD);
        final SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private interface Endpoint {
        /** The reply body for a request (status 200), or an HttpError. */
        String reply(Map<String, String> params, String body, HttpExchange exchange);
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange, String method, Endpoint endpoint) throws IOException {
        final String query = exchange.getRequestURI().getRawQuery();
        log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (query != null ? "?" + query : ""));
        int status = 200;
        String reply;
        try {
            if (!method.equals(exchange.getRequestMethod())) {
                throw new HttpError(405, "Method Not Allowed");
            }
            final String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            final Map<String, String> params = parseForm(query);
            final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(body));
            }
            synchronized (this) {
                reply = endpoint.reply(params, body, exchange);
            }
        } catch (HttpError e) {
            status = e.status;
            reply = e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            reply = "Bad request: " + e.getMessage();
        }
        final byte[] whole = reply.getBytes(StandardCharsets.UTF_8);
        final byte[] bytes = Arrays.copyOf(whole, Math.max(0, whole.length - cutReplyEnds));
        // One request a connection, so no client keeps a connection that a stop() has cut.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.getResponseHeaders().set("Content-Type",
                status == 200 && (reply.startsWith("[") || reply.startsWith("{"))
                        ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String form) {
        final Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                final int equals = pair.indexOf('=');
                final String name = equals < 0 ? pair : pair.substring(0, equals);
                final String value = equals < 0 ? "" : pair.substring(equals + 1);
                try {
                    params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    // not a form field (report.php's body is JSON)
                }
            }
        }
        return params;
    }

    private static long longParam(Map<String, String> params, String name, long defaultValue) {
        final String value = params.get(name);
        return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value.trim());
    }

    private JsonObject findDeck(Map<String, String> params) {
        final long deckId = longParam(params, "deck_id", -1L);
        for (JsonObject deck : decks) {
            if (deck.get("identifier").getAsLong() == deckId) {
                return deck;
            }
        }
        throw new HttpError(404, "No such deck: " + deckId);
    }

    /** The deck as the store lists it: its fields without cards and locale, with its card count. */
    private static JsonObject listing(JsonObject deck) {
        final JsonObject copy = deck.deepCopy();
        copy.remove("cards");
        copy.remove("locale");
        copy.addProperty("card_count", deck.getAsJsonArray("cards").size());
        return copy;
    }

    private static JsonArray cards(JsonObject deck) {
        final JsonArray cards = new JsonArray();
        for (JsonElement card : deck.getAsJsonArray("cards")) {
            final JsonObject copy = card.getAsJsonObject().deepCopy();
            copy.add("deck_id", deck.get("identifier"));
            cards.add(copy);
        }
        return cards;
    }

    private static <T> List<T> page(List<T> items, Map<String, String> params) {
        final int start = (int) Math.min(Math.max(0, longParam(params, "start", 0)), items.size());
        final long count = Math.max(0, longParam(params, "count", Integer.MAX_VALUE));
        return items.subList(start, (int) Math.min(items.size(), start + count));
    }

    private static boolean contains(JsonObject deck, String field, String needle) {
        return deck.has(field) && deck.get(field).getAsString().toLowerCase(Locale.ROOT).contains(needle);
    }

    /**
     * deck.php: the decks of the app's language (English when it has none), private ones only for
     * their author, matching the search text in name, intro or tags, in the order of the tab (sort),
     * one page of them (start, count).
     */
    private String deckList(Map<String, String> params, String body, HttpExchange exchange) {
        final long userId = longParam(params, "user_id", 0L);
        final String tag = params.getOrDefault("app_locale", "en");
        final String language = tag.split("[-_]")[0].toLowerCase(Locale.ROOT);
        final String search = params.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        final int sort = (int) longParam(params, "sort", 0L);
        if (sort < 0 || sort >= TAB_SORT_FIELDS.length) {
            throw new HttpError(400, "No such sort: " + sort);
        }
        boolean hasLanguage = false;
        for (JsonObject deck : decks) {
            hasLanguage |= language.equals(deck.get("locale").getAsString());
        }
        final String shownLanguage = hasLanguage ? language : "en";
        final List<JsonObject> found = new ArrayList<>();
        for (JsonObject deck : decks) {
            if (!shownLanguage.equals(deck.get("locale").getAsString())
                    || deck.get("is_private").getAsBoolean() && deck.get("author_id").getAsLong() != userId) {
                continue;
            }
            if (search.isEmpty() || contains(deck, "name", search) || contains(deck, "intro", search)
                    || contains(deck, "tags", search)) {
                found.add(deck);
            }
        }
        final String field = TAB_SORT_FIELDS[sort];
        found.sort(Comparator.<JsonObject>comparingDouble(deck -> -deck.get(field).getAsDouble())
                .thenComparingLong(deck -> deck.get("identifier").getAsLong()));
        final JsonArray reply = new JsonArray();
        for (JsonObject deck : page(found, params)) {
            reply.add(listing(deck));
        }
        return gson.toJson(reply);
    }

    /** card.php: one page (start, count) of a deck's cards. */
    private String cardList(Map<String, String> params, String body, HttpExchange exchange) {
        final List<JsonElement> cards = cards(findDeck(params)).asList();
        final JsonArray reply = new JsonArray();
        for (JsonElement card : page(cards, params)) {
            reply.add(card);
        }
        return gson.toJson(reply);
    }

    /** deck_cards.php: a whole deck for download, {"deck":{...},"cards":[...]}; counts the download. */
    private String deckCards(Map<String, String> params, String body, HttpExchange exchange) {
        final JsonObject deck = findDeck(params);
        deck.addProperty("download_count", deck.get("download_count").getAsInt() + 1);
        final JsonObject reply = new JsonObject();
        reply.add("deck", listing(deck));
        reply.add("cards", cards(deck));
        return gson.toJson(reply);
    }

    /**
     * vote.php: a vote of 1 to 5 joins the deck's average; the reply is empty on success, else the
     * reason the app shows. The request names no user, so one vote per deck is taken from each
     * client address.
     */
    private String vote(Map<String, String> params, String body, HttpExchange exchange) {
        final JsonObject deck = findDeck(params);
        final int value = (int) longParam(params, "value", 0L);
        if (value < 1 || value > 5) {
            return "A vote is a number from 1 to 5.";
        }
        final String voter = deck.get("identifier").getAsLong() + "@"
                + exchange.getRemoteAddress().getAddress().getHostAddress();
        if (!votes.add(voter)) {
            return "You have already voted for this deck.";
        }
        final int count = deck.get("vote_count").getAsInt();
        final double average = deck.get("vote_average_value").getAsDouble();
        deck.addProperty("vote_count", count + 1);
        deck.addProperty("vote_average_value", (float) ((average * count + value) / (count + 1)));
        return "";
    }

    /** view.php: counts a view of the deck. */
    private String view(Map<String, String> params, String body, HttpExchange exchange) {
        final JsonObject deck = findDeck(params);
        deck.addProperty("view_count", deck.get("view_count").getAsInt() + 1);
        return "";
    }

    /** app_config.php: the config when it is newer than the version the app has, else nothing. */
    private String config(Map<String, String> params, String body, HttpExchange exchange) {
        final JsonObject config = appConfig;
        return config.get("version").getAsInt() > longParam(params, "version", 0L) ? gson.toJson(config) : "";
    }

    /** upgrade_info.php: the current release. */
    private String upgrade(Map<String, String> params, String body, HttpExchange exchange) {
        return gson.toJson(upgradeInfo);
    }

    /** report.php: stores the JSON array of reports and returns the identifiers it stored. */
    private String report(Map<String, String> params, String body, HttpExchange exchange) {
        final JsonArray stored = new JsonArray();
        for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
            final JsonObject report = element.getAsJsonObject();
            if (report.has("identifier")) {
                reports.add(report);
                stored.add(report.get("identifier").getAsLong());
            }
        }
        return gson.toJson(stored);
    }

    /** A deck's current record as the store lists it (for a run's or a test's look). */
    public synchronized JsonObject deck(long deckId) {
        final Map<String, String> params = new HashMap<>();
        params.put("deck_id", String.valueOf(deckId));
        return listing(findDeck(params));
    }
}
