/*
 * Robolectric tests that drive the camera module through the UniHost page bridge. A call opens the
 * verification screen, the host answers the camera permission, the shadow camera supplies a stored
 * picture and a local FaceServer gives the verdict. Each test then reads the one new callback and
 * checks its fields: the photo returned as base64, the file copies made for comparison, the
 * refusal codes and the log. setUp starts a fresh host and a server that serves the avatar;
 * tearDown stops that server and clears the camera picture.
 */
package com.elmevia.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import unihost.FaceServer;
import unihost.ShadowPictureCamera;
import unihost.UniHost;

/** The camera module as a page uses it; the camera shadow and NATIVE graphics come from this package's robolectric.properties. */
@RunWith(RobolectricTestRunner.class)
public class TTWBCameraModuleTest {
    /**
     * Relative to the working directory of the test run; it is also the image the server compares
     * against.
     */
    private static final File AVATAR = new File("example/pictures/face_avatar.jpg");
    private UniHost host;
    private FaceServer server;
    /**
     * Width of the reference picture at the moment verify tapped start; 240 means the avatar was
     * shown rather than the small default icon.
     */
    private int shownReferenceWidth;

    @Before
    public void setUp() throws IOException {
        host = UniHost.start();
        server = FaceServer.start(AVATAR);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the static picture so a later test doesn't photograph this test's picture.
        ShadowPictureCamera.setPicture(null);
    }

    private static String picture(String name) {
        return new File("example/pictures/" + name).getAbsolutePath();
    }

    /** The page opens the screen, the camera is granted, the picture is taken; returns the cb data. */
    private Map<String, Object> verify(String method, String avatar, String baseUrl, String picture) {
        // Counted before the call so that awaitCallback can insist on exactly one new callback.
        int before = host.callbacks().size();
        host.call("TTWBCameraModule", method,
                new JSONObject().fluentPut("baseUrl", baseUrl).fluentPut("systemAvatar", avatar), UniHost.CALLBACK);
        // Skipped once the permission is held, because the activity remembers it and no request
        // would be pending.
        if (host.activity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            host.answerPermissions(true); // asked once, then remembered
        }
        // Waits up to 20 × 100 ms for the avatar to load. With an empty avatar the default icon
        // stays, so there is nothing to wait for.
        for (int i = 0; i < 20 && !avatar.isEmpty() && referenceWidth() != 240; i++) host.idle(100);
        shownReferenceWidth = referenceWidth();
        // Set before the tap so that the picture taken is this file.
        ShadowPictureCamera.setPicture(new File(picture(picture)));
        host.tapView("start_button");
        return awaitCallback(before);
    }

    /** Width of the picture the screen shows as the reference (the default icon is far smaller than an avatar). */
    private static int referenceWidth() {
        Activity a = screen();
        // Gives 0 before the screen is resumed or while the image holds no bitmap.
        if (a == null) return 0;
        Drawable d = ((ImageView) a.findViewById(R.id.reference_image)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static Activity screen() {
        // Only a resumed verification activity counts; before it reaches RESUMED the result is
        // null.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a instanceof FaceVerificationActivity) return a;
        }
        return null;
    }

    private static Camera camera() {
        // Reads the screen's private camera field through reflection.
        return ReflectionHelpers.getField(screen(), "camera");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> awaitCallback(int before) {
        // Idles in 500 ms steps, for at most 20 s, until a callback beyond before arrives.
        for (int i = 0; i < 40 && host.callbacks().size() == before; i++) host.idle(500);
        // Fails when no callback came or more than one did.
        assertEquals("one callback", before + 1, host.callbacks().size());
        return (Map<String, Object>) host.lastCallback();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String method, JSONObject options) {
        // Reads the last callback straight after the call, so it suits only methods that answer
        // within the call, not the camera screen.
        host.call("TTWBCameraModule", method, options, UniHost.CALLBACK);
        return (Map<String, Object>) host.lastCallback();
    }

    private static String dataUrl(String path) throws IOException {
        // NO_WRAP keeps the base64 on one line, as a data URL needs.
        return "data:image/jpeg;base64," + Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }

    // open -> screen -> photo -> server verdict -> cb with the photo as base64
    @Test
    public void openVerifiesPhotoAgainstServerAndReturnsBase64() {
        Map<String, Object> r = verify("open", AVATAR.getAbsolutePath(), server.baseUrl(), "face_photo.jpg");
        assertEquals("avatar file shown", 240, shownReferenceWidth);
        assertEquals(true, r.get("success"));
        assertEquals(true, r.get("isMatch"));
        assertEquals("人脸识别已通过", r.get("message"));
        int score = (Integer) r.get("score");
        // 80 is the pass mark; the next test checks a rejected face from below it.
        assertTrue("score " + score, score >= 80);
        // Similarity is the score divided by 100, so a score of 87 gives 0.87.
        assertEquals(score / 100.0, (Double) r.get("similarity"), 1e-9);
        assertEquals("base64", r.get("returnType"));
        // Decoding the returned base64 into a bitmap shows it holds a whole JPEG, not a path.
        byte[] jpeg = Base64.decode((String) r.get("base64"), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(240, photo.getWidth()); // turned upright from the sensor's picture
        assertEquals(320, photo.getHeight());
    }

    // the same with the avatar from the backend over http and another face
    @Test
    public void openFaceVerificationRejectsAnotherFace() {
        // Here the avatar is fetched from the server's URL, which covers the http path that the
        // local file in the previous test doesn't.
        Map<String, Object> r = verify("openFaceVerification", server.avatarUrl(), server.baseUrl(), "face_other.jpg");
        assertEquals("avatar from http shown", 240, shownReferenceWidth);
        assertEquals(true, r.get("success"));
        assertEquals(false, r.get("isMatch"));
        assertEquals("匹配失败,请确认本人或重新拍摄", r.get("message"));
        // The score falls below 80 and the match fails, while success stays true because the check
        // itself ran.
        assertTrue((Integer) r.get("score") < 80);
        assertNotNull(r.get("base64"));
    }

    @Test
    public void serverErrorCodesAndNetworkFailureBecomeMessages() throws IOException {
        assertEquals("照片中没有人脸", verify("open", "", server.baseUrl(), "wall.jpg").get("message")); // 222202
        FaceServer noFace = FaceServer.start(new File("pom.xml")); // reference unreadable: 222303
        try {
            Map<String, Object> r = verify("open", "", noFace.baseUrl(), "face_photo.jpg");
            assertEquals("获取人脸图片失败", r.get("message"));
            assertEquals(0, r.get("score"));
            assertEquals(false, r.get("isMatch"));
        } finally {
            noFace.stop();
        }
        // Read after stop, so this URL points at a server that no longer listens and the request
        // fails.
        String closed = noFace.baseUrl();
        assertEquals("网络异常,请稍后重试", verify("open", "", closed, "face_photo.jpg").get("message"));
    }

    @Test
    public void deniedCameraAndBackButtonGiveCancelled() {
        int before = host.callbacks().size();
        // Without a baseUrl the call ends as cancelled before any server is needed.
        host.call("TTWBCameraModule", "open", new JSONObject(), UniHost.CALLBACK);
        host.answerPermissions(false);
        Map<String, Object> r = awaitCallback(before);
        assertEquals(false, r.get("success"));
        assertEquals("CANCELLED", r.get("code"));

        host.call("TTWBCameraModule", "open", new JSONObject(), UniHost.CALLBACK);
        host.answerPermissions(true);
        host.tapView("back_button");
        // before + 1 because the denial already added one callback.
        r = awaitCallback(before + 1);
        assertEquals(false, r.get("success"));
        assertEquals("CANCELLED", r.get("code"));
    }

    @Test
    public void passwordStaysOutOfTheLog() {
        for (String method : new String[] {"open", "openFaceVerification"}) {
            // Both open methods get a password; the assertion then searches every log message for
            // its value.
            host.call("TTWBCameraModule", method, new JSONObject().fluentPut("userName", "zhang").fluentPut("password", "pw-4711"), UniHost.CALLBACK);
        }
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("pw-4711")));
    }

    // as on a device: the preview surface is created after onCreate opened the camera; start is tapped twice
    @Test
    public void surfaceAfterOnCreateAndDoubleTapGiveOneVerdict() {
        int before = host.callbacks().size();
        host.call("TTWBCameraModule", "open", new JSONObject().fluentPut("baseUrl", server.baseUrl()), UniHost.CALLBACK);
        host.answerPermissions(true);
        Camera first = camera();
        SurfaceView view = screen().findViewById(R.id.surface_view);
        // Fires surfaceCreated by hand on every registered holder callback, as a device does after
        // onCreate.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
        assertTrue("camera of onCreate released", shadowOf(first).isReleased());
        ShadowPictureCamera.setPicture(new File(picture("face_photo.jpg")));
        host.tapView("start_button");
        // The second tap must not produce a second verdict; awaitCallback checks that exactly one
        // callback has arrived when it returns.
        host.tapView("start_button");
        assertEquals(true, awaitCallback(before).get("success"));
    }

    // front sensor at 270 degrees, display turned 90 degrees: the preview is turned 0 degrees
    @Test
    public void previewOrientationFollowsSensorAndDisplay() {
        // The display rotation is set before open so that the screen reads it when it sets up the
        // preview.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        host.call("TTWBCameraModule", "open", new JSONObject(), UniHost.CALLBACK);
        host.answerPermissions(true);
        assertEquals(0, shadowOf(camera()).getDisplayOrientation());
    }

    // file paths; the similarity is the module's simulation (0.75 .. 0.95)
    @Test
    public void compareGivesSimulatedSimilarityForTwoFiles() {
        String a = AVATAR.getAbsolutePath(), b = picture("face_photo.jpg");
        Map<String, Object> r = call("compare", new JSONObject().fluentPut("referencePath", a).fluentPut("verifyPath", b));
        assertEquals(true, r.get("success"));
        assertEquals("face_compare", r.get("mode"));
        assertEquals(a, r.get("referencePath"));
        assertEquals(b, r.get("verifyPath"));
        double similarity = (Double) r.get("similarity");
        assertTrue("similarity " + similarity, similarity >= 0.75 && similarity <= 0.95);
        // The match threshold is strict, so a similarity of exactly 0.8 is no match.
        assertEquals(similarity > 0.8, r.get("isMatch"));
    }

    @Test
    public void faceComparisonWritesDataUrlsToFiles() throws IOException {
        String a = AVATAR.getAbsolutePath(), b = picture("face_other.jpg");
        Map<String, Object> r = call("faceComparison", new JSONObject().fluentPut("image1", dataUrl(a)).fluentPut("image2", dataUrl(b)));
        assertEquals(true, r.get("success"));
        // Byte-for-byte equality shows the data URLs were decoded into files without re-encoding.
        assertArrayEquals(Files.readAllBytes(new File(a).toPath()), Files.readAllBytes(new File((String) r.get("referencePath")).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(b).toPath()), Files.readAllBytes(new File((String) r.get("verifyPath")).toPath()));
    }

    @Test
    public void emptyOrUndecodableImageIsRefused() {
        // verifyPath is missing, so the second image is empty.
        Map<String, Object> r = call("compare", new JSONObject().fluentPut("referencePath", AVATAR.getAbsolutePath()));
        assertEquals(false, r.get("success"));
        assertEquals("EMPTY_IMAGE", r.get("code"));
        // A single base64 character can't be decoded into an image.
        r = call("faceComparison", new JSONObject().fluentPut("image1", "data:image/jpeg;base64,A").fluentPut("image2", AVATAR.getPath()));
        assertEquals(false, r.get("success"));
        assertEquals("DECODE_FAILED", r.get("code"));
    }

    @Test
    public void testLogs() {
        // Called without arguments or callback; the module only logs under its tag.
        host.call("TTWBCameraModule", "test");
        assertTrue(ShadowLog.getLogsForTag("TTWB-Camera").stream().anyMatch(l -> l.msg.equals("test method called")));
    }
}
