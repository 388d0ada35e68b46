/*
 * The start: stands in for a uni-app page. Reads the page file named by -Dpage (JSON {"steps":[...]}) and performs
 * each step through UniHost, printing what it did, the call's return value, then every new callback and event.
 * Run: mvn -q -B test -Dtest=ExamplePage -Dpage=example/pages/conversions.json -Dsurefire.failIfNoSpecifiedTests=false
 */
package unihost;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Real drawing (NATIVE graphics) so that screenshots show what is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamplePage {
    private UniHost host;
    private int printed;
    private FaceServer faceServer;

    @Test
    public void run() throws Exception {
        String page = System.getProperty("page");
        if (page == null) throw new IllegalArgumentException("name the page file: -Dpage=example/pages/<page>.json");
        JSONArray steps = JSON.parseObject(new String(Files.readAllBytes(new File(page).toPath()), StandardCharsets.UTF_8))
                .getJSONArray("steps");
        System.out.println("page " + page + ": " + steps.size() + " steps");
        host = UniHost.start();
        printed = host.reports().size();
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            try {
                System.out.println("[" + (i + 1) + "] " + perform(step));
            } catch (Throwable t) {
                System.out.println("[" + (i + 1) + "] " + JSON.toJSONString(step) + " FAILED: " + t);
                failed.add((i + 1) + ": " + t);
            }
            printReports();
        }
        assertEquals("failed steps", new ArrayList<String>(), failed);
    }

    /** Performs one step and tells what it did. */
    private String perform(JSONObject s) throws Exception {
        if (s.containsKey("call")) {
            JSONArray args = s.getJSONArray("args") == null ? new JSONArray() : s.getJSONArray("args");
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) values[i] = "$callback".equals(args.get(i)) ? UniHost.CALLBACK : args.get(i);
            Object r = host.call(s.getString("call"), s.getString("method"), values);
            return "call " + s.getString("call") + "." + s.getString("method") + show(args) + " -> " + show(r);
        }
        if (s.containsKey("component")) {
            host.component(s.getString("component"), s.getString("name"), s.getJSONObject("props"));
            return "component " + s.getString("component") + " (" + s.getString("name") + ") props " + show(s.get("props"));
        }
        if (s.containsKey("props")) {
            host.props(s.getString("props"), s.getJSONObject("values"));
            return "props " + s.getString("props") + " " + show(s.get("values"));
        }
        if (s.containsKey("permission")) {
            host.answerPermissions("grant".equals(s.getString("permission")));
            return "permission " + s.getString("permission");
        }
        if (s.containsKey("fix")) {
            JSONArray at = s.getJSONArray("fix");
            String provider = s.getString("provider") == null ? "gps" : s.getString("provider");
            host.giveFix(at.getDoubleValue(0), at.getDoubleValue(1), provider);
            return "fix " + at + " from " + provider;
        }
        if (s.containsKey("tap")) {
            JSONArray at = s.getJSONArray("at");
            return "tap " + s.getString("tap") + " at " + at + " -> "
                    + host.tapMap(s.getString("tap"), at.getDoubleValue(0), at.getDoubleValue(1));
        }
        if (s.containsKey("tapPoi")) {
            JSONArray at = s.getJSONArray("at");
            host.tapPoi(s.getString("tapPoi"), s.getString("name"), at.getDoubleValue(0), at.getDoubleValue(1), s.getString("uid"));
            return "tap POI " + s.getString("name") + " on " + s.getString("tapPoi");
        }
        if (s.containsKey("pan")) {
            JSONArray to = s.getJSONArray("to");
            host.pan(s.getString("pan"), to.getDoubleValue(0), to.getDoubleValue(1));
            return "pan " + s.getString("pan") + " to " + to;
        }
        if (s.containsKey("tapBubble")) {
            host.tapBubble(s.getString("tapBubble"));
            return "tap bubble on " + s.getString("tapBubble");
        }
        if (s.containsKey("tapView")) {
            host.tapView(s.getString("tapView"));
            return "tap view " + s.getString("tapView");
        }
        if (s.containsKey("broadcast")) {
            host.broadcast(s.getString("broadcast"));
            return "broadcast " + s.getString("broadcast");
        }
        if (s.containsKey("wait")) {
            host.idle(s.getLongValue("wait"));
            return "wait " + s.getLongValue("wait") + " ms";
        }
        if (s.containsKey("screenshot")) {
            File f = host.screenshot(s.getString("screenshot"), s.getString("file"));
            return "screenshot " + s.getString("screenshot") + " -> " + f.getPath();
        }
        if (s.containsKey("faceServer")) { // the face comparison backend stand-in, on that port (else the setting's)
            if (faceServer != null) faceServer.stop();
            File reference = new File(s.getString("faceServer"));
            faceServer = s.containsKey("port") ? FaceServer.start(s.getIntValue("port"), reference) : FaceServer.start(reference);
            return "face server " + faceServer.baseUrl() + " comparing with " + reference;
        }
        if (s.containsKey("sleep")) { // real time passes while the page's clock stands: background threads (HTTP) work
            Thread.sleep(s.getLongValue("sleep"));
            host.idle(0);
            return "sleep " + s.getLongValue("sleep") + " ms";
        }
        if (s.containsKey("cameraPicture")) { // what the camera sees next
            ShadowPictureCamera.setPicture(new File(s.getString("cameraPicture")));
            return "camera picture " + s.getString("cameraPicture");
        }
        throw new IllegalArgumentException("unknown step");
    }

    /** Prints the callbacks and events that came since the last print. */
    private void printReports() {
        List<UniHost.Report> all = host.reports();
        for (; printed < all.size(); printed++) {
            UniHost.Report r = all.get(printed);
            if (r.kind.equals("return")) continue;
            System.out.println("    " + r.kind + " " + r.source + " " + r.name + ": " + show(r.data));
        }
    }

    /** JSON text of a value, long strings (images as base64) shortened. */
    private static String show(Object value) {
        if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) value = JSON.parse(value.toString());
        ValueFilter shorten = (object, name, v) -> v instanceof String && ((String) v).length() > 120
                ? ((String) v).substring(0, 60) + "...(" + ((String) v).length() + " chars)" : v;
        try {
            return JSON.toJSONString(value, shorten, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect);
        } catch (RuntimeException e) {
            return String.valueOf(value);
        }
    }
}
