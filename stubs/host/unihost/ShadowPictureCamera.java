/* Stand-in for the camera device behind android.hardware.Camera (Robolectric's camera gives no picture): takePicture
 * hands the JPEG callback the picture that the page or test names, as the sensor delivers it. */
package unihost;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The named picture is the face as the screen shows it (upright, mirrored like a front preview). Sensors sit turned
 * as on most phones: the back one (id 0) at 90 degrees, the front one (id 1) at 270 degrees; a front JPEG is not
 * mirrored. So the JPEG is the picture turned 90 degrees counter-clockwise (back), or unmirrored and turned 90 degrees
 * clockwise (front). With no picture named the callback gets no bytes, as Robolectric's camera gives. As on a device,
 * takePicture fails while no preview runs (e.g. a picture already under way).
 * Registered by {@code shadows=unihost.ShadowPictureCamera} in a robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    /** Names the picture the next takePicture delivers; falls back to the system property. */
    public static final String PICTURE_PROPERTY = "unihost.camera.picture";
    private static volatile File picture;

    @RealObject private Camera camera;

    public static void setPicture(File file) {
        picture = file;
    }

    static File picture() {
        if (picture != null) return picture;
        String p = System.getProperty(PICTURE_PROPERTY, "");
        return p.isEmpty() ? null : new File(p);
    }

    /** Tells the sensor orientations above. */
    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId;
        info.orientation = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (!isPreviewing()) throw new RuntimeException("takePicture failed");
        int id = ReflectionHelpers.getField(this, "id");
        byte[] bytes = sensorJpeg(picture(), id == Camera.CameraInfo.CAMERA_FACING_FRONT);
        camera.stopPreview(); // as a device does: the caller starts the preview again
        // a device answers later, on the looper of the thread that opened the camera
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(bytes, camera);
        });
    }

    private static byte[] sensorJpeg(File file, boolean front) {
        if (file == null) return new byte[0];
        try {
            BufferedImage in = ImageIO.read(file);
            if (in == null) throw new IOException("not a picture: " + file);
            int w = in.getWidth(), h = in.getHeight();
            BufferedImage out = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // front: unmirror, then 90 degrees clockwise; back: 90 degrees counter-clockwise
                    if (front) out.setRGB(h - 1 - y, w - 1 - x, in.getRGB(x, y));
                    else out.setRGB(y, w - 1 - x, in.getRGB(x, y));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("camera picture " + file, e);
        }
    }
}
