/*
 * Streams a file's contents as Base64 text. lengthOf and writeTo run the same chunked encoding,
 * one counting bytes and one writing them, so contentLength matches what is sent. The length is
 * computed lazily on the first contentLength call and kept, so it is not recomputed if the file
 * changes afterwards. toString instead encodes the whole file in memory in one call.
 */
package api

import android.util.Base64
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

/**
 * 流形式提交文件
 */
class FileRequestBody(val file: File) : RequestBody() {

    /**
     *  每次读取的字节数，为3的倍数
     */
    private val chunkSize = 510

    /**
     * 计算文件转换成Base64后大小
     */
    private val lazyLength by lazy { lengthOf() }

    private fun cachedLength(): Long = lazyLength

    private fun getChunkSize() = chunkSize

    private fun lengthOf(): Long {

        // A missing file counts as zero length, matching writeTo, which then writes nothing.
        if (!file.exists()) return 0L

        var length: Long = 0
        FileInputStream(file).use {
            // chunk holds up to 2 leftover bytes from the previous pass plus a full buffer, hence
            // the size of chunkSize + 2.
            val chunk = ByteArray((getChunkSize()) + 2)
            val buffer = ByteArray(getChunkSize())

            // offset为上次未编码的剩余字节数
            var offset = 0
            var read = it.read(buffer)
            while (read >= 0) {
                System.arraycopy(buffer, 0, chunk, offset, read)
                val position = read + offset
                // Only whole 3-byte groups are encoded mid-stream, so no padding appears inside
                // the output. For example, 1 leftover byte plus a 510-byte read gives position 511
                // and encodable 510, and 1 byte moves to the front of chunk for the next pass.
                val encodable = position / 3 * 3

                // Flag 0 lets the encoder wrap lines, so a chunk's output can include line breaks.
                // The count uses the same call and arguments as writeTo, so the totals agree.
                length += Base64.encode(chunk, 0, encodable, 0).size

                offset = position - encodable
                System.arraycopy(chunk, encodable, chunk, 0, offset)
                read = it.read(buffer)
            }

            if (offset > 0)
                // Any final 1 or 2 carried bytes are encoded with padding, e.g. 1 byte becomes 4
                // characters.
                length += Base64.encode(chunk, 0, offset, 0).size
        }

        return length
    }

    override fun contentLength(): Long {
        return cachedLength()
    }

    override fun contentType(): MediaType? {
        return "application/x-www-form-urlencoded".toMediaTypeOrNull()!!
    }

    /**
     * 整个文件内容的Base64编码
     */
    override fun toString(): String {
        var result = ""
        if (file.exists())
            FileInputStream(file).use {
                // This encodes the whole file with flags 11, not the chunked flag-0 encoding that
                // writeTo sends. The string can therefore differ from the request body.
                result = Base64.encodeToString(it.readBytes(), 11)
            }
        return result
    }

    override fun writeTo(sink: BufferedSink) {
        // A missing file writes nothing, in line with the zero length from lengthOf.
        if (!file.exists())
            return sink.flush()

        FileInputStream(file).use {
            val buffered = sink.outputStream()
            val chunk = ByteArray((chunkSize) + 2)
            val buffer = ByteArray(chunkSize)
            var offset = 0
            var read = it.read(buffer)
            var lens = 0L
            while (read >= 0) {
                System.arraycopy(buffer, 0, chunk, offset, read)
                val position = read + offset
                val encodable = position / 3 * 3

                val bytes: ByteArray = Base64.encode(chunk, 0, encodable, 0)
                lens += bytes.size
                buffered.write(bytes)
                // Each encoded chunk is flushed as soon as it is written, so only one chunk's
                // bytes are held at a time.
                buffered.flush()

                offset = position - encodable
                System.arraycopy(chunk, encodable, chunk, 0, offset)
                read = it.read(buffer)
            }

            if (offset > 0) {
                val bytes: ByteArray = Base64.encode(chunk, 0, offset, 0)
                lens += bytes.size
                buffered.write(bytes)
                buffered.flush()
            }

            // lens totals the bytes written, the same sum that lengthOf computes.
            println(lens)
        }
    }

}
