/*
 * Stand-in for the BrightCove media read API and its file host (loopback, JDK only): answers
 * find_playlist_by_id and find_video_by_id from the catalogue a run or test gives it, and serves the
 * thumbnails and videos of that catalogue under /files/, honouring "bytes=N-" Range requests.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrightCoveServer implements HttpHandler {
    private final int port;
    private final HttpServer server;
    private final Map<Long, String> videos = new ConcurrentHashMap<Long, String>();
    private final Map<Long, long[]> playlists = new ConcurrentHashMap<Long, long[]>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final List<String> ranges = new CopyOnWriteArrayList<String>();

    /** Starts answering on localhost:port; the API is at /services/library, the files at /files/. */
    public BrightCoveServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Adds a video; its thumbnail (also its still) is served as <id>.png and its file as <id>.mp4,
     * which is also its one rendition.
     */
    public void addVideo(long id, String name, String shortDescription, String longDescription, long lengthMs,
                         byte[] thumbnail, byte[] video) {
        files.put(id + ".png", thumbnail);
        files.put(id + ".mp4", video);
        String png = quote(fileURL(id + ".png"));
        String mp4 = quote(fileURL(id + ".mp4"));
        long encodingRate = lengthMs > 0 ? video.length * 8000L / lengthMs : 0;
        videos.put(id, "{\"id\":" + id + ",\"name\":" + quote(name) + ",\"shortDescription\":" + quote(shortDescription)
                + ",\"longDescription\":" + quote(longDescription) + ",\"thumbnailURL\":" + png + ",\"videoStillURL\":"
                + png + ",\"FLVURL\":" + mp4 + ",\"length\":" + lengthMs + ",\"renditions\":[{\"url\":" + mp4
                + ",\"size\":" + video.length + ",\"encodingRate\":" + encodingRate + "}]}");
    }

    /** Adds a playlist of the given videos, in order. */
    public void addPlaylist(long id, long... videoIds) {
        playlists.put(id, videoIds);
    }

    /** The address a file is served at, e.g. fileURL("7.mp4"). */
    public String fileURL(String name) {
        return "http://localhost:" + port + "/files/" + name;
    }

    /** Makes the named file answer 404 from now on. */
    public void failFile(String name) {
        failing.add(name);
    }

    /** The Range headers of file requests, in the order they came (a live list). */
    public List<String> rangeHeaders() {
        return ranges;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = "&" + exchange.getRequestURI().getQuery();
        String command = path.equals("/services/library") ? param(query, "command") : null;
        if (path.startsWith("/files/")) {
            String name = path.substring(7);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                ranges.add(range);
            }
            byte[] data = failing.contains(name) ? null : files.get(name);
            // Only "bytes=N-" is understood: the rest of the file from N.
            int from = range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            if (data == null || (from > 0 && from >= data.length)) {
                send(exchange, data == null ? 404 : 416, new byte[0]);
                return;
            }
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            send(exchange, range != null ? 206 : 200, Arrays.copyOfRange(data, from, data.length));
        } else if ("find_video_by_id".equals(command)) {
            String video = videos.get(Long.parseLong(param(query, "video_id")));
            send(exchange, 200, (video != null ? video : "null").getBytes("UTF-8"));
        } else if ("find_playlist_by_id".equals(command)) {
            long id = Long.parseLong(param(query, "playlist_id"));
            long[] ids = playlists.get(id);
            StringBuilder list = new StringBuilder();
            // Videos not in the catalogue are left out.
            for (int i = 0; ids != null && i < ids.length; i++) {
                if (videos.containsKey(ids[i])) {
                    list.append(list.length() > 0 ? "," : "").append(videos.get(ids[i]));
                }
            }
            // A missing playlist is "null", as is a missing video, as the API answers.
            String body = ids == null ? "null" : "{\"id\":" + id + ",\"videos\":[" + list + "]}";
            send(exchange, 200, body.getBytes("UTF-8"));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String param(String query, String name) {
        Matcher m = Pattern.compile("&" + name + "=([^&]*)").matcher(query);
        return m.find() ? m.group(1) : null;
    }

    /** The body goes out 64 KB a millisecond at most, so a large video takes a while, as online. */
    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        for (int i = 0; i < body.length; i += 1 << 16) {
            exchange.getResponseBody().write(body, i, Math.min(1 << 16, body.length - i));
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        exchange.close();
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
