/* Part of the backend replacement in stubs/server: a stand-in for the app's server, which can't be had. */
package backend;

import backend.Request.Fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's server (APIManager), its upload host (UploadAPIManager), the host of the
 * uploaded files and WeChat's token exchange, on the loopback addresses that the JVM's hosts file
 * (jdk.net.hosts.file, stubs/server/hosts by default) gives
 * those names. Data starts from stubs/server/seed.json, read relative to the working directory.
 */
public class Backend {

    private static final String DIR = "stubs/server";
    private static Backend current;

    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Api api;
    private final Path files;
    private volatile boolean down;

    private interface Route {
        Object answer(Request r) throws IOException;
    }

    private Backend() throws IOException, GeneralSecurityException {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(DIR, "seed.json"))).getAsJsonObject();
        files = Files.createTempDirectory("backend-files");
        for (JsonElement banner : seed.getAsJsonArray("banners")) {
            BufferedImage image = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(Api.str(banner.getAsJsonObject(), "color")));
            g.fillRect(0, 0, 640, 240);
            g.dispose();
            ImageIO.write(image, "png", files.resolve(Api.str(banner.getAsJsonObject(), "file")).toFile());
            if (banner.getAsJsonObject().has("page")) {
                String link = Api.str(banner.getAsJsonObject(), "link");
                Files.writeString(files.resolve(link.substring(link.lastIndexOf('/') + 1)), Api.str(banner.getAsJsonObject(), "page"));
            }
        }
        api = new Api(seed, files);

        Map<String, InetAddress> hosts = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", DIR + "/hosts")))) {
            String[] f = line.trim().split("\\s+");
            if (f.length > 1 && !f[0].startsWith("#")) {
                hosts.put(f[1], InetAddress.getByName(f[0]));
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(DIR, "backend.p12").toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        try {
            listen(HttpServer.create(new InetSocketAddress(hosts.get("www.app-server.example"), 7777), 0), "/api/", api::app);
            for (int port : new int[]{443, 7777}) {
                listen(https(hosts.get("www.upload-host.example"), port, tls), "/api/", api::upload);
            }
            listen(https(hosts.get("api.weixin.qq.com"), 443, tls), "/sns/oauth2/access_token", api::weixin);
            HttpServer sample = HttpServer.create(new InetSocketAddress(hosts.get("www.sample-host.example"), 80), 0);
            sample.createContext("/uploads/", this::serveFile);
            servers.add(sample);
        } catch (IOException e) {
            stop();
            throw e;
        }
        for (HttpServer s : servers) {
            s.setExecutor(executor);
            s.start();
        }
    }

    /** Starts every listener on a fresh copy of the seed data. */
    public static synchronized Backend start() {
        try {
            current = new Backend();
            return current;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        executor.shutdownNow();
    }

    /** The latest code sent by SMS to that phone (a verify code, or the new password after forgotpassword). */
    public static String verifyCode(String phone) {
        return current.api.sms.get(Api.digits(phone));
    }

    /** Approves a trainer (status 1), which the operator does on the real server. */
    public static void approve(String trainerId) {
        current.api.approve(trainerId);
    }

    /** Sets a user's account type ("user" or "enterprises"), which the operator does on the real server. */
    public static void setAccountType(String userId, String type) {
        current.api.setAccountType(userId, type);
    }

    /** Takes the servers down or up: while down, the gateway in front of them answers each call with 502 and its own page. */
    public static void setDown(boolean down) {
        current.down = down;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend running; see stubs/server/hosts for its addresses");
        Thread.currentThread().join();
    }

    private static HttpsServer https(InetAddress address, int port, SSLContext tls) throws IOException {
        HttpsServer s = HttpsServer.create(new InetSocketAddress(address, port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        return s;
    }

    private void listen(HttpServer server, String prefix, Route route) {
        server.createContext(prefix, x -> {
            if (down) {
                send(x, 502, "text/html; charset=utf-8", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int status = 200;
            Object answer;
            try {
                answer = route.answer(new Request(x, prefix));
            } catch (Fail e) {
                status = e.status;
                answer = message(e.getMessage());
            } catch (JsonParseException | IllegalArgumentException | IllegalStateException | UnsupportedOperationException
                    | ClassCastException | IndexOutOfBoundsException | DateTimeException e) {
                status = 400;
                answer = message("Malformed request: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = message("Internal error");
            }
            boolean json = answer instanceof JsonElement;
            send(x, status, json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        servers.add(server);
    }

    private void serveFile(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring("/uploads/".length());
        Path file = files.resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || !Files.isRegularFile(file)) {
            send(x, 404, "application/json; charset=utf-8", message("No such file").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static void send(HttpExchange x, int status, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data);
        }
    }
}
