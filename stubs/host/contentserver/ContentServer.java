// Stand-in for the app's content server (see README), which R.string.app_request_url and
// R.string.request_url point at: a small HTTP server on this machine's loopback, serving from
// stubs/server-data
//   /apps.json                the in-house app list, a data file
//   /icons/<file>             its icons
//   /store.json               the frame-pack list, built from the folders under packs/
//   /packs/<name>.zip         a pack zipped from its folder, every entry under <name>/
//   /packs/<name>/thumb.png   a pack's thumb
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    public static final int PORT = 8765;
    private final File data;
    private final HttpServer server;

    private ContentServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts serving stubs/server-data of the project folder this runs in.
     */
    public static ContentServer start() throws IOException {
        ContentServer contentServer = new ContentServer(new File("stubs/server-data"));
        contentServer.server.start();
        return contentServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(data, path);
        byte[] body = null;
        if (path.equals("/store.json")) {
            body = storeList().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/packs/") && path.endsWith(".zip")) {
            File pack = new File(data, path.substring(0, path.length() - ".zip".length()));
            if (pack.isDirectory()) body = zip(pack);
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String storeList() throws IOException {
        StringBuilder json = new StringBuilder("{\"pip\":[");
        File[] packs = new File(data, "packs").listFiles(File::isDirectory);
        String base = "http://localhost:" + PORT + "/packs/";
        for (int i = 0; packs != null && i < packs.length; i++) {
            String name = packs[i].getName();
            // A PNG's width and height are the two ints after its signature and the IHDR header.
            try (DataInputStream png = new DataInputStream(new FileInputStream(new File(packs[i], "thumb.png")))) {
                png.skipBytes(16);
                json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(name)
                        .append("\",\"source\":\"").append(base).append(name).append(".zip")
                        .append("\",\"thumb\":\"").append(base).append(name).append("/thumb.png")
                        .append("\",\"width\":").append(png.readInt())
                        .append(",\"height\":").append(png.readInt()).append('}');
            }
        }
        return json.append("]}").toString();
    }

    private static byte[] zip(File pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : pack.listFiles()) {
                zip.putNextEntry(new ZipEntry(pack.getName() + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
