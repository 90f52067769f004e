// Stand-in for the station's ShoutCast server: answers GET /stats?sid=N with ShoutCast 2 statistics XML
// whose SONGTITLE cycles through the lines of songsDir/stream-N.txt (re-read on every request). No audio.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves statistics XML on the loopback address, built per request by handle, stats and el, with
 * the song chosen by the time elapsed since start(), which sets the clock origin. Whole elapsed
 * seconds divided by secondsPerSong, modulo the line count, pick the line: at 95 s with 30 s per
 * song and three lines, slot 3 gives the first non-blank line.
 */
public class ShoutCastServer {
    private static final Pattern SID = Pattern.compile("(?:^|&)sid=([0-9]{1,9})(?:&|$)");
    private final HttpServer server;
    private final Path songsDir;
    private final long secondsPerSong;
    private long startNanos;

    public ShoutCastServer(int port, Path songsDir, long secondsPerSong) throws IOException {
        if (secondsPerSong <= 0) throw new IllegalArgumentException("secondsPerSong must be positive");
        this.songsDir = songsDir;
        this.secondsPerSong = secondsPerSong;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        startNanos = System.nanoTime();
        server.start();
    }

    public void stop() { server.stop(0); }

    /** The port listened on (useful when constructed with port 0). */
    public int getPort() { return server.getAddress().getPort(); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            Matcher m = SID.matcher(query == null ? "" : query);
            if (!"GET".equals(ex.getRequestMethod()) || !"/stats".equals(ex.getRequestURI().getPath()) || !m.find()) {
                send(ex, 404, "text/plain", "Not found");
                return;
            }
            int sid = Integer.parseInt(m.group(1));
            Path file = songsDir.resolve("stream-" + sid + ".txt");
            List<String> songs = new ArrayList<>();
            if (Files.isRegularFile(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) if (!line.trim().isEmpty()) songs.add(line.trim());
            }
            if (songs.isEmpty()) {
                send(ex, 404, "text/plain", "No stream " + sid);
                return;
            }
            long slot = (System.nanoTime() - startNanos) / 1_000_000_000L / secondsPerSong;
            send(ex, 200, "text/xml", stats(sid, songs.get((int) (slot % songs.size()))));
        } finally {
            ex.close();
        }
    }

    private String stats(int sid, String song) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SHOUTCASTSERVER><STREAMSTATS>");
        // Listener counts are fixed here, unlike a real ShoutCast server, which reports its actual
        // listeners.
        el(x, "TOTALSTREAMS", "1"); el(x, "ACTIVESTREAMS", "1"); el(x, "CURRENTLISTENERS", "0"); el(x, "PEAKLISTENERS", "0");
        el(x, "MAXLISTENERS", "100"); el(x, "UNIQUELISTENERS", "0"); el(x, "AVERAGETIME", "0"); el(x, "VERSION", "2.6.1");
        x.append("<STREAM id=\"").append(sid).append("\">");
        el(x, "PEAKLISTENERS", "0"); el(x, "MAXLISTENERS", "100"); el(x, "UNIQUELISTENERS", "0");
        el(x, "AVERAGETIME", "0"); el(x, "SERVERGENRE", "Various"); el(x, "SERVERURL", "http://localhost:" + getPort() + "/");
        el(x, "SERVERTITLE", "Velvivio stream " + sid); el(x, "SONGTITLE", song); el(x, "DJ", "Auto DJ");
        el(x, "STREAMHITS", "0"); el(x, "STREAMSTATUS", "1"); el(x, "BACKUPSTATUS", "0"); el(x, "STREAMLISTED", "1");
        el(x, "STREAMPATH", "/stream/" + sid); el(x, "BITRATE", "128"); el(x, "SAMPLERATE", "44100"); el(x, "CONTENT", "audio/mpeg");
        return x.append("</STREAM></STREAMSTATS></SHOUTCASTSERVER>\n").toString();
    }

    private static void el(StringBuilder x, String name, String text) {
        String t = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        x.append('<').append(name).append('>').append(t).append("</").append(name).append('>');
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8010;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/shoutcast");
        long seconds = args.length > 2 ? Long.parseLong(args[2]) : 30;
        ShoutCastServer s = new ShoutCastServer(port, dir, seconds);
        s.start();
        System.out.println("ShoutCast server listening on http://127.0.0.1:" + s.getPort() + "/stats?sid=N (songs from "
                + dir.toAbsolutePath() + ", " + seconds + " s per song)");
    }
}
