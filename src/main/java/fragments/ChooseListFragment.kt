/*
 * Shows a dialog with a table of string-map rows, where the last column of each row is a button
 * that opens that row's attachment. onViewCreated reads the row list and the header array from the
 * arguments and passes them to the lazily built adapter on the ListView. When the button is
 * pressed, the row's attachment name is resolved under the external cache directory, or the public
 * Downloads directory if there is none. A file that is already there is opened. Otherwise
 * DownloadDialogFragment downloads it from a GetFileData.api URL. bindRow reads headers, so
 * headers must be set before the rows are bound.
 */
package fragments

import adapters.TableAdapter
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.fensatra.light.R
import utils.BillUtils
import utils.DialogUtils
import utils.ListParcelable
import java.io.File

class ChooseListFragment : DialogFragment() {
    private var rows: List<Map<String, String>> = emptyList()
    private var headers: Array<String> = emptyArray()

    /**
     * Created on first access in onViewCreated. Its bindings read the headers field directly, so
     * they always use the current header array.
     */
    val adapter: TableAdapter by lazy {
        object : TableAdapter(context) {
            /**
             * Fills each cell before the last header from the row value under that header name,
             * turns the last header cell into the button, and hides any spare cells. For example,
             * with 4 headers and 6 cells, cells 0–2 get text, cell 3 is the button, and cells 4–5
             * are GONE.
             */
            override fun bindRow(viewHolder: RowHolder, i: Int) {
                val itemData = getItem(i) as Map<String, String>? ?: return
                // the last header column is reserved for the view button
                for (q in 0 until headers.size - 1) {
                    // A header with no matching key in the row shows the text "null", because a
                    // null value is converted with toString().
                    viewHolder.cells[q].text = itemData[headers[q]].toString()
                }
                viewHolder.cells[headers.lastIndex].apply {
                    text = "查看"
                    setOnClickListener {
                        val downloadFragment = DownloadDialogFragment()
                        // A row without this key gives an empty name. That path resolves to
                        // baseDir itself, which fails the isInsideDir check below, so the click
                        // does nothing.
                        val fileName = itemData["附件名称"] ?: ""
                        val baseDir = this@ChooseListFragment.context?.externalCacheDir
                            ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        val file = File(baseDir, fileName)
                        // Rejects names such as "../x" that would resolve outside baseDir.
                        if (!isInsideDir(file, baseDir)) {
                            return@setOnClickListener
                        }
                        // A file already in place is opened directly and is not downloaded again.
                        if (file.exists()) {
                            downloadFragment.successAction(file, requireContext())
                        } else {
                            val data = Bundle()
                            data.putString("title", "正在下载附件$fileName")
                            val url =
                                BillUtils.buildCallUrl("GetFileData.api", 0) + "&Param=" + BillUtils.urlEncode(itemData["文件路径"])
                            data.putString("path", file.absolutePath)
                            data.putString("url", url)
                            downloadFragment.arguments = data
                            // On failure, shows a message dialog and prints the error's stack
                            // trace.
                            downloadFragment.errorHandler = {
                                DialogUtils.showMessageDialog(
                                    this@ChooseListFragment.context,
                                    "下载失败，请联系管理员检查文件是否存在或手机服务器与分销服务器同属同一机器",
                                    null
                                )
                                it.printStackTrace()
                            }
                            downloadFragment.show(childFragmentManager, fileName)
                        }
                    }
                }
                (headers.size until viewHolder.cells.size).map {
                    viewHolder.cells[it]
                }.forEach {
                    it.visibility = View.GONE
                }
            }

            /**
             * Tapping a row does nothing; only the button cell acts.
             */
            override fun onRowClick(i: Int) {
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.chooselist, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, the inflated layout stays as it is and the list is not filled.
        val data = arguments ?: return
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        view.findViewById<View>(R.id.toolbar).visibility = View.GONE
        // If "data" is missing, an empty list is used.
        rows = (data.getParcelable<ListParcelable<*>>("data")?.list ?: emptyList()) as List<Map<String, String>>
        headers = data.getStringArray("heads") ?: emptyArray()
        val lv = view.findViewById<ListView>(R.id.listView)
        lv.setBackgroundColor(Color.WHITE)
        adapter.apply {
            attachListView(lv, false)
            // The header is set before the items so that row binding sees the final column layout.
            updateHeader(headers)
            setItems(rows)
        }
        lv.adapter = adapter
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Compares canonical paths, which resolves ".." and links. The separator is appended so that a
     * sibling such as "cache2" does not match "cache", and the directory itself returns false. For
     * example, /a/cache/../x becomes /a/x, which gives false.
     */
    private fun isInsideDir(file: File, dir: File): Boolean {
        val dirPath = dir.canonicalPath
        val filePath = file.canonicalPath
        return filePath.startsWith(dirPath + File.separator)
    }
}
