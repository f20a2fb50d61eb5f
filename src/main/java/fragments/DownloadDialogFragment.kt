/*
 * Downloads a URL into a local file while a dialog shows a percentage progress bar, then passes
 * the file to `successAction` or the error to `errorHandler` and dismisses itself. `onCreate`
 * reads the "path" argument into `downloadFile`. `onViewCreated` sets the bar maximum to 100 and
 * starts the download with the "url" argument. The copy loop runs on the IO scheduler and emits
 * percentages, which are applied to the bar on the main thread. The subscription is passed the
 * fragment's lifecycle through `bindToLife`.
 */
package fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseActivity
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import api.bindToLife
import utils.DialogUtils
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class DownloadDialogFragment : DialogFragment() {
    private lateinit var downloadFile: File
    /**
     * Default failure handling shows a toast and prints the stack trace. Callers can replace it
     * before the view is created.
     */
    var errorHandler: (Throwable) -> Unit = {
        DialogUtils.showToast(activity, "下载失败，请检查后重试")
        it.printStackTrace()
    }
    /**
     * Default success handling opens the file through a chooser. The URI is set only when the
     * context is a `BaseActivity`; otherwise the data is null. The MIME type comes from the
     * extension, so "pdf" maps to application/pdf and an unknown extension maps to null.
     */
    var successAction: (File, Context) -> Unit = { file, context ->
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            setDataAndType(
                (context as? BaseActivity)?.getFileUri(file),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
            )
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the receiving app read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        Intent.createChooser(intent, "请选择关联应用打开")?.also { context.startActivity(it) }
    }

    @SuppressLint("CheckResult")
    private fun startDownload(url: String) {
        // The source holds one URL, so `concatMap` runs exactly one inner download.
        Observable.just(url).concatMap(Function<String, ObservableSource<Int>> {
            ObservableSource<Int> { emitter ->
                emitter.onNext(0)
                val file = downloadFile
                // These are declared outside `runCatching` so that `onFailure` can close whatever
                // was already opened.
                var openFos: FileOutputStream? = null
                var openStream: java.io.InputStream? = null
                runCatching {
                    val fos = FileOutputStream(file).also { openFos = it }
                    val urlConnection = URL(it).openConnection()
                    urlConnection.also {
                        it.setConnectTimeout(8000)
                        it.setReadTimeout(3 * 60 * 1000)
                        it.setRequestProperty("Accept",
                            "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                        it.setRequestProperty("connection", "Keep-Alive")
                        it.setRequestProperty("Charsert", "UTF-8")
                        it.setRequestProperty("Accept-Language",
                            "zh-CN,zh;q=0.8,ja;q=0.6,en;q=0.4,zh-TW;q=0.2")
                        //platform name
                        it.setRequestProperty("device", "android")
                    }
                    // This is -1 when the server sends no length; then only the initial 0 is
                    // emitted.
                    val contentLength = urlConnection.contentLength
                    val stream = urlConnection.getInputStream().also { openStream = it }
                    val buffer = ByteArray(1024)
                    var count = stream.read(buffer)
                    var read = 0
                    var progress = 0
                    while (count >= 0) {
                        read += count
                        fos.write(buffer, 0, count)
                        // percentage computed in Long to avoid overflow on large files
                        if (contentLength > 0 && (read.toLong() * 100 / contentLength).toInt() != progress && progress < 100) {
                            // With a length of 2048 and 1024 bytes read, the value is 50. It is
                            // emitted only when it changes, and no longer once it reaches 100.
                            progress = (read.toLong() * 100 / contentLength).toInt()
                            emitter.onNext(progress)
                        }
                        count = stream.read(buffer)
                    }
                    // The stream and file are closed here on success; the failure path closes them
                    // separately.
                    fos.flush()
                    fos.close()
                    stream.close()
                }.onFailure {
                    runCatching { openFos?.close() }
                    runCatching { openStream?.close() }
                    // A partly written file is removed so no truncated download remains.
                    file.delete()
                    emitter.onError(it)
                }.onSuccess {
                    emitter.onComplete()
                }
            }
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // The view can be null once it is destroyed, and the update is then skipped.
                view?.findViewById<ProgressBar>(com.fensatra.light.R.id.process)?.progress = it
            }, {
                errorHandler(it)
                this@DownloadDialogFragment.dismiss()
            }) {
                // When the fragment is detached, neither the success action nor the dismiss runs.
                context?.also {
                    successAction(downloadFile, it)
                    this@DownloadDialogFragment.dismiss()
                }
            }
            .bindToLife(lifecycle)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // This throws if no arguments were set. A missing path gives a `File` with an empty path,
        // which fails when opened for writing.
        val path = arguments!!.getString("path", "")
        downloadFile = File(path)
        setStyle(0, R.style.CustomDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.dialog_processbar, container, false)


    override fun onStart() {
        super.onStart()
        requireDialog().window?.setTitle(arguments?.getString("title", ""))
        requireDialog().window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pv = requireView().findViewById<ProgressBar>(com.fensatra.light.R.id.process)
        pv.max = 100
        // The download starts each time the view is created, so recreating the view restarts it.
        arguments?.getString("url", "")?.also { startDownload(it) }
    }

    /**
     * The title is reapplied on every call to this getter.
     */
    override fun getDialog(): Dialog? {
        val dialog = super.getDialog()

        dialog?.setTitle(arguments?.getString("title", ""))
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
