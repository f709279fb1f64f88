package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * Replacement for the files host (fs1.download.example). /apk/...: the apk of the catalogue entry
 * (data/apps.json) whose packUrl was asked for, a real one that aapt packs from a manifest with the
 * entry's package, versionCode and versionName, packSize bytes long; each is built once into
 * target/replacement-apk and then reused. A Range request gets the rest of the file
 * (206, Content-Range), or 416 past its end. /img/....png: a small PNG of one colour, computed from
 * the path.
 */
final class FileHost implements HttpHandler {
    static final String HOST = "fs1.download.example";
    private static final String AAPT = "aapt";
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    private static final File APK_DIR = new File("target/replacement-apk");
    private static final int PICTURE_SIZE = 64;

    private final JsonArray apps;

    FileHost(String dataDir) throws IOException {
        apps = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataDir + "apps.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            ReplacementServer.send(exchange, 200, "image/png", picture(path));
            return;
        }
        JsonObject app = path.startsWith("/apk/") ? findByPackUrl("http://" + HOST + path) : null;
        if (app == null) {
            ReplacementServer.send(exchange, 404, "text/plain",
                    ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendFile(exchange, apk(app));
    }

    private JsonObject findByPackUrl(String url) {
        for (JsonElement app : apps) {
            if (url.equals(app.getAsJsonObject().get("packUrl").getAsString())) {
                return app.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Each picture is one flat colour taken from the low 24 bits of the path's hash, so the same
     * path always gives the same colour and no image from the catalogue data is used.
     */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(PICTURE_SIZE, PICTURE_SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, PICTURE_SIZE, PICTURE_SIZE);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The whole file, or from the first byte that a Range header asks for. */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (start >= length && range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            ReplacementServer.send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, length - start);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream out = exchange.getResponseBody();
        try {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * The apk of a catalogue entry, packed by aapt at the first request for it: once with an empty
     * payload to learn what the manifest and the zip take, then with the payload that makes the
     * apk packSize bytes long (stored as it is: -0 bin).
     */
    private static synchronized File apk(JsonObject app) throws IOException {
        // The apk packed here holds only a manifest with the entry's package, versionCode and
        // versionName, an empty application element and a zero-filled asset; it carries none of
        // the code or resources of the app that the catalogue entry describes.
        String packName = app.get("packName").getAsString();
        int verCode = app.get("verCode").getAsInt();
        File apk = new File(APK_DIR, packName + "-" + verCode + ".apk");
        if (apk.exists()) {
            return apk;
        }
        File work = Files.createTempDirectory("apk").toFile();
        File manifest = new File(work, "AndroidManifest.xml");
        String xml = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packName + "\" android:versionCode=\"" + verCode
                + "\" android:versionName=\"" + app.get("verName").getAsString() + "\"><application/></manifest>";
        Files.write(manifest.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        File assets = new File(work, "assets");
        File payload = new File(assets, "payload.bin");
        File packed = new File(work, "app.apk");
        File log = new File(work, "aapt.log");
        assets.mkdirs();
        try {
            pack(manifest, assets, payload, 0, packed, log);
            pack(manifest, assets, payload, Math.max(app.get("packSize").getAsLong() - packed.length(), 0), packed, log);
            APK_DIR.mkdirs();
            Files.move(packed.toPath(), apk.toPath());
        } finally {
            for (File f : new File[] { payload, assets, manifest, log, packed, work }) {
                f.delete();
            }
        }
        return apk;
    }

    private static void pack(File manifest, File assets, File payload, long payloadSize, File packed, File log)
            throws IOException {
        RandomAccessFile padding = new RandomAccessFile(payload, "rw");
        padding.setLength(payloadSize);
        padding.close();
        Process aapt = new ProcessBuilder(AAPT, "package", "-f", "-0", "bin", "-M", manifest.getPath(), "-A",
                assets.getPath(), "-I", FRAMEWORK_RES, "-F", packed.getPath()).redirectErrorStream(true)
                .redirectOutput(log).start();
        try {
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt: " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
