/*
 * Sends an order Bundle as a multipart form. The Bundle becomes OrderSummary JSON, built once on
 * first use, and all three RequestBody overrides delegate to that one MultipartBody. This keeps
 * the reported length equal to the bytes written.
 */
package api

import android.os.Bundle
import app.calc.OrderSummary
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import java.nio.charset.Charset

class BundleRequestBody(val bundle: Bundle) : RequestBody() {

    private val lazyBody by lazy {
        OrderSummary.create(bundle).toJson().run {
            MultipartBody.Builder().apply {
                setType(MultipartBody.FORM)
                addFormDataPart("Submit", "提交")
                // Single quotes are doubled, and the text is encoded as gb2312. It is sent as the
                // "Param" part with no filename and no content type.
                addPart(MultipartBody.Part.createFormData("Param", null, this@run.toString().replace("'", "''").toByteArray(Charset.forName("gb2312")).toRequestBody()))
            }.build()
        }
    }

    override fun contentLength(): Long {
        return lazyBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return lazyBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        lazyBody.writeTo(sink)
    }

}
