/*
 * Bridges uni-app JavaScript calls to a face-verification camera screen and to an image comparison
 * step. openFaceVerification (also reached through open) normalizes the options, stores the JS
 * callback in callbackOpen and starts FaceVerificationActivity for a result. When that screen
 * returns, onActivityResult hands the result to handleFaceVerifyResult, which builds a result map
 * and invokes the stored callback, so an open call must come before the result for anyone to hear
 * it. faceComparison (also reached through compare) takes two images as file paths or data-URI
 * Base64 strings, writes any Base64 ones to cache files and calls back synchronously with a
 * similarity score; isMatch is true only when that score is strictly above 0.8.
 */
package com.elmevia.camera

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.util.Base64
import com.taobao.weex.bridge.JSCallback
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.common.UniModule
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONObject

/**
 * 通用拍照 UniModule：
 * - open: 打开人脸验证相机界面
 * - faceComparison: 人脸比对功能（支持本地图片和Base64数据）
 * - options 为对象，支持 mode、referenceImage、returnType 等字段
 */
class TTWBCameraModule : UniModule() {
    /**
     * Single log tag shared by every Log call in this module, so filtering logcat on it shows the
     * whole flow.
     */
    private val TAG = "TTWB-Camera"
    /**
     * Written by each openFaceVerification call and read later in handleFaceVerifyResult, because
     * the activity result arrives asynchronously; a second open before the first result replaces
     * it, so only the latest caller is answered, and it is never cleared after use.
     */
    private var callbackOpen: JSCallback? = null
    /**
     * Written by each faceComparison call and used only in the (cb ?: callbackCompare) expression
     * when the result is sent.
     */
    private var callbackCompare: JSCallback? = null
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results
     * carrying any other code are passed to super and otherwise ignored here.
     */
    private val REQ_FACE_VERIFY = 10086

    init {
        // Module 初始化时记录
        android.util.Log.d(TAG, "TTWBCameraModule initialized")
    }

    /**
     * UniJS：打开相机（人脸验证模式）
     */
    @UniJSMethod(uiThread = true)
    fun open(options: JSONObject?, cb: JSCallback?) {
        // A JSONObject argument matches the JSONObject branch of openFaceVerification's Any?
        // parameter, so both entry points follow the same path.
        openFaceVerification(options, cb)
    }

    /**
     * 打开人脸识别相机（等同于 open 方法）
     */
    @UniJSMethod(uiThread = true)
    fun openFaceVerification(options: Any?, cb: JSCallback?) {
        android.util.Log.e(TAG, "=== openFaceVerification called ===")
        // 日志中隐去密码
        val loggedOptions = when (options) {
            is JSONObject -> JSONObject(options.toString()).apply { if (has("password")) put("password", "***") }
            is Map<*, *> -> options.mapValues { if (it.key == "password") "***" else it.value }
            else -> options
        }
        // loggedOptions is a copy with the password masked: a JSONObject is re-parsed from its
        // string so the original keeps its value, and a Map gets a new map; any other type is
        // logged as it is.
        android.util.Log.e(TAG, "options: $loggedOptions")
        android.util.Log.e(TAG, "options type: ${options?.javaClass?.simpleName}")
        android.util.Log.e(TAG, "options is null: ${options == null}")
        android.util.Log.e(TAG, "options toString: ${loggedOptions?.toString()}")
        android.util.Log.e(TAG, "options hashCode: ${options?.hashCode()}")

        // 保存回调
        callbackOpen = cb

        // 获得 Activity 上下文
        val act = mUniSDKInstance?.context as? Activity
        // With no Activity nothing is started, and the caller receives success false with code
        // INTERNAL_ERROR through safeInvoke.
        if (act == null) {
            android.util.Log.e(TAG, "Activity context is null")
            safeInvoke(callbackOpen, false, "no activity context")
            return
        }

        // 处理参数转换
        val jsonOptions = when {
            // A JSONObject is used as it is and a Map is wrapped by JSONObject(Map); a failed
            // wrap, a null and any other type give null, after which every parameter below takes
            // its default.
            options is JSONObject -> {
                android.util.Log.e(TAG, "options is JSONObject")
                options
            }
            options is Map<*, *> -> {
                android.util.Log.e(TAG, "options is Map, converting to JSONObject")
                try {
                    JSONObject(options)
                } catch (e: Exception) {
                    android.util.Log.e(TAG, "Failed to convert Map to JSONObject", e)
                    null
                }
            }
            else -> {
                android.util.Log.e(TAG, "Unknown options type: ${options?.javaClass}")
                null
            }
        }
        if (jsonOptions != null) {
            android.util.Log.e(TAG, "jsonOptions keys: ${jsonOptions.keys()?.asSequence()?.toList()}")
            android.util.Log.e(TAG, "jsonOptions length: ${jsonOptions.length()}")
        }

        // optString yields the default when the key is absent, and the elvis covers jsonOptions
        // being null, so each value is non-null; mode is read but both branches below start the
        // same screen.
        val mode = jsonOptions?.optString("mode", "face_verify") ?: "face_verify"
        val referenceImage = jsonOptions?.optString("referenceImage", "") ?: ""
        val returnType = jsonOptions?.optString("returnType", "file") ?: "file"

        // 服务器相关参数
        val baseUrl = jsonOptions?.optString("baseUrl", "http://server.example") ?: "http://server.example"
        val city = jsonOptions?.optString("city", "镇江") ?: "镇江"
        val dbName = jsonOptions?.optString("dbName", "zhenjiang") ?: "zhenjiang"
        // optInt also coerces numeric strings, so {"uid":"12"} gives 12, while a missing or
        // non-numeric uid gives 0.
        val uid = jsonOptions?.optInt("uid", 0) ?: 0
        val userName = jsonOptions?.optString("userName", "") ?: ""
        val password = jsonOptions?.optString("password", "") ?: ""

        // 头像路径参数（从前端传入）
        val systemAvatar = jsonOptions?.optString("systemAvatar", "") ?: ""

        // 添加详细日志
        android.util.Log.e(TAG, "提取的参数:")
        android.util.Log.e(TAG, "  mode: $mode")
        android.util.Log.e(TAG, "  referenceImage: $referenceImage")
        android.util.Log.e(TAG, "  returnType: $returnType")
        android.util.Log.e(TAG, "  baseUrl: $baseUrl")
        android.util.Log.e(TAG, "  city: $city")
        android.util.Log.e(TAG, "  dbName: $dbName")
        android.util.Log.e(TAG, "  uid: $uid")
        android.util.Log.e(TAG, "  userName: $userName")
        android.util.Log.e(TAG, "  password: ***")
        android.util.Log.e(TAG, "  systemAvatar: $systemAvatar")

        // Exceptions thrown while building the intent are caught here and reported to callbackOpen
        // with the exception message.
        try {
            // 根据模式启动 Activity
            when (mode) {
                "face_verify" -> openFaceVerify(act, referenceImage, returnType, baseUrl, city, dbName, uid, userName, password, systemAvatar)
                else -> openFaceVerify(act, referenceImage, returnType, baseUrl, city, dbName, uid, userName, password, systemAvatar)
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "openFaceVerification error", e)
            safeInvoke(callbackOpen, false, "Error: ${e.message}")
        }
    }

    /**
     * 启动人脸识别页面
     */
    private fun openFaceVerify(act: Activity, referenceImage: String, returnType: String,
                              baseUrl: String, city: String, dbName: String, uid: Int, userName: String, password: String, systemAvatar: String) {
        android.util.Log.e(TAG, "openFaceVerify: starting FaceVerificationActivity")
        android.util.Log.e(TAG, "传递给FaceVerificationActivity的systemAvatar: '$systemAvatar'")
        // The extras use the same key names as the options; cameraPosition is always "front"
        // whatever the options say.
        val intent = Intent(act, FaceVerificationActivity::class.java).apply {
            putExtra("mode", "face_verify")
            putExtra("referenceImage", referenceImage)
            putExtra("returnType", returnType)
            putExtra("cameraPosition", "front")  // 固定使用前置摄像头进行人脸识别
            putExtra("baseUrl", baseUrl)
            putExtra("city", city)
            putExtra("dbName", dbName)
            putExtra("uid", uid)
            putExtra("userName", userName)
            putExtra("password", password)
            putExtra("systemAvatar", systemAvatar)
        }
        try {
            // The outcome returns later through onActivityResult with REQ_FACE_VERIFY, which then
            // reads callbackOpen.
            act.startActivityForResult(intent, REQ_FACE_VERIFY)
            android.util.Log.d(TAG, "FaceVerificationActivity started")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "start FaceVerificationActivity failed", e)
            // When the launch throws, the caller gets an INTERNAL_ERROR result at once, and no
            // later result will arrive for this request.
            safeInvoke(callbackOpen, false, e.message ?: "start activity failed")
        }
    }

    // 测试方法
    @UniJSMethod(uiThread = true)
    fun test() {
        android.util.Log.d(TAG, "test method called")
    }

    /**
     * 人脸比对（referencePath / verifyPath 参数形式）
     */
    @UniJSMethod(uiThread = true)
    fun compare(options: JSONObject?, cb: JSCallback?) {
        // 转换参数后调用 faceComparison 方法
        val jsonOptions = JSONObject()
        // referencePath and verifyPath are renamed to image1 and image2; a missing key becomes an
        // empty string, which faceComparison rejects with EMPTY_IMAGE.
        jsonOptions.put("image1", options?.optString("referencePath", "") ?: "")
        jsonOptions.put("image2", options?.optString("verifyPath", "") ?: "")
        faceComparison(jsonOptions, cb)
    }

    /**
     * JS Async：人脸比对（支持本地路径和Base64模式）
     * @param options 包含image1和image2参数，可以是本地路径或Base64数据
     */
    @UniJSMethod(uiThread = true)
    fun faceComparison(options: JSONObject?, cb: JSCallback?) {
        android.util.Log.d(TAG, "faceComparison options=$options, cb=$cb")
        // 保存回调
        callbackCompare = cb

        // 获取图片数据
        val image1Data = options?.optString("image1", "") ?: ""
        val image2Data = options?.optString("image2", "") ?: ""

        // 检查图片数据是否为空
        if (image1Data.isNullOrEmpty() || image2Data.isNullOrEmpty()) {
            // Both images are required; because optString returns "" for missing keys, the empty
            // check is what catches them, and the callback gets code EMPTY_IMAGE.
            cb?.invoke(mapOf(
                "success" to false,
                "code" to "EMPTY_IMAGE",
                "message" to "图片数据为空"
            ))
            return
        }

        // 自动检测输入模式并处理
        var image1Path: String? = image1Data
        // Each image starts out as its input string, treated as a path, and is replaced below only
        // when it is a data URI, so plain Base64 without a data:image/ prefix stays a path.
        var image2Path: String? = image2Data

        // 检查是否为Base64格式
        if (isBase64Image(image1Data)) {
            // decodeBase64ToTempFile returns null on any failure, which the check below turns into
            // DECODE_FAILED.
            image1Path = decodeBase64ToTempFile(image1Data)
        }

        if (isBase64Image(image2Data)) {
            image2Path = decodeBase64ToTempFile(image2Data)
        }

        // 检查解析结果
        if (image1Path.isNullOrEmpty() || image2Path.isNullOrEmpty()) {
            // Reached only when a Base64 decode or its file write failed, since empty inputs were
            // already rejected above.
            cb?.invoke(mapOf(
                "success" to false,
                "code" to "DECODE_FAILED",
                "message" to "图片解析失败"
            ))
            return
        }

        // 目前使用模拟数据，未接入真实的人脸识别SDK
        val result = performFaceComparison(image1Path, image2Path)

        // 构造回调结果
        val resultMap = mapOf(
            "success" to true,
            "mode" to "face_compare",
            "similarity" to result,
            "isMatch" to (result > 0.8),
            "message" to if (result > 0.8) "人脸匹配成功" else "人脸不匹配",
            "referencePath" to image1Path,
            "verifyPath" to image2Path,
            "timestamp" to System.currentTimeMillis()
        )

        // 触发回调
        try {
            (cb ?: callbackCompare)?.invoke(resultMap)
        } catch (e: Exception) {
            // When invoking the callback throws, the same result map is sent as the global event
            // "faceComparisonResult"; a failure there is only logged.
            android.util.Log.e(TAG, "faceComparison callback error", e)
            // 如果回调失败，尝试使用事件触发
            try {
                mUniSDKInstance?.fireGlobalEventCallback("faceComparisonResult", resultMap)
            } catch (fireEx: Exception) {
                android.util.Log.e(TAG, "fireGlobalEventCallback failed", fireEx)
            }
        }
    }

    /**
     * 模拟人脸比对：返回 0.75 - 0.95 之间的随机相似度
     * @param referencePath 参考图片路径
     * @param verifyPath 验证图片路径
     * @return 相似度分数 (0.0 - 1.0)
     */
    private fun performFaceComparison(referencePath: String, verifyPath: String): Double {
        try {
            val similarity = (Math.random() - 0.5) * 0.2 + 0.85

            return similarity.coerceIn(0.0, 1.0)

        } catch (e: Exception) {
            android.util.Log.e(TAG, "performFaceComparison failed", e)
            return 0.0 // 比对失败时返回0
        }
    }

    // 处理 Activity 返回值
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this module's request code is handled; super runs first for every result.
        if (requestCode == REQ_FACE_VERIFY) {
            handleFaceVerifyResult(resultCode, data)
        }
    }

    /**
     * 处理人脸认证结果
     */
    private fun handleFaceVerifyResult(resultCode: Int, data: Intent?) {
        android.util.Log.d(TAG, "=== handleFaceVerifyResult called ===")
        android.util.Log.d(TAG, "resultCode: $resultCode, data: $data")
        android.util.Log.d(TAG, "callbackOpen: $callbackOpen")

        // Filled by the branches below and sent to callbackOpen at the end; success and message
        // may be overwritten when image data cannot be produced.
        val resultMap = mutableMapOf<String, Any>()

        // Both RESULT_OK and a non-null intent are required; anything else, including the user
        // backing out, becomes the CANCELLED result below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 获取返回数据
            val success = data.getBooleanExtra("success", false)
            val message = data.getStringExtra("message") ?: ""
            val timestamp = data.getLongExtra("timestamp", 0L)
            val similarity = data.getDoubleExtra("similarity", 0.0)
            val isMatch = data.getBooleanExtra("isMatch", false)
            val score = data.getIntExtra("score", 0)
            // Missing extras fall back to false, 0 or "", and a missing returnType is taken as
            // base64.
            val activityReturnType = data.getStringExtra("returnType") ?: "base64"  // Activity返回的原始类型

            android.util.Log.d(TAG, "Activity result data:")
            android.util.Log.d(TAG, "- success: $success")
            android.util.Log.d(TAG, "- message: $message")
            android.util.Log.d(TAG, "- timestamp: $timestamp")
            android.util.Log.d(TAG, "- similarity: $similarity")
            android.util.Log.d(TAG, "- isMatch: $isMatch")
            android.util.Log.d(TAG, "- score: $score")
            android.util.Log.d(TAG, "- activityReturnType: $activityReturnType")

            // 构建基础返回数据
            resultMap["success"] = success
            resultMap["mode"] = "face_verify"
            resultMap["message"] = message
            resultMap["timestamp"] = timestamp
            resultMap["similarity"] = similarity
            resultMap["isMatch"] = isMatch
            resultMap["score"] = score

            // 根据前端期望的返回类型处理图片数据
            val frontendExpectedReturnType = getFrontendExpectedReturnType()
            android.util.Log.d(TAG, "前端期望类型: $frontendExpectedReturnType")

            // The outer branch picks the format sent to JS, and the inner branch compares it with
            // what the activity produced: the same format is passed on, a different one is
            // converted, and any empty outcome sets success false with a failure message.
            if (frontendExpectedReturnType == "file") {
                // 前端期望文件路径
                resultMap["returnType"] = "file"
                if (activityReturnType == "file") {
                    // Activity已经返回文件路径，直接使用
                    val path = data.getStringExtra("path") ?: ""
                    if (path.isNotEmpty()) {
                        resultMap["path"] = path
                        android.util.Log.d(TAG, "=== 返回文件路径 ===")
                        android.util.Log.d(TAG, "文件路径: $path")
                    } else {
                        android.util.Log.e(TAG, "文件路径为空")
                        resultMap["success"] = false
                        resultMap["message"] = "拍照失败，未获取到图片数据"
                    }
                } else {
                    // Activity返回Base64，需要转换为文件路径
                    val base64 = data.getStringExtra("capturedImageBase64") ?: ""
                    if (base64.isNotEmpty()) {
                        // convertBase64ToFile writes the bytes into the module's ttwb_camera
                        // pictures folder and returns "" on failure, which is treated the same as
                        // missing data.
                        val filePath = convertBase64ToFile(base64)
                        if (filePath.isNotEmpty()) {
                            resultMap["path"] = filePath
                            android.util.Log.d(TAG, "=== Base64转换为文件 ===")
                            android.util.Log.d(TAG, "转换后文件路径: $filePath")
                        } else {
                            android.util.Log.e(TAG, "Base64转换为文件失败")
                            resultMap["success"] = false
                            resultMap["message"] = "拍照失败，未获取到图片数据"
                        }
                    } else {
                        android.util.Log.e(TAG, "Base64数据为空")
                        resultMap["success"] = false
                        resultMap["message"] = "拍照失败，未获取到图片数据"
                    }
                }
            } else {
                // 前端期望Base64数据
                resultMap["returnType"] = "base64"
                // Base64 from the activity is forwarded unchanged, so its line-wrapping is
                // whatever the activity produced.
                if (activityReturnType == "base64") {
                    // Activity已经返回Base64，直接使用
                    val base64 = data.getStringExtra("capturedImageBase64") ?: ""
                    if (base64.isNotEmpty()) {
                        resultMap["base64"] = base64
                        android.util.Log.d(TAG, "=== 返回Base64数据 ===")
                        android.util.Log.d(TAG, "Base64长度: ${base64.length}")
                    } else {
                        android.util.Log.e(TAG, "Base64数据为空")
                        resultMap["success"] = false
                        resultMap["message"] = "拍照失败，未获取到图片数据"
                    }
                } else {
                    // Activity返回文件路径，需要转换为Base64
                    val path = data.getStringExtra("path") ?: ""
                    if (path.isNotEmpty()) {
                        // convertFileToBase64 returns "" when the file is missing or unreadable,
                        // and uses NO_WRAP, so the string has no line breaks.
                        val base64 = convertFileToBase64(path)
                        if (base64.isNotEmpty()) {
                            resultMap["base64"] = base64
                            android.util.Log.d(TAG, "=== 文件转换为Base64 ===")
                            android.util.Log.d(TAG, "转换后Base64长度: ${base64.length}")
                        } else {
                            android.util.Log.e(TAG, "文件转换为Base64失败")
                            resultMap["success"] = false
                            resultMap["message"] = "拍照失败，未获取到图片数据"
                        }
                    } else {
                        android.util.Log.e(TAG, "文件路径为空")
                        resultMap["success"] = false
                        resultMap["message"] = "拍照失败，未获取到图片数据"
                    }
                }
            }

        } else {
            // Activity 未正常返回或数据为空
            android.util.Log.d(TAG, "Activity result not OK or data is null")
            // The cancelled result carries only success, code and message, without similarity,
            // score or image keys.
            resultMap["success"] = false
            resultMap["code"] = "CANCELLED"
            resultMap["message"] = "人脸验证取消"
        }

        android.util.Log.d(TAG, "Final result Map: $resultMap")
        android.util.Log.d(TAG, "About to invoke callback: $callbackOpen")

        // 触发回调
        try {
            // When open was never called on this instance the result is only logged; an exception
            // from the callback is caught so it does not escape onActivityResult.
            if (callbackOpen != null) {
                callbackOpen?.invoke(resultMap)
                android.util.Log.d(TAG, "✅ Callback invoked successfully with Map")
            } else {
                android.util.Log.e(TAG, "❌ callbackOpen is null, cannot invoke callback")
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "❌ Callback invoke error", e)
        }
    }

    /**
     * 检查字符串是否为Base64图片格式
     * @param data 待检查的字符串
     * @return true表示是Base64图片格式
     */
    private fun isBase64Image(data: String): Boolean {
        // Both the prefix and the ";base64," marker are required, so "data:image/png;base64,AAAA"
        // qualifies while "data:image/png,AAAA" and bare Base64 do not.
        return data.startsWith("data:image/") && data.contains(";base64,")
    }

    /**
     * 将Base64图片数据解码并保存为临时文件
     * @param base64 Base64图片数据
     * @return 临时文件路径，失败返回null
     */
    private fun decodeBase64ToTempFile(base64: String): String? {
        return try {
            // 去掉data:image/jpeg;base64,这样的前缀
            val index = base64.indexOf(",")
            // Everything up to the first comma is dropped when the comma is after position 0; with
            // no comma, or a leading one, the whole string is decoded.
            val pureBase64 = if (index > 0) base64.substring(index + 1) else base64

            // 解码Base64数据
            val imageData = Base64.decode(pureBase64, Base64.DEFAULT)

            // 创建临时文件
            val context = mUniSDKInstance?.context
            // Files go into a ttwb_camera subfolder of the app cache; createTempFile adds a unique
            // part to the img_ prefix, so two images in one call never share a file.
            val cacheDir = File(context?.cacheDir, "ttwb_camera")
            cacheDir.mkdirs()

            val tempFile = File.createTempFile("img_", ".jpg", cacheDir)
            FileOutputStream(tempFile).use { fos ->
                fos.write(imageData)
            }

            // An invalid Base64 string makes Base64.decode throw IllegalArgumentException, which
            // the catch below turns into null.
            tempFile.absolutePath
        } catch (e: Exception) {
            android.util.Log.e(TAG, "decodeBase64ToTempFile failed", e)
            null
        }
    }

    /**
     * 安全调用回调
     */
    private fun safeInvoke(cb: JSCallback?, success: Boolean, msg: String) {
        // A failure result always carries code INTERNAL_ERROR, while a success result carries only
        // success and message.
        val resultMap = mutableMapOf<String, Any>(
            "success" to success
        )
        if (success) {
            resultMap["message"] = msg
        } else {
            resultMap["code"] = "INTERNAL_ERROR"
            resultMap["message"] = msg
        }
        cb?.invoke(resultMap)
    }

    /**
     * 将Base64图片数据转换为文件
     */
    private fun convertBase64ToFile(base64Data: String): String {
        return try {
            android.util.Log.d(TAG, "=== 开始Base64转文件 ===")

            // 解码Base64数据
            val imageBytes = Base64.decode(base64Data, Base64.DEFAULT)

            // 创建文件
            val fileName = "face_verify_${System.currentTimeMillis()}.jpg"
            // The name carries the current time in milliseconds, and the folder comes from
            // getExternalFilesDir below, which creates it when absent.
            val file = File(getExternalFilesDir(), fileName)

            // 写入文件
            FileOutputStream(file).use { fos ->
                fos.write(imageBytes)
                // use closes the stream after the flush even when write throws, and the exception
                // then reaches the catch, which returns "".
                fos.flush()
            }

            android.util.Log.d(TAG, "Base64转文件成功: ${file.absolutePath}")
            file.absolutePath
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Base64转文件失败", e)
            ""
        }
    }

    /**
     * 将文件转换为Base64数据
     */
    private fun convertFileToBase64(filePath: String): String {
        return try {
            android.util.Log.d(TAG, "=== 开始文件转Base64 ===")

            val file = File(filePath)
            // The early return of "" leaves the function directly, so a missing file gives the
            // same result as a failed read.
            if (!file.exists()) {
                android.util.Log.e(TAG, "文件不存在: $filePath")
                return ""
            }

            // 读取文件字节
            val bytes = file.readBytes()

            // 转换为Base64
            val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)

            android.util.Log.d(TAG, "文件转Base64成功，长度: ${base64.length}")
            base64
        } catch (e: Exception) {
            android.util.Log.e(TAG, "文件转Base64失败", e)
            ""
        }
    }

    /**
     * 获取外部存储目录
     */
    private fun getExternalFilesDir(): File {
        val context = mUniSDKInstance?.context
        return if (context != null) {
            // With a context, images go under the app-specific Pictures directory; without one,
            // the folder is placed under the shared external storage root.
            File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ttwb_camera")
        } else {
            File(Environment.getExternalStorageDirectory(), "ttwb_camera")
        }.also {
            // The folder is created on first use, so callers can write into it directly.
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    /**
     * 获取前端期望的返回类型
     */
    private fun getFrontendExpectedReturnType(): String {
        // The constant decides the branch taken in handleFaceVerifyResult, and every verification
        // result therefore carries returnType "base64".
        return "base64"  // 固定返回Base64
    }

}
