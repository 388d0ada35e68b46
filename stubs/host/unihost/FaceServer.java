/* Stand-in for the face comparison backend behind the camera module's baseUrl (an Odoo JSON route in front of a face
 * service): POST /main/app/face/distinguish and the user's avatar over GET, on a loopback port.
 * Its score is a plain image similarity, not face recognition: both pictures are cut to 16 x 16 grayscale cells
 * (mean brightness of each cell) and the score is 100 x the correlation of the two cell lists, floored at 0. */
package unihost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Answers as the route does: HTTP 200 with {@code {"jsonrpc":"2.0","id":null,"result":"<json text>"}}, the text being
 * {@code {"errcode":200,"data":{"error_code":"0","error_msg":"SUCCESS","result":{"score":87}}}}. Face service codes:
 * 222203 scene picture unreadable, 222202 a picture with no contrast (no face in it), 222303 reference unreadable;
 * a body without scene_image gets errcode 400. GET /web/image/... serves the reference picture (the user's avatar).
 */
public final class FaceServer {
    public static final String PATH = "/main/app/face/distinguish";
    public static final String AVATAR_PATH = "/web/image/res.users/avatar";
    /** Port setting; 0 (the default) takes any free port. */
    public static final String PORT_PROPERTY = "unihost.face.port";
    private static final int CELLS = 16;

    private final HttpServer server;
    private final File reference;

    private FaceServer(HttpServer server, File reference) {
        this.server = server;
        this.reference = reference;
    }

    /** Starts on the port of the setting {@value #PORT_PROPERTY}, comparing against the reference picture. */
    public static FaceServer start(File reference) throws IOException {
        return start(Integer.getInteger(PORT_PROPERTY, 0), reference);
    }

    public static FaceServer start(int port, File reference) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FaceServer face = new FaceServer(http, reference);
        http.createContext(PATH, face::distinguish);
        http.createContext("/web/image/", face::avatar);
        http.start();
        return face;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String avatarUrl() {
        return baseUrl() + AVATAR_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void distinguish(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String scene = request == null ? null : request.getString("scene_image");
            if (scene == null || scene.isEmpty()) {
                answer.fluentPut("errcode", 400).fluentPut("errmsg", "scene_image missing");
            } else {
                answer.fluentPut("errcode", 200).fluentPut("data", compare(scene));
            }
        } catch (RuntimeException e) {
            answer.fluentPut("errcode", 400).fluentPut("errmsg", "bad request: " + e.getMessage());
        }
        JSONObject body = new JSONObject().fluentPut("jsonrpc", "2.0").fluentPut("id", null)
                .fluentPut("result", answer.toJSONString());
        send(ex, 200, "application/json", JSON.toJSONBytes(body, SerializerFeature.WriteMapNullValue));
    }

    private JSONObject compare(String sceneBase64) {
        double[] ref = cells(read(reference));
        double[] scene;
        try {
            scene = cells(ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(sceneBase64))));
        } catch (IOException | IllegalArgumentException e) {
            scene = null;
        }
        JSONObject data = new JSONObject();
        if (ref == null) return data.fluentPut("error_code", "222303").fluentPut("error_msg", "get face fail");
        if (scene == null) return data.fluentPut("error_code", "222203").fluentPut("error_msg", "image check fail");
        double r = correlation(scene, ref);
        if (Double.isNaN(r)) return data.fluentPut("error_code", "222202").fluentPut("error_msg", "pic not has face");
        int score = (int) Math.round(100 * Math.max(0, r));
        return data.fluentPut("error_code", "0").fluentPut("error_msg", "SUCCESS")
                .fluentPut("result", new JSONObject().fluentPut("score", score));
    }

    private static BufferedImage read(File file) {
        try {
            return file.isFile() ? ImageIO.read(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Mean brightness (0..255) of each of CELLS x CELLS cells; null when the picture can't be read. */
    private static double[] cells(BufferedImage img) {
        if (img == null) return null;
        double[] sum = new double[CELLS * CELLS];
        int[] n = new int[CELLS * CELLS];
        int w = img.getWidth(), h = img.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y);
                double gray = 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                int c = (y * CELLS / h) * CELLS + x * CELLS / w;
                sum[c] += gray;
                n[c]++;
            }
        }
        for (int i = 0; i < sum.length; i++) sum[i] = n[i] == 0 ? 0 : sum[i] / n[i];
        return sum;
    }

    /** Pearson correlation; NaN when either picture has (almost) no contrast. */
    private static double correlation(double[] a, double[] b) {
        double ma = mean(a), mb = mean(b), ab = 0, aa = 0, bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - ma) * (b[i] - mb);
            aa += (a[i] - ma) * (a[i] - ma);
            bb += (b[i] - mb) * (b[i] - mb);
        }
        double minVariance = 4.0 * 4.0 * a.length; // standard deviation under 4 grey levels
        return aa < minVariance || bb < minVariance ? Double.NaN : ab / Math.sqrt(aa * bb);
    }

    private static double mean(double[] v) {
        double s = 0;
        for (double x : v) s += x;
        return s / v.length;
    }

    private void avatar(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod()) || !reference.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String name = reference.getName().toLowerCase();
        send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(reference.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
