// Stand-in for an HTTP TTS engine (speech from Debian's espeak-ng), for runs and tests.
package tts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves GET or POST {@code /tts} on 127.0.0.1: the parameters (query or form body) {@code text},
 * {@code speed} (words a minute, default 175), {@code voice} (an espeak-ng voice, default "cmn")
 * and {@code format} ("wav", the default, or a type that sox writes, e.g. "ogg") give the audio
 * of the text spoken by espeak-ng. An empty text answers 400 with a JSON error. The texts asked
 * for are kept in order ({@link #requests()}).
 */
public class TtsServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> params = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger inFlight = new AtomicInteger();
    private final AtomicInteger maxInFlight = new AtomicInteger();

    public TtsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/tts", this::tts);
    }

    public TtsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The texts spoken so far, in the order asked. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The parameters (text, speed, voice, format) of each request spoken so far, in the order asked. */
    public List<Map<String, String>> params() {
        synchronized (params) {
            return new ArrayList<>(params);
        }
    }

    /** The most requests that were being answered at once. */
    public int maxInFlight() {
        return maxInFlight.get();
    }

    private void tts(HttpExchange ex) throws IOException {
        maxInFlight.accumulateAndGet(inFlight.incrementAndGet(), Math::max);
        try {
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String text = params.getOrDefault("text", "").trim();
            if (text.isEmpty()) {
                send(ex, 400, "application/json", "{\"error\":\"text is empty\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            requests.add(text);
            this.params.add(params);
            String format = params.getOrDefault("format", "wav");
            byte[] audio = speak(text, params.getOrDefault("speed", "175"), params.getOrDefault("voice", "cmn"), format);
            send(ex, 200, "wav".equals(format) ? "audio/wav" : "audio/" + format, audio);
        } catch (Exception e) {
            send(ex, 500, "application/json", ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8));
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private static byte[] speak(String text, String speed, String voice, String format) throws Exception {
        File wav = File.createTempFile("tts", ".wav");
        File out = "wav".equals(format) ? wav : File.createTempFile("tts", "." + format);
        try {
            run("espeak-ng", "-v", voice, "-s", String.valueOf(Integer.parseInt(speed)), "-w", wav.getPath(), "--", text);
            if (out != wav) run("sox", wav.getPath(), out.getPath());
            return Files.readAllBytes(out.toPath());
        } finally {
            wav.delete();
            out.delete();
        }
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(cmd[0] + " failed: " + log.trim());
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        TtsServer server = new TtsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println(server.baseUrl() + "/tts");
    }
}
