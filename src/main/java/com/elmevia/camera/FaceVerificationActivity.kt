/*
 * Runs one face check against a server: it shows the legacy Camera preview on a SurfaceView and a
 * reference photo named in Intent extras. On a button press it takes one picture, then rotates,
 * shrinks and Base64-encodes it and POSTs it on a background thread. The reply becomes a
 * JSONObject with similarity, isMatch, message and score, which is shown for two seconds and then
 * returned as the Activity result along with the captured image. Setup, permission and capture
 * failures set RESULT_CANCELED with success=false and a message, then finish. The camera field is
 * shared by the permission flow, the surface callbacks and capture, and isCapturing blocks
 * overlapping captures.
 */
package com.elmevia.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.json.JSONObject
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min

/**
 * The SurfaceHolder.Callback methods tie the camera to the preview surface. surfaceCreated opens
 * the camera when permission is already granted, and surfaceDestroyed stops and releases it. So
 * with permission granted, startCamera runs once from onCreate through checkPermissions and again
 * when the surface appears.
 */
class FaceVerificationActivity : AppCompatActivity(), SurfaceHolder.Callback {

    companion object {
        private const val TAG = "FaceVerificationActivity"
        /**
         * Request code matched in onRequestPermissionsResult; results for any other code are
         * passed over there.
         */
        private const val CAMERA_PERMISSION_REQUEST = 100
        private const val CAMERA_REQUEST = 101
        /**
         * Concatenated straight onto baseUrl with no separator handling, so a baseUrl that ends in
         * a slash gives a double slash before main.
         */
        private const val FACE_COMPARISON_API_PATH = "/main/app/face/distinguish" // 固定的人脸对比接口路径

        // 固定的人脸对比阈值
        private const val FACE_SCORE_THRESHOLD = 80
    }

    private lateinit var surfaceView: SurfaceView
    private lateinit var referenceImageView: ImageView
    private lateinit var verificationImageView: ImageView
    private lateinit var similarityTextView: TextView
    private lateinit var startButton: Button
    private lateinit var backButton: TextView

    /**
     * Null until startCamera succeeds, and null again after surfaceDestroyed or onDestroy; every
     * use goes through ?. or an explicit null check.
     */
    private var camera: Camera? = null
    /**
     * Set in capturePhoto before the one-second delay. It is cleared on the UI thread once the
     * picture is handled, fails or times out, so the start button listener ignores taps during the
     * delay, the shutter and the image processing.
     */
    private var isCapturing = false

    // 参数配置
    private var cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT
    private var returnType = "file"
    private var referenceImagePath = ""
    /**
     * baseUrl, city and dbName come from Intent extras in onCreate, with fixed fallbacks. baseUrl
     * prefixes the comparison path, and city and dbName are sent in the request body.
     */
    private var baseUrl = ""
    private var city = ""
    private var dbName = ""

    // 存储最后一张照片的Base64数据
    private var lastCapturedBase64 = ""

    /**
     * Every setup step runs inside one try, so a throw from layout inflation, view lookup or
     * initViews ends the Activity with RESULT_CANCELED and the exception message instead of
     * crashing it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "=== FaceVerificationActivity onCreate called ===")

        try {
            setContentView(R.layout.activity_face_verification)
            Log.d(TAG, "Layout set successfully")

            // 获取Intent参数
            returnType = intent.getStringExtra("returnType") ?: "file"
            val mode = intent.getStringExtra("mode") ?: "face_verify"
            val cameraPosition = intent.getStringExtra("cameraPosition") ?: "front"
            baseUrl = intent.getStringExtra("baseUrl") ?: "http://face-api.example"
            city = intent.getStringExtra("city") ?: "镇江"
            dbName = intent.getStringExtra("dbName") ?: "zhenjiang"

            Log.d(TAG, "Intent参数:")
            Log.d(TAG, "returnType: $returnType")
            Log.d(TAG, "mode: $mode")
            Log.d(TAG, "cameraPosition: $cameraPosition")
            Log.d(TAG, "baseUrl: $baseUrl")
            Log.d(TAG, "city: $city")
            Log.d(TAG, "dbName: $dbName")

            // Only the exact string front selects the front camera. Any other value selects the
            // back one, which also changes the display rotation, capture rotation and mirroring
            // applied later.
            cameraId = if (cameraPosition == "front") {
                Camera.CameraInfo.CAMERA_FACING_FRONT
            } else {
                Camera.CameraInfo.CAMERA_FACING_BACK
            }

            // initViews must run first, because it binds surfaceView and registers the surface
            // callback that checkPermissions and startCamera rely on.
            initViews()
            setupListeners()
            checkPermissions()

            Log.d(TAG, "FaceVerificationActivity initialized successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error in onCreate", e)
            Toast.makeText(this, "初始化失败: ${e.message}", Toast.LENGTH_LONG).show()
            val resultIntent = Intent()
            resultIntent.putExtra("success", false)
            resultIntent.putExtra("message", "Activity初始化失败: ${e.message}")
            setResult(RESULT_CANCELED, resultIntent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "=== FaceVerificationActivity onResume ===")
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "=== FaceVerificationActivity onPause ===")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "=== FaceVerificationActivity onDestroy ===")
        // If surfaceDestroyed already ran, the field is null and this does nothing. Otherwise the
        // camera is released here, and nulling the field makes the delayed checks in startCamera
        // and performActualCapture see no camera.
        camera?.release()
        camera = null
    }

    private fun initViews() {
        Log.d(TAG, "=== initViews called ===")

        try {
            surfaceView = findViewById(R.id.surface_view)
            referenceImageView = findViewById(R.id.reference_image)
            verificationImageView = findViewById(R.id.verification_image) // 核验照片控件
            similarityTextView = findViewById(R.id.similarity_text)
            startButton = findViewById(R.id.start_button)
            backButton = findViewById(R.id.back_button)

            Log.d(TAG, "All views found successfully")

            // 设置SurfaceView
            surfaceView.holder.addCallback(this)

            // 获取参考图片路径
            referenceImagePath = intent.getStringExtra("referenceImage") ?: ""
            // An empty string means there is no local reference image, and that is the only case
            // in which loadReferenceImage is skipped.
            Log.d(TAG, "Reference image path: $referenceImagePath")

            // 加载系统头像
            loadSystemAvatar()

            // 加载参考图片
            if (referenceImagePath.isNotEmpty()) {
                // Runs after loadSystemAvatar, so a decodable local file at once replaces a local
                // avatar. An http avatar still downloading on its worker thread will replace this
                // image when it finishes.
                loadReferenceImage(referenceImagePath)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in initViews", e)
            throw e // 重新抛出异常，让上层处理
        }
    }

    /**
     * 加载系统头像到参考图片ImageView
     */
    private fun loadSystemAvatar() {
        try {
            // A missing or empty systemAvatar extra shows the stock camera icon. Any other value
            // is handed to loadReferenceImageSmart, which chooses between network and file
            // loading.
            Log.e(TAG, "=== 开始加载系统头像 ===")

            // 从Intent获取系统头像URL
            val systemAvatarUrl = intent.getStringExtra("systemAvatar")
            Log.e(TAG, "从Intent获取的systemAvatar: $systemAvatarUrl")

            if (!systemAvatarUrl.isNullOrEmpty()) {
                Log.e(TAG, "系统头像URL有效: $systemAvatarUrl")
                // 使用统一的图片加载方法
                loadReferenceImageSmart(systemAvatarUrl)
            } else {
                Log.e(TAG, "未找到系统头像URL，显示默认头像")
                showDefaultAvatar()
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载系统头像失败", e)
            showDefaultAvatar()
        }
    }

    /**
     * 智能加载参考图片：支持 file:// 本地路径 与 http(s) 远程图片
     */
    private fun loadReferenceImageSmart(pathOrUrl: String?) {
        // Blank includes whitespace-only strings, which would otherwise reach decodeFile as a
        // path.
        if (pathOrUrl.isNullOrBlank()) {
            Log.e(TAG, "图片路径为空，显示默认头像")
            showDefaultAvatar()
            return
        }
        try {
            Log.e(TAG, "开始加载参考图片: $pathOrUrl")
            // The prefix match ignores case, so http and https URLs in any letter case go to the
            // network loader; anything else is treated as a file path.
            if (pathOrUrl.startsWith("http", ignoreCase = true)) {
                Log.e(TAG, "使用原生网络加载图片: $pathOrUrl")
                loadImageFromUrl(pathOrUrl)
            } else {
                Log.e(TAG, "加载本地文件: $pathOrUrl")
                val cleaned = pathOrUrl.replaceFirst(Regex("^file://"), "")
                val bitmap = BitmapFactory.decodeFile(cleaned)
                if (bitmap != null) {
                    runOnUiThread {
                        referenceImageView.setImageBitmap(bitmap)
                        Log.e(TAG, "本地图片加载成功")
                    }
                } else {
                    Log.e(TAG, "本地图片解析失败")
                    showDefaultAvatar()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载参考照片失败", e)
            showDefaultAvatar()
        }
    }

    /**
     * 显示默认头像
     */
    private fun showDefaultAvatar() {
        try {
            Log.d(TAG, "显示默认头像")
            // runOnUiThread runs the block at once when called on the main thread and posts it
            // otherwise, so this can be called from the download thread as well as from the main
            // thread.
            runOnUiThread {
                referenceImageView.setImageResource(android.R.drawable.ic_menu_camera)
            }
        } catch (e: Exception) {
            Log.e(TAG, "显示默认头像失败", e)
        }
    }

    /**
     * 从URL加载图片到系统头像框
     */
    private fun loadImageFromUrl(imageUrl: String) {
        try {
            Log.e(TAG, "开始从URL加载图片: $imageUrl")

            // The download runs on a plain thread because Android does not allow network I/O on
            // the main thread. Every outcome, including failure, is handed back through
            // runOnUiThread.
            Thread {
                var inputStream: InputStream? = null
                var connection: HttpURLConnection? = null

                try {
                    Log.e(TAG, "创建URL对象")
                    val url = URL(imageUrl)

                    Log.e(TAG, "打开连接")
                    connection = url.openConnection() as HttpURLConnection

                    // 设置超时时间
                    connection.connectTimeout = 10000  // 10秒连接超时
                    // Ten seconds to connect and fifteen seconds between reads. Going past either
                    // raises SocketTimeoutException, which the catch below turns into the default
                    // icon.
                    connection.readTimeout = 15000     // 15秒读取超时

                    // 设置请求属性
                    connection.doInput = true
                    connection.requestMethod = "GET"
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")

                    Log.e(TAG, "连接服务器")
                    connection.connect()

                    val responseCode = connection.responseCode
                    Log.e(TAG, "HTTP响应码: $responseCode")

                    // Only status 200 is decoded; any other code, including other 2xx codes, falls
                    // back to the default icon.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.inputStream

                        Log.e(TAG, "开始解析图片数据")
                        // decodeStream returns null for data that is not a decodable image, and
                        // that case is handled apart from a thrown exception.
                        val bitmap = BitmapFactory.decodeStream(inputStream)

                        if (bitmap != null) {
                            Log.e(TAG, "图片解析成功，尺寸: ${bitmap.width}x${bitmap.height}")
                            runOnUiThread {
                                referenceImageView.setImageBitmap(bitmap)
                                Log.e(TAG, "系统头像设置到ImageView成功")
                            }
                        } else {
                            Log.e(TAG, "系统头像解析失败，无法创建Bitmap")
                            runOnUiThread { showDefaultAvatar() }
                        }
                    } else {
                        Log.e(TAG, "HTTP请求失败，响应码: $responseCode")
                        runOnUiThread { showDefaultAvatar() }
                    }

                } catch (e: Exception) {
                    Log.e(TAG, "系统头像加载失败", e)
                    runOnUiThread { showDefaultAvatar() }
                } finally {
                    // The stream and connection are closed in finally, so they are released on
                    // success, on a non-200 status and on an exception alike; a failure while
                    // closing is only logged.
                    try {
                        inputStream?.close()
                        connection?.disconnect()
                    } catch (e: Exception) {
                        Log.e(TAG, "关闭连接时出错", e)
                    }
                }
            }.start()

        } catch (e: Exception) {
            Log.e(TAG, "loadImageFromUrl失败", e)
            showDefaultAvatar()
        }
    }

    private fun setupListeners() {
        // The isCapturing check makes taps during a pending capture do nothing, on top of the
        // button being disabled while the shutter and processing run.
        startButton.setOnClickListener {
            if (!isCapturing) {
                capturePhoto()
            }
        }

        backButton.setOnClickListener {
            finish()
        }
    }

    private fun checkPermissions() {
        // Without permission, the camera starts only from onRequestPermissionsResult. With
        // permission it starts now, and surfaceCreated will start it again once the surface
        // exists.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        } else {
            startCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // handled like a denial and ends the Activity with RESULT_CANCELED.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            } else {
                Toast.makeText(this, "需要相机权限", Toast.LENGTH_SHORT).show()
                val resultIntent = Intent()
                resultIntent.putExtra("success", false)
                resultIntent.putExtra("message", "相机权限被拒绝")
                setResult(RESULT_CANCELED, resultIntent)
                finish()
            }
        }
    }

    private fun startCamera() {
        Log.d(TAG, "=== startCamera called ===")

        try {
            camera?.release() // surfaceCreated 时相机可能已在 onCreate 中打开
            // Camera.open throws if the camera cannot be opened. That lands in the catch below,
            // which cancels and finishes the Activity.
            camera = Camera.open(cameraId)

            // 设置摄像头方向
            setCameraDisplayOrientation()

            // 设置相机参数 - 优先选择接近正方形的尺寸
            camera?.parameters?.let { parameters ->
                // 获取SurfaceView的当前尺寸
                val surfaceWidth = surfaceView.width
                val surfaceHeight = surfaceView.height
                // Read before layout, the view can report 0x0, which gives a NaN or infinite
                // ratio. The value is only logged and does not affect which size is chosen.
                val surfaceRatio = surfaceWidth.toFloat() / surfaceHeight.toFloat()

                Log.d(TAG, "SurfaceView尺寸: ${surfaceWidth}x${surfaceHeight}, 宽高比: $surfaceRatio")

                // 设置预览尺寸 - 优先选择宽高比接近1:1的尺寸
                val previewSizes = parameters.supportedPreviewSizes
                // minByOrNull on a non-empty list returns an element: the first size whose ratio
                // is closest to 1:1. For 1280x720 (1.78), 640x480 (1.33) and 352x288 (1.22) it
                // picks 352x288.
                if (previewSizes.isNotEmpty()) {
                    // 寻找宽高比最接近1:1的预览尺寸
                    val bestPreviewSize = previewSizes.minByOrNull { size ->
                        val sizeRatio = size.width.toFloat() / size.height.toFloat()
                        kotlin.math.abs(sizeRatio - 1.0f)
                    }

                    // 如果找不到合适的，回退到4:3
                    val fallbackSize = if (bestPreviewSize == null) {
                        // The 4:3 search is evaluated only when bestPreviewSize is null. The chain
                        // after it then tries the first size within 1280x720, and finally the
                        // first listed size.
                        previewSizes.firstOrNull { size ->
                            val ratio = size.width.toFloat() / size.height.toFloat()
                            kotlin.math.abs(ratio - 4f/3f) < 0.1f && size.width <= 1280
                        }
                    } else null

                    val selectedPreviewSize = bestPreviewSize ?: fallbackSize ?: previewSizes.firstOrNull { size ->
                        size.width <= 1280 && size.height <= 720
                    } ?: previewSizes[0]

                    parameters.setPreviewSize(selectedPreviewSize.width, selectedPreviewSize.height)
                    val selectedRatio = selectedPreviewSize.width.toFloat() / selectedPreviewSize.height.toFloat()
                    Log.d(TAG, "设置预览尺寸: ${selectedPreviewSize.width}x${selectedPreviewSize.height}, 比例: $selectedRatio")
                }

                // 设置图片尺寸 - 同样保持合适比例
                val pictureSizes = parameters.supportedPictureSizes
                // The picture size uses the same closest-to-1:1 rule, so the captured JPEG leans
                // toward a square frame; ties go to the earliest size in the list.
                if (pictureSizes.isNotEmpty()) {
                    // 寻找宽高比最接近1:1的图片尺寸
                    val bestPictureSize = pictureSizes.minByOrNull { size ->
                        val sizeRatio = size.width.toFloat() / size.height.toFloat()
                        kotlin.math.abs(sizeRatio - 1.0f)
                    }

                    // 如果找不到合适的，使用合理的默认尺寸
                    val selectedPictureSize = bestPictureSize ?: pictureSizes.firstOrNull { size ->
                        size.width <= 1920 && size.height <= 1080
                    } ?: pictureSizes[0]

                    parameters.setPictureSize(selectedPictureSize.width, selectedPictureSize.height)
                    val pictureRatio = selectedPictureSize.width.toFloat() / selectedPictureSize.height.toFloat()
                    Log.d(TAG, "设置图片尺寸: ${selectedPictureSize.width}x${selectedPictureSize.height}, 比例: $pictureRatio")
                }

                // 设置对焦模式
                if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    // Auto focus is requested only when the device lists it; otherwise the
                    // driver's default focus mode stays in place.
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                }

                // getParameters returns a copy, so the changes above take effect only when the
                // copy is assigned back here.
                camera?.parameters = parameters
            }

            // The preview is bound to the SurfaceView's holder before startPreview is called, as
            // the Camera API requires.
            camera?.setPreviewDisplay(surfaceView.holder)
            camera?.startPreview()

            // The square resize below changes only the view's layout size; the preview size chosen
            // above is not recalculated for it.
            Log.d(TAG, "相机预览启动完成")

            // 调整SurfaceView为正方形尺寸
            setupCircularSurfaceView()

            // 异步检查相机状态，不阻塞UI线程
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // This delayed block only logs the applied sizes and focus mode one second later.
                // It reads camera again, so a camera released in the meantime is reported as not
                // initialised.
                Log.d(TAG, "相机预览稳定，可以开始拍照")
                camera?.let { cam ->
                    Log.d(TAG, "相机状态检查: 已初始化")
                    val params = cam.parameters
                    Log.d(TAG, "预览尺寸: ${params.previewSize.width}x${params.previewSize.height}")
                    Log.d(TAG, "图片尺寸: ${params.pictureSize.width}x${params.pictureSize.height}")
                    Log.d(TAG, "对焦模式: ${params.focusMode}")
                } ?: Log.e(TAG, "相机状态检查: 未初始化")
            }, 1000) // 延迟1秒检查

        } catch (e: Exception) {
            // Any failure while opening or configuring the camera ends the Activity with
            // RESULT_CANCELED, carrying the exception message.
            Log.e(TAG, "启动相机失败", e)
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            val resultIntent = Intent()
            resultIntent.putExtra("success", false)
            resultIntent.putExtra("message", "启动相机失败: ${e.message}")
            setResult(RESULT_CANCELED, resultIntent)
            finish()
        }
    }

    private fun setCameraDisplayOrientation() {
        // The display rotation is turned into degrees and combined with the sensor's mounting
        // angle from CameraInfo to get the angle by which the preview must be turned.
        val rotation = windowManager.defaultDisplay.rotation
        var degrees = 0

        when (rotation) {
            android.view.Surface.ROTATION_0 -> degrees = 0
            android.view.Surface.ROTATION_90 -> degrees = 90
            android.view.Surface.ROTATION_180 -> degrees = 180
            android.view.Surface.ROTATION_270 -> degrees = 270
        }

        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val result: Int
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor mounted at 270 with the display at 0 gives (360 - 270) % 360
            // = 90; with the display at 90 it gives (360 - 0) % 360 = 0.
            result = (360 - (info.orientation + degrees) % 360) % 360 // 前置摄像头预览为镜像
        } else {
            // Example: a back sensor mounted at 90 gives 90 with the display at 0, and (90 - 90 +
            // 360) % 360 = 0 with the display at 90.
            result = (info.orientation - degrees + 360) % 360
        }

        camera?.setDisplayOrientation(result)
        Log.d(TAG, "设置摄像头方向: degrees=$degrees, result=$result")
    }

    private fun capturePhoto() {
        // Without a camera the tap is ignored and isCapturing stays false, so a later tap can try
        // again.
        if (camera == null) {
            Log.e(TAG, "相机未初始化，无法拍照")
            return
        }

        // isCapturing is set before the one-second wait so that the button listener ignores
        // further taps during it. The button itself stays enabled until performActualCapture runs.
        isCapturing = true
        Log.d(TAG, "等待相机预览稳定...")
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            performActualCapture()
        }, 1000) // 延迟1秒
    }

    private fun performActualCapture() {
        // surfaceDestroyed or onDestroy may have released the camera during the delay, so it is
        // checked again, and isCapturing is reset so another attempt stays possible.
        if (camera == null) {
            Log.e(TAG, "相机未初始化，无法拍照")
            isCapturing = false
            return
        }

        isCapturing = true
        startButton.text = "人脸识别中..."
        startButton.isEnabled = false

        try {
            Log.d(TAG, "开始拍照...")

            // 检查相机状态
            Log.d(TAG, "相机状态: ${if (camera != null) "已初始化" else "未初始化"}")
            camera?.parameters?.let { params ->
                Log.d(TAG, "相机参数检查:")
                Log.d(TAG, "预览尺寸: ${params.previewSize?.width}x${params.previewSize?.height}")
                Log.d(TAG, "图片尺寸: ${params.pictureSize?.width}x${params.pictureSize?.height}")
                Log.d(TAG, "对焦模式: ${params.focusMode}")
            } ?: Log.e(TAG, "相机参数为空")

            // 添加超时保护
            val timeoutHandler = android.os.Handler(android.os.Looper.getMainLooper())
            // Guards against a shutter callback that never arrives. After five seconds, if
            // isCapturing is still set, the Activity is cancelled with a timeout message. The
            // callback removes this runnable first, so it fires only when no callback ran within
            // that time.
            val timeoutRunnable = Runnable {
                if (isCapturing) {
                    Log.e(TAG, "拍照超时，回调未被调用")
                    isCapturing = false
                    startButton.text = "开始认证"
                    startButton.isEnabled = true
                    val resultIntent = Intent()
                    resultIntent.putExtra("success", false)
                    resultIntent.putExtra("message", "拍照超时")
                    setResult(RESULT_CANCELED, resultIntent)
                    finish()
                }
            }
            timeoutHandler.postDelayed(timeoutRunnable, 5000) // 5秒超时

            Log.d(TAG, "准备调用takePicture...")
            // The JPEG callback receives the encoded image. The lambda's camera parameter shadows
            // the field and is used at the end to restart the preview, which the Camera API stops
            // after a picture.
            camera?.takePicture(null, null) { data, camera ->
                Log.d(TAG, "=== 拍照回调被调用 ===")
                timeoutHandler.removeCallbacks(timeoutRunnable) // 取消超时
                Log.d(TAG, "拍照回调被调用，数据大小: ${data?.size ?: 0}")
                Log.d(TAG, "数据是否为null: ${data == null}")
                if (data != null) {
                    Log.d(TAG, "数据数组长度: ${data.size}")
                }

                try {
                    // Order matters here. rotateImage decodes and orients the JPEG, compressImage
                    // fits it within 800x600, and bitmapToBase64 re-encodes it as JPEG at quality
                    // 70. The Base64 is stored before the UI step so that
                    // setResultWithComparisonResult can return it.
                    if (data != null && data.isNotEmpty()) {
                        // 直接处理照片数据
                        Log.d(TAG, "开始处理照片数据...")

                        // 1. 图片旋转处理
                        val rotatedBitmap = rotateImage(data)
                        Log.d(TAG, "图像旋转完成")

                        // 2. 图片压缩处理（提升传输速度）
                        val compressedBitmap = compressImage(rotatedBitmap)
                        Log.d(TAG, "图片压缩完成")

                        // 3. 转换为Base64
                        val base64String = bitmapToBase64(compressedBitmap)
                        Log.d(TAG, "Base64转换完成，长度: ${base64String.length}")
                        Log.d(TAG, "Base64 preview (first 100 chars): ${base64String.take(100)}")
                        Log.d(TAG, "Base64 preview (last 100 chars): ${base64String.takeLast(100)}")

                        // 保存Base64数据用于后续返回
                        lastCapturedBase64 = base64String

                        runOnUiThread {
                            Log.d(TAG, "Photo captured successfully")

                            // 显示核验照片（由Base64数据解码）
                            try {
                                // The preview shows the image decoded back from the Base64 string,
                                // so it matches exactly what is sent to the server, not the raw
                                // capture.
                                val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
                                val decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                                if (decodedBitmap != null) {
                                    verificationImageView.setImageBitmap(decodedBitmap)
                                    Log.d(TAG, "核验照片显示成功")
                                } else {
                                    Log.w(TAG, "Base64转换为Bitmap失败")
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "显示核验照片失败", e)
                            }

                            // 恢复按钮状态
                            startButton.text = "开始认证"
                            // The button state and isCapturing are restored on the UI thread
                            // before the comparison request starts; the comparison then runs
                            // without regard to the capture flag.
                            startButton.isEnabled = true
                            isCapturing = false

                            Log.d(TAG, "准备调用人脸对比接口")
                            // 立即调用人脸对比接口
                            performFaceComparison(base64String)
                        }
                    } else {
                        Log.e(TAG, "拍照数据为空")
                        runOnUiThread {
                            startButton.text = "开始认证"
                            startButton.isEnabled = true
                            isCapturing = false
                            val resultIntent = Intent()
                            resultIntent.putExtra("success", false)
                            resultIntent.putExtra("message", "拍照失败，未获取到图片数据")
                            setResult(RESULT_CANCELED, resultIntent)
                            finish()
                        }
                        // Returning here skips the startPreview call at the end of the callback,
                        // since the Activity is already finishing.
                        return@takePicture
                    }
                } catch (e: Exception) {
                    // Exceptions from decoding, rotating, scaling or encoding land here. A null
                    // bitmap from decodeByteArray surfaces as an exception when rotateImage reads
                    // its width.
                    Log.e(TAG, "处理照片失败", e)
                    runOnUiThread {
                        startButton.text = "开始认证"
                        startButton.isEnabled = true
                        isCapturing = false
                        Toast.makeText(this, "处理照片失败", Toast.LENGTH_SHORT).show()
                        val resultIntent = Intent()
                        resultIntent.putExtra("success", false)
                        resultIntent.putExtra("message", "处理照片失败: ${e.message}")
                        setResult(RESULT_CANCELED, resultIntent)
                        finish()
                    }
                }

                // 重新开始预览
                camera.startPreview()
            }
        } catch (e: Exception) {
            // Reached when takePicture itself throws; it uses the same cancel path as the other
            // failures.
            Log.e(TAG, "拍照失败", e)
            runOnUiThread {
                startButton.text = "开始认证"
                startButton.isEnabled = true
                isCapturing = false
                Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show()
                val resultIntent = Intent()
                resultIntent.putExtra("success", false)
                resultIntent.putExtra("message", "拍照失败: ${e.message}")
                setResult(RESULT_CANCELED, resultIntent)
                finish()
            }
        }
    }

    private fun rotateImage(data: ByteArray): Bitmap {
        // decodeByteArray returns null for undecodable data. In that case reading bitmap.width
        // below throws, and the caller's catch takes over.
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        val matrix = Matrix()

        // The angle depends only on which camera is in use. Neither the display rotation nor
        // CameraInfo.orientation, which setCameraDisplayOrientation uses, is read here.
        val rotationAngle = if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            270f // 前摄像头逆时针旋转90度
        } else {
            90f // 后摄像头顺时针旋转90度
        }

        matrix.postRotate(rotationAngle)
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // postScale after postRotate mirrors the already rotated image across the vertical
            // axis, so the front capture matches the mirrored front preview.
            matrix.postScale(-1f, 1f) // 水平镜像
        }

        // createBitmap with filter true applies the matrix to the whole frame, so a 1920x1080
        // capture comes out as 1080x1920 after the 90 or 270 degree turn.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 压缩图片以提升传输速度
     */
    private fun compressImage(bitmap: Bitmap): Bitmap {
        try {
            Log.d(TAG, "=== 开始压缩图片 ===")
            Log.d(TAG, "原始图片尺寸: ${bitmap.width}x${bitmap.height}")

            // 计算压缩比例（目标：最大800x600，保持宽高比）
            val maxWidth = 800
            val maxHeight = 600
            val currentWidth = bitmap.width
            val currentHeight = bitmap.height

            // 计算缩放比例
            val scaleWidth = maxWidth.toFloat() / currentWidth
            val scaleHeight = maxHeight.toFloat() / currentHeight
            // Example: a 1080x1920 bitmap gives 800/1080 = 0.74 and 600/1920 = 0.3125, so scale is
            // 0.3125 and the result is 337x600. A 640x480 bitmap gives 1.25 for both, capped at
            // 1.0.
            val scale = min(scaleWidth, scaleHeight).coerceAtMost(1.0f) // 不放大，只缩小

            // 计算新尺寸
            val newWidth = (currentWidth * scale).toInt()
            val newHeight = (currentHeight * scale).toInt()

            Log.d(TAG, "压缩后尺寸: ${newWidth}x${newHeight}")
            Log.d(TAG, "缩放比例: $scale")

            // 如果尺寸没有变化，直接返回原图
            if (scale >= 1.0f) {
                // Because scale is capped at 1.0, this branch covers every image already within
                // 800x600 and returns the same Bitmap object rather than a copy.
                Log.d(TAG, "图片尺寸合适，无需压缩")
                return bitmap
            }

            // 使用Bitmap.createScaledBitmap进行压缩
            val compressedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)

            Log.d(TAG, "图片压缩完成")
            return compressedBitmap

        } catch (e: Exception) {
            Log.e(TAG, "图片压缩失败", e)
            // On any failure the original bitmap is returned, so capture goes on with the unscaled
            // image, and bitmapToBase64 still limits it to 800x800.
            return bitmap // 压缩失败时返回原图
        }
    }

    /**
     * Decodes on the calling thread, which is the main thread when called from initViews. A path
     * that fails to decode leaves the current image in place rather than showing the default icon.
     */
    private fun loadReferenceImage(imagePath: String) {
        try {
            val bitmap = BitmapFactory.decodeFile(imagePath)
            if (bitmap != null) {
                referenceImageView.setImageBitmap(bitmap)
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载参考照片失败", e)
        }
    }

    private fun performFaceComparison(base64Image: String) {
        Log.e(TAG, "=== performFaceComparison called ===")
        Log.e(TAG, "=== 测试日志：人脸对比开始 ===")
        Log.e(TAG, "base64Image length: ${base64Image.length}")

        // The status text turns blue while the request runs; the ARGB values used later are green
        // for a match and red for a mismatch or failure.
        similarityTextView.text = "正在对比..."
        similarityTextView.setTextColor(0xFF0000FF.toInt())

        // The request runs on a new thread, and every view update and result step goes back
        // through runOnUiThread and a main-looper Handler.
        Thread {
            try {
                // 调用实际的人脸对比接口
                val result = callFaceComparisonAPI(base64Image)

                runOnUiThread {
                    // A null result comes only from a non-200 HTTP status or from an exception in
                    // callFaceComparisonAPI itself. A JSON or network error inside the request
                    // helper instead returns an object with isMatch false, which takes this branch
                    // and is returned with RESULT_OK.
                    if (result != null) {
                        val similarity = result.getDouble("similarity")
                        val isMatch = result.getBoolean("isMatch")
                        val message = result.getString("message")

                        Log.d(TAG, "=== 人脸对比详细结果 ===")
                        Log.d(TAG, "相似度: $similarity")
                        Log.d(TAG, "是否匹配: $isMatch")
                        Log.d(TAG, "消息: $message")
                        Log.d(TAG, "分数: ${result.getInt("score")}")
                        Log.d(TAG, "========================")

                        similarityTextView.text = "相似度-${if (isMatch) "√" else "✗"}"
                        similarityTextView.setTextColor(if (isMatch) 0xFF00FF00.toInt() else 0xFFFF0000.toInt())

                        // 延迟2秒后返回结果
                        Log.d(TAG, "准备延迟2秒后返回结果...")
                        // The two-second delay keeps the match mark on screen before the Activity
                        // finishes with the comparison result.
                        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                            Log.d(TAG, "延迟时间到，开始返回结果")
                            setResultWithComparisonResult(result)
                        }, 2000)
                    } else {
                        similarityTextView.text = "对比失败"
                        similarityTextView.setTextColor(0xFFFF0000.toInt())

                        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                            val resultIntent = Intent()
                            resultIntent.putExtra("success", false)
                            resultIntent.putExtra("message", "人脸对比失败")
                            setResult(RESULT_CANCELED, resultIntent)
                            finish()
                        }, 2000)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "人脸对比异常", e)
                runOnUiThread {
                    similarityTextView.text = "对比异常"
                    similarityTextView.setTextColor(0xFFFF0000.toInt())
                    
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        val resultIntent = Intent()
                        resultIntent.putExtra("success", false)
                        resultIntent.putExtra("message", "人脸对比异常: ${e.message}")
                        setResult(RESULT_CANCELED, resultIntent)
                        finish()
                    }, 2000)
                }
            }
        }.start()
    }
    
    /**
     * Builds the request body from the image and the city and db_name values taken from the
     * Intent, then hands it on. A null from the helper, which means a non-200 status, is passed
     * through unchanged.
     */
    private fun callFaceComparisonAPI(base64Image: String): JSONObject? {
        return try {
            Log.d(TAG, "=== 开始调用人脸对比API ===")
            
            // 构建API请求数据 - 匹配Odoo接口格式
            val requestData = JSONObject().apply {
                put("scene_image", base64Image)
                put("city", city)
                put("db_name", dbName)
            }

            Log.d(TAG, "请求数据构建完成，Base64长度: ${base64Image.length}")

            // 调用Odoo接口
            val result = callOdooFaceComparisonAPI(requestData)
            if (result != null) {
                Log.d(TAG, "API调用成功，返回结果: $result")
                result
            } else {
                Log.e(TAG, "API调用失败，返回null")
                null
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "API调用异常", e)
            null
        }
    }
    
    private fun callOdooFaceComparisonAPI(requestData: JSONObject): JSONObject? {
        return try {
            Log.e(TAG, "=== 调用Odoo人脸对比接口 ===")
            Log.e(TAG, "=== 强制错误日志测试 ===")

            // Example: a baseUrl made of a scheme and host gives that host followed by
            // /main/app/face/distinguish.
            val url = baseUrl + FACE_COMPARISON_API_PATH

            Log.e(TAG, "=== 开始调用人脸对比API ===")
            Log.e(TAG, "请求URL: $url")
            Log.e(TAG, "请求数据: $requestData")
            Log.e(TAG, "Base64数据长度: ${requestData.getString("scene_image")?.length ?: 0}")
            Log.e(TAG, "城市: $city")
            Log.e(TAG, "数据库名: $dbName")

            // 创建连接 - 使用HttpURLConnection确保最大兼容性
            val connection = URL(url).openConnection() as HttpURLConnection
            // JSON goes both ways over POST, and doOutput must be true before outputStream is
            // requested.
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Accept", "application/json")
            connection.doOutput = true
            connection.doInput = true
            connection.connectTimeout = 15000
            // Fifteen seconds to connect and forty-five seconds between reads. Going past either
            // raises SocketTimeoutException, which the final catch turns into a network-timeout
            // message.
            connection.readTimeout = 45000
            
                    // 发送请求
        val outputStream = connection.outputStream
        // The body is written as UTF-8, and closing the writer also closes the request stream.
        // Reading responseCode afterwards sends the request and waits for the status.
        val writer = OutputStreamWriter(outputStream, "UTF-8")
        writer.write(requestData.toString())
        writer.flush()
        writer.close()
            
            // 获取响应码
            val responseCode = connection.responseCode
            Log.e(TAG, "响应码: $responseCode")
            
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 读取响应
                val inputStream = connection.inputStream
                val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                val responseContent = StringBuilder()
                var line: String?
                
                while (reader.readLine().also { line = it } != null) {
                    // readLine strips line breaks, so a multi-line reply is joined into one line;
                    // JSON parsing is unaffected by this.
                    responseContent.append(line)
                }
                reader.close()
                
                        // 添加API响应日志
        Log.e(TAG, "=== API响应数据 ===")
        Log.e(TAG, "响应码: $responseCode")
        Log.e(TAG, "响应内容: $responseContent")
        Log.e(TAG, "==================")

        val apiResponse = responseContent.toString()

        // 检查是否是会话过期错误
        if (apiResponse.contains("Odoo Session Expired")) {
            // The raw text is checked for a session-expiry marker before JSON parsing. That way
            // such a reply gives a non-matching result with score 0 even when it is not valid
            // JSON.
            Log.e(TAG, "Odoo会话已过期")
            return JSONObject().apply {
                put("similarity", 0.0)
                put("isMatch", false)
                put("message", "会话已过期，请重新登录")
                put("score", 0)
            }
        }

                // A body that is not a JSON object throws JSONException here, and the final catch
                // turns that into a generic network message rather than null.
                var responseJson = JSONObject(responseContent.toString())

                        // 初始化结果
        val result = JSONObject()

        Log.e(TAG, "=== 解析API响应 ===")
        Log.e(TAG, "响应JSON: $responseJson")
        Log.e(TAG, "是否有errcode字段: ${responseJson.has("errcode")}")
        if (responseJson.has("errcode")) {
            Log.e(TAG, "errcode值: ${responseJson.getInt("errcode")}")
        }

        // 检查是否有嵌套的result字段（字符串格式）
        if (responseJson.has("result") && responseJson.get("result") is String) {
            // When result holds a string, that string is parsed as JSON and replaces responseJson.
            // If the parse fails, the outer object is kept and checked as it is.
            Log.e(TAG, "发现嵌套的result字符串，需要解析")
            val resultString = responseJson.getString("result")
            Log.e(TAG, "result字符串: $resultString")
            try {
                val nestedResponse = JSONObject(resultString)
                Log.e(TAG, "解析嵌套JSON成功")
                Log.e(TAG, "嵌套JSON是否有errcode字段: ${nestedResponse.has("errcode")}")
                if (nestedResponse.has("errcode")) {
                    Log.e(TAG, "嵌套JSON的errcode值: ${nestedResponse.getInt("errcode")}")
                }
                responseJson = nestedResponse
            } catch (e: Exception) {
                Log.e(TAG, "解析嵌套JSON失败", e)
            }
        }

        // 检查接口是否调用成功
        if (responseJson.has("errcode") && responseJson.getInt("errcode") == 200) {
            // 解析实际的识别结果
            if (responseJson.has("data")) {
                val data = responseJson.getJSONObject("data")
                // getJSONObject and getString throw if data or error_code is absent or of another
                // type, which ends in the generic message from the final catch.
                val errorCode = data.getString("error_code")

                // Every error_code other than 0 gives similarity 0.0, isMatch false and score 0,
                // and only the message differs. Codes not listed get the message in the else
                // branch.
                Log.e(TAG, "接口返回error_code: $errorCode")

                // 根据错误码判断识别结果
                when (errorCode) {
                    "0" -> {
                        // 识别成功，获取分数
                        val resultData = data.getJSONObject("result")
                        val score = resultData.getInt("score")
                        // The threshold is inclusive, so a score of 80 matches and 79 does not.
                        // Similarity is score / 100.0, so 85 becomes 0.85.
                        val isMatch = score >= FACE_SCORE_THRESHOLD

                        result.put("similarity", score / 100.0)
                        result.put("isMatch", isMatch)
                        result.put("message", if (isMatch) "人脸识别已通过" else "匹配失败,请确认本人或重新拍摄")
                        result.put("score", score)

                        Log.e(TAG, "人脸对比成功，分数: $score, 是否匹配: $isMatch")
                    }
                    "222201" -> {
                        // 服务器端请求失败
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "服务器端请求失败,请检查网络")
                        result.put("score", 0)
                    }
                    "222205", "222206" -> {
                        // 服务端请求失败
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "服务端请求失败,请检查网络")
                        result.put("score", 0)
                    }
                    "222202" -> {
                        // 照片中没有人脸
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "照片中没有人脸")
                        result.put("score", 0)
                    }
                    "222203" -> {
                        // 无法解析人脸
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "无法解析人脸")
                        result.put("score", 0)
                    }
                    "222300" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "人脸图片添加失败")
                        result.put("score", 0)
                    }
                    "222301", "222303" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "获取人脸图片失败")
                        result.put("score", 0)
                    }
                    "223104" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "找不到该用户")
                        result.put("score", 0)
                    }
                    "223106" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "该人脸不存在")
                        result.put("score", 0)
                    }
                    "223111" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "目标用户组不存在")
                        result.put("score", 0)
                    }
                    "223113" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "人脸有被遮挡")
                        result.put("score", 0)
                    }
                    "223114" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "人脸模糊")
                        result.put("score", 0)
                    }
                    "223115" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "人脸光照不好")
                        result.put("score", 0)
                    }
                    "223116" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "人脸不完整")
                        result.put("score", 0)
                    }
                    "223120" -> {
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "人脸活体检测未通过")
                        result.put("score", 0)
                    }
                    else -> {
                        // 其他错误情况
                        result.put("similarity", 0.0)
                        result.put("isMatch", false)
                        result.put("message", "人脸识别未通过,请重新识别")
                        result.put("score", 0)
                    }
                }
            } else {
                // errcode 200 without a data field is reported with its own format-error message
                // rather than as a failed match.
                result.put("similarity", 0.0)
                result.put("isMatch", false)
                result.put("message", "API响应格式错误")
                result.put("score", 0)
            }
        } else {
            // errcode != 200，识别失败
            result.put("similarity", 0.0)
            // Any errcode other than 200, or a missing errcode, gives a non-matching result with
            // score 0. Every branch in this method fills the same four keys that
            // performFaceComparison and setResultWithComparisonResult read.
            result.put("isMatch", false)
            result.put("message", "人脸识别失败")
            result.put("score", 0)
        }

        Log.d(TAG, "Odoo接口调用成功")
        result
            } else {
                // Only a non-200 status returns null, which performFaceComparison shows as a
                // failed comparison before cancelling.
                Log.e(TAG, "HTTP请求失败，响应码: $responseCode")
                null
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "=== Odoo接口调用失败 ===")
            Log.e(TAG, "错误类型: ${e.javaClass.simpleName}")
            Log.e(TAG, "错误消息: ${e.message}")
            Log.e(TAG, "错误堆栈: ${e.stackTraceToString()}")
            Log.e(TAG, "========================")
            
            JSONObject().apply {
                put("similarity", 0.0)
                put("isMatch", false)

                // 根据错误类型设置友好的错误消息
                val errorMessage = when {
                    // The exception type picks the message: timeouts and unknown hosts get network
                    // messages, and anything else, including JSON errors, gets the generic retry
                    // message. The result is never null here.
                    e is java.net.SocketTimeoutException -> "网络超时,请检查网络"
                    e is java.net.UnknownHostException -> "网络连接失败,请检查网络"
                    else -> "网络异常,请稍后重试"
                }

                put("message", errorMessage)
                put("score", 0)
            }
        }
    }
    


    /**
     * Writes the bitmap as JPEG at quality 90 into the app's external Pictures directory under a
     * millisecond-timestamped name, then returns its absolute path in the path extra with
     * RESULT_OK.
     */
    private fun saveImageAndReturnFile(bitmap: Bitmap) {
        try {
            Log.d(TAG, "=== 保存图片并返回文件路径 ===")

            // 创建文件
            val fileName = "face_verify_${System.currentTimeMillis()}.jpg"
            val file = File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), fileName)

            // 保存图片
            val outputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            outputStream.flush()
            outputStream.close()

            Log.d(TAG, "图片保存成功: ${file.absolutePath}")

            // 返回结果
            val resultIntent = Intent()
            resultIntent.putExtra("success", true)
            resultIntent.putExtra("returnType", "file")
            resultIntent.putExtra("path", file.absolutePath)
            resultIntent.putExtra("message", "拍照成功")
            resultIntent.putExtra("timestamp", System.currentTimeMillis())

            setResult(RESULT_OK, resultIntent)
            Log.d(TAG, "文件路径结果设置完成，准备关闭Activity")

            finish()

        } catch (e: Exception) {
            Log.e(TAG, "保存图片失败", e)
            val resultIntent = Intent()
            resultIntent.putExtra("success", false)
            resultIntent.putExtra("message", "保存图片失败: ${e.message}")
            setResult(RESULT_CANCELED, resultIntent)
            finish()
        }
    }

    /**
     * Returns the Base64 image under capturedImageBase64 with returnType base64 and RESULT_OK,
     * using the same success, message and timestamp keys as the comparison result.
     */
    private fun returnBase64Result(base64Image: String) {
        try {
            Log.d(TAG, "=== 返回Base64格式结果 ===")

            // 返回结果
            val resultIntent = Intent()
            resultIntent.putExtra("success", true)
            resultIntent.putExtra("returnType", "base64")
            resultIntent.putExtra("capturedImageBase64", base64Image)
            resultIntent.putExtra("message", "拍照成功")
            resultIntent.putExtra("timestamp", System.currentTimeMillis())

            setResult(RESULT_OK, resultIntent)
            Log.d(TAG, "Base64结果设置完成，准备关闭Activity")

            finish()

        } catch (e: Exception) {
            Log.e(TAG, "返回Base64结果失败", e)
            val resultIntent = Intent()
            resultIntent.putExtra("success", false)
            resultIntent.putExtra("message", "返回Base64结果失败: ${e.message}")
            setResult(RESULT_CANCELED, resultIntent)
            finish()
        }
    }
    
    /**
     * Copies the four comparison keys into the result Intent. A missing key throws JSONException,
     * and the catch then finishes without calling setResult here.
     */
    private fun setResultWithComparisonResult(comparisonResult: JSONObject) {
        try {
            Log.d(TAG, "=== 设置对比结果 ===")

            val resultIntent = Intent()
            resultIntent.putExtra("success", true)
            resultIntent.putExtra("similarity", comparisonResult.getDouble("similarity"))
            resultIntent.putExtra("isMatch", comparisonResult.getBoolean("isMatch"))
            resultIntent.putExtra("message", comparisonResult.getString("message"))
            resultIntent.putExtra("score", comparisonResult.getInt("score"))
            resultIntent.putExtra("timestamp", System.currentTimeMillis())

            // 如果有Base64数据，也设置返回
            if (lastCapturedBase64.isNotEmpty()) {
                // lastCapturedBase64 is set in the shutter callback before the comparison starts,
                // so the captured image travels with the comparison result. An empty string marks
                // returnType file and adds no path extra.
                resultIntent.putExtra("capturedImageBase64", lastCapturedBase64)
                resultIntent.putExtra("returnType", "base64")
                Log.d(TAG, "Base64数据长度: ${lastCapturedBase64.length}")
            } else {
                Log.w(TAG, "Base64数据为空，使用文件路径")
                resultIntent.putExtra("returnType", "file")
            }

            Log.d(TAG, "准备设置结果...")
            setResult(RESULT_OK, resultIntent)

            Log.d(TAG, "对比结果设置完成，准备关闭Activity")

            // 确保在主线程中执行
            runOnUiThread {
                // runOnUiThread runs finish at once when already on the main thread, as it is when
                // this is called from the delayed Handler.
                finish()
                Log.d(TAG, "Activity已关闭")
            }

        } catch (e: Exception) {
            Log.e(TAG, "设置对比结果失败", e)
            // 即使出错也要关闭Activity
            runOnUiThread {
                finish()
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Permission is checked again because the surface can be created while the permission
        // dialog is still open. In that case the camera starts from onRequestPermissionsResult
        // instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // 无需处理
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Stopping the preview and releasing the camera here frees it whenever the surface goes
        // away, such as when the Activity is sent to the background; surfaceCreated reopens it on
        // return.
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    /**
     * Sets a cancelled result with a message before super, which finishes the Activity. The back
     * button view instead calls finish without setting a result.
     */
    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed called")
        val resultIntent = Intent()
        resultIntent.putExtra("success", false)
        resultIntent.putExtra("message", "用户取消操作")
        setResult(RESULT_CANCELED, resultIntent)
        super.onBackPressed()
    }

    private fun setupCircularSurfaceView() {
        // 延迟设置，确保布局已经完成
        surfaceView.post {
            // Runs after layout through post so the container has real dimensions. Example: a
            // 1080x1400 container gives a 1040x1040 view.
            val container = findViewById<View>(R.id.camera_container)

            // 计算正方形尺寸（容器较小的边减去40，留出边距）
            val size = minOf(container.width, container.height) - 40

            // 更新SurfaceView的layout_params为固定正方形尺寸
            val layoutParams = surfaceView.layoutParams
            layoutParams.width = size
            layoutParams.height = size
            surfaceView.layoutParams = layoutParams

            Log.d(TAG, "设置固定正方形SurfaceView尺寸: ${size}x${size}")
        }
    }

    private fun bitmapToBase64(bitmap: Bitmap): String {
        try {
            Log.d(TAG, "开始转换Bitmap为Base64，原始尺寸: ${bitmap.width}x${bitmap.height}")

            // 1. 压缩到合适尺寸
            val maxWidth = 800
            val maxHeight = 800
            // This is a second size limit after compressImage: anything wider or taller than 800
            // is scaled to fit 800x800. For example, 1000x500 scales by 0.8 to 800x400, and an
            // image already within 800x600 passes unchanged.
            val compressedBitmap = if (bitmap.width > maxWidth || bitmap.height > maxHeight) {
                Log.d(TAG, "图片尺寸过大，压缩到${maxWidth}x${maxHeight}")
                val scale = min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
                val newWidth = (bitmap.width * scale).toInt()
                val newHeight = (bitmap.height * scale).toInt()
                Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            } else {
                bitmap
            }

            Log.d(TAG, "压缩后尺寸: ${compressedBitmap.width}x${compressedBitmap.height}")

            // 2. 转换为字节数组
            val byteArrayOutputStream = ByteArrayOutputStream()
            // Quality 70 is applied to every image. Base64 then adds about a third, so 30,000 JPEG
            // bytes become 40,000 characters plus line breaks.
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream) // 降低质量到70%

            val byteArray = byteArrayOutputStream.toByteArray()
            Log.d(TAG, "压缩后字节数组大小: ${byteArray.size} bytes")

            // 3. 编码为Base64
            val base64String = Base64.encodeToString(byteArray, Base64.DEFAULT)
            // Base64.DEFAULT inserts a line break every 76 output characters, so the string that
            // is sent and returned contains newlines.
            Log.d(TAG, "Base64字符串长度: ${base64String.length} 字符")

            // 4. 清理资源
            byteArrayOutputStream.close()
            // Only a bitmap created here is recycled; the input bitmap belongs to the caller and
            // is left untouched.
            if (compressedBitmap != bitmap) {
                compressedBitmap.recycle()
            }

            return base64String
        } catch (e: Exception) {
            Log.e(TAG, "Base64转换失败", e)
            // Rethrown so that the shutter callback's catch cancels the Activity instead of
            // sending an empty image.
            throw e
        }
    }
}
