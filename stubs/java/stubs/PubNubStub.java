package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * A stand-in for PubNub's service, used by the tests and the start: an HTTP server on loopback
 * speaking what the com.pubnub:pubnub 3.7.10 client asks for. Point a client at it with
 * setOrigin("127.0.0"), setDomain("1:" + port()) and setCacheBusting(false).
 * <ul>
 * <li>GET /v2/subscribe/SUB_KEY/CH1,CH2/0?tt=T: with T = 0 answers [[],"NOW"] at once; otherwise
 * waits up to a few seconds for messages newer than T on those channels and answers
 * [[m1,m2],"NOW","ch1,ch2"] (one channel per message), or [[],"NOW"] when none came.</li>
 * <li>GET /publish/PUB_KEY/SUB_KEY/0/CH/0/URL_ENCODED_JSON: stores and delivers the message,
 * answers [1,"Sent","TIMETOKEN"].</li>
 * <li>GET /time/0: [NOW]. GET /v2/presence/... (leave, heartbeat): a Presence "OK" object.</li>
 * </ul>
 * Any publish or subscribe key is accepted.
 */
public class PubNubStub {

    /**
     * A long-poll with nothing new ends after these 5 seconds, far sooner than on PubNub, which
     * holds an idle subscribe for minutes.
     */
    private static final long LONG_POLL_MILLIS = 5000;

    private final Object lock = new Object();
    /** Every message so far, in timetoken order. */
    private final List<Stored> messages = new ArrayList<>();
    private final Map<String, List<Consumer<JSONObject>>> listeners = new ConcurrentHashMap<>();
    /** Channels a client has subscribed to. */
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    /**
     * Starts like a PubNub timetoken, the time in 100-nanosecond units, but then grows by one per
     * message instead of following the clock.
     */
    private long timetoken = System.currentTimeMillis() * 10000;
    private HttpServer server;
    private ExecutorService executor;

    private static class Stored {
        final long timetoken;
        final String channel;
        final JSONObject message;

        Stored(long timetoken, String channel, JSONObject message) {
            this.timetoken = timetoken;
            this.channel = channel;
            this.message = message;
        }
    }

    public PubNubStub() {
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Server-side publish: delivered to clients subscribed to channel and to its listeners. */
    public void publish(String channel, JSONObject message) {
        store(channel, message);
    }

    /** Whether a client has subscribed to channel: what is published to it from then on reaches that client. */
    public boolean subscribed(String channel) {
        return subscribed.contains(channel);
    }

    /** Calls listener for every message published to channel, by a client or by publish(). */
    public void listen(String channel, Consumer<JSONObject> listener) {
        listeners.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private void store(String channel, JSONObject message) {
        add(channel, message);
        tell(channel, message);
    }

    /** Keeps the message for the long-polls, wakes them and returns its timetoken. */
    private long add(String channel, JSONObject message) {
        synchronized (lock) {
            messages.add(new Stored(++timetoken, channel, message));
            lock.notifyAll();
            return timetoken;
        }
    }

    private void tell(String channel, JSONObject message) {
        for (Consumer<JSONObject> listener : listeners.getOrDefault(channel, new ArrayList<>())) {
            listener.accept(message);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        String query = exchange.getRequestURI().getRawQuery();
        if (path.length >= 6 && path[1].equals("v2") && path[2].equals("subscribe")) {
            reply(exchange, 200, subscribe(decode(path[4]), param(query, "tt")));
        } else if (path.length >= 8 && path[1].equals("publish")) {
            String channel = decode(path[5]);
            JSONObject message;
            try {
                // Only a JSON object is taken here; PubNub also publishes strings, numbers and
                // arrays, which get 400 from this stub.
                message = new JSONObject(decode(path[7]));
            } catch (JSONException e) {
                reply(exchange, 400, "[0,\"Invalid JSON\",\"0\"]");
                return;
            }
            long tt = add(channel, message);
            // Listeners run after the reply, so one publishing in turn cannot hold up this client.
            reply(exchange, 200, new JSONArray().put(1).put("Sent").put(String.valueOf(tt)).toString());
            tell(channel, message);
        } else if (path.length >= 2 && path[1].equals("time")) {
            // PubNub's time call gives the current time; this gives the last timetoken, which
            // stands still while nothing is published.
            long now;
            synchronized (lock) {
                now = timetoken;
            }
            reply(exchange, 200, "[" + now + "]");
        } else if (path.length >= 3 && path[1].equals("v2") && path[2].equals("presence")) {
            reply(exchange, 200, "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}");
        } else {
            reply(exchange, 404, "{\"status\":404,\"message\":\"Not Found\"}");
        }
    }

    /** Long-poll: messages on channels newer than since, or an empty batch after a timeout. */
    private String subscribe(String channelList, String since) {
        List<String> channels = Arrays.asList(channelList.split(","));
        long after = since == null ? 0 : Long.parseLong(since);
        JSONArray found = new JSONArray();
        StringBuilder foundChannels = new StringBuilder();
        long now;
        synchronized (lock) {
            long deadline = System.currentTimeMillis() + LONG_POLL_MILLIS;
            while (after != 0) {
                for (Stored stored : messages) {
                    if (stored.timetoken > after && channels.contains(stored.channel)) {
                        found.put(stored.message);
                        foundChannels.append(foundChannels.length() == 0 ? "" : ",").append(stored.channel);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (found.length() > 0 || left <= 0) {
                    break;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            now = timetoken;
            subscribed.addAll(channels);
        }
        JSONArray reply = new JSONArray().put(found).put(String.valueOf(now));
        if (found.length() > 0) {
            reply.put(foundChannels.toString());
        }
        return reply.toString();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return decode(pair.substring(name.length() + 1));
                }
            }
        }
        return null;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=UTF-8");
        try {
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        } finally {
            exchange.close();
        }
    }
}
