/*
 * Shows a dialog that collects serial numbers, either one typed or scanned value or a generated
 * run between a start and an end value with optional prefix and suffix, and passes the resulting
 * list to onPicked. createDialog builds the view and routes focus and scan clicks to this
 * fragment. On confirm, the single value goes through validateSingle, and the range goes through
 * validateRange and then generateSerials. Problems are reported through onError, and all inputs
 * are uppercased with Locale.CHINA. serialNumView is shared with the scanner callback, so a scan
 * result fills the field of the most recently built dialog.
 */
package fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renlalix.scanner.BarcodeResultListener
import com.google.zxing.Result
import com.fensatra.light.R
import utils.CommonUtils
import utils.ConfigLoader
import java.util.Locale
import kotlin.math.pow

class SerialDialogFragment : DialogFragment(), View.OnFocusChangeListener,
        View.OnClickListener {
    /**
     * Lazy, so the config lookup happens on first validation, by which time newInstance has set
     * serialLength, which forms part of the key; a value of 0 or less disables the length check.
     */
    private val lengthLimit by lazy {
        CommonUtils.toInt(ConfigLoader.getNumericValues()["序列号长度（0表示不限定长度）$serialLength"])
    }
    private var serialNumView: TextView? = null
    /**
     * Receives the confirmed list, or null when the dialog closes without an activity; when unset,
     * results are dropped.
     */
    var onPicked: SerialsCallback? = null
    private var serialLength = 1
    var onError: MessageFragment.Callback? = null

    companion object {
        @JvmStatic
        fun newInstance(serialsLength: Int): SerialDialogFragment {
            // serialLength is written directly to the field before any lazy access to lengthLimit
            // can read it.
            val serial = SerialDialogFragment()
            serial.serialLength = serialsLength
            return serial
        }

        interface SerialsCallback {
            fun onSerials(serials: List<String>?)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = createDialog()

    @SuppressLint("InflateParams")
    private fun createDialog(): Dialog {
        val ctx = context!!
        val builder = AlertDialog.Builder(ctx)
        val view = LayoutInflater.from(ctx).inflate(
                R.layout.add_new_serial,
                null,
                false
        )
        val start = view.findViewById<EditText>(R.id.start)
        val end = view.findViewById<EditText>(R.id.end)
        // Kept as a field because the scanner callback writes into it; each createDialog call
        // replaces it with the new view's field.
        serialNumView = view.findViewById<TextView>(R.id.singleSer_Num)
        val prefix = view.findViewById<EditText>(R.id.prefix)
        val postfix = view.findViewById<EditText>(R.id.postfix)
        view.findViewById<ImageView>(R.id.barCodeScan).setOnClickListener(this)
        start.onFocusChangeListener = this
        end.onFocusChangeListener = this
        serialNumView!!.onFocusChangeListener = this
        prefix.onFocusChangeListener = this
        postfix.onFocusChangeListener = this
        builder.setView(view)
        builder.setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val serials = mutableListOf<String>()
                // Clearing focus fires onFocusChange, so the focused field's text is uppercased
                // before it is read.
                val v = view.findFocus()
                if (v != null) {
                    v.clearFocus()
                }
                val first =
                        serialNumView?.text.toString().uppercase(Locale.CHINA)
                var isFirstDuplicate = false
                // log is false so an empty single field stays silent; the range check below
                // decides whether to complain.
                if (validateSingle(first, false)) {
                    isFirstDuplicate = true
                    serials.add(first)
                }
                val prefixStr = prefix.text.toString().uppercase(Locale.CHINA)
                val postfixStr = postfix.text.toString().uppercase(Locale.CHINA)
                val startStr = start.text.toString().uppercase(Locale.CHINA)
                val endStr = end.text.toString().uppercase(Locale.CHINA)
                // The empty-range message is only logged when the single field is empty, so a user
                // who filled neither gets one hint.
                if (validateRange(prefixStr, postfixStr, startStr, endStr, !isFirstDuplicate && first.isEmpty())) {
                    serials.appendAll(generateSerials(prefixStr, postfixStr, startStr, endStr))
                } else if (!isFirstDuplicate) {
                    dialog.dismiss()
                    if (activity == null) {
                        onPicked?.onSerials(null)
                    } else {
                        createDialog().show()
                    }
                    return
                }
                // Reached with the single serial, the generated range, or both, in that order.
                onPicked?.onSerials(serials)
            }
        })
        builder.setNegativeButton(R.string.cancle, null)
        val dialog = builder.create()
        return dialog
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Guards against opening the scanner on a fragment that is no longer attached, since
            // childFragmentManager needs a live host.
            R.id.barCodeScan -> if (isAdded && !isDetached) {
                val scaner = ScanSheetFragment()
                scaner.setResultListener(object : BarcodeResultListener {
                    override fun handleResult(result: Result): Boolean {
                        serialNumView?.apply {
                            text = result.text.uppercase(Locale.CHINA)
                        }
                        scaner.dismiss()
                        return false
                    }
                })
                scaner.show(childFragmentManager, "scanner")
            }
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // The cast assumes v is a TextView, which holds because only the dialog's text fields
        // register this listener; it runs on both gaining and losing focus.
        val textView = v as TextView
        val str = textView.text.toString().uppercase(Locale.CHINA)
        textView.text = str
    }

    /**
     * Returns the receiver so the call can be chained.
     */
    private fun <E> MutableList<E>.appendAll(list: List<E>): MutableList<E> {
        this.addAll(list)
        return this
    }

    // true when the string mixes digits and non-digits
    private fun String.hasMixedKinds(): Boolean {
        if (this.isNotEmpty()) {
            // The first character sets the expected kind, e.g. "A1" returns true and "123" returns
            // false.
            val isNum = this.elementAt(0).isDigit()
            return this.toCharArray().filter {
                if (isNum) {
                    !it.isDigit()
                } else {
                    it.isDigit()
                }
            }.isNotEmpty()
        }
        return false
    }

    /**
     * Checks run in order and stop at the first failure; only the empty case respects log.
     */
    private fun validateSingle(first: String, log: Boolean): Boolean {
        when {
            first.isEmpty() -> {
                if (log)
                    onError?.showMessage("请输入单个序列号或起始结束序列号内容", null)
                return false
            }
            first.contains('\\') || first.contains(',') -> {
                onError?.showMessage("序列号不得包含逗号或单引号", null)
                return false
            }
            lengthLimit > 0 && first.length != lengthLimit -> {
                onError?.showMessage("系统设置限定序列号必须为${lengthLimit}位", null)
                return false
            }
            first.length > 120 -> {
                onError?.showMessage("序列号长度过长", null)
                return false
            }
        }
        return true
    }

    // difference between the two serials, read as numbers in base 10 (digits) or 26 (letters)
    private fun rangeSize(first: String, end: String): Long {
        // Letters are treated as 'A'..'Z', so a char difference equals the digit difference in
        // base 26.
        val isDigital = first.elementAt(0).isDigit()
        val radix = if (isDigital) {
            10
        } else {
            26
        }
        // Called as rangeSize(end, first), so it returns end minus start, e.g. end "0102" and
        // start "0095" give 100 - 90 - 3 = 7. Both strings must be non-empty and of equal length,
        // which validateRange checks first.
        return (0..first.lastIndex).filter {
            first[it] != end[it]
        }.map {
            (radix.toDouble().pow((first.lastIndex - it).toDouble()).toLong()) * (first[it] - end[it])
        }.sum()
    }

    private fun validateRange(prefix: String, postfix: String, first: String, end: String, log: Boolean): Boolean {
        when {
            // The checks run in order and the first match returns, so later checks can rely on
            // earlier ones, such as equal lengths before the character comparisons.
            first.isEmpty() || end.isEmpty() -> {
                if (log) onError?.showMessage("请录入起始和结束序列号信息", null)
                return false
            }
            first.contains('\\') || first.contains(',') || end.contains('\\') || end.contains(',') -> {
                onError?.showMessage("序列号不得包含逗号或单引号", null)
                return false
            }
            lengthLimit > 0 && (first.length != lengthLimit || end.length != lengthLimit) -> {
                onError?.showMessage("系统设置限定序列号必须为${lengthLimit}位", null)
                return false
            }
            prefix.contains('\\') || prefix.contains(',') -> {
                onError?.showMessage("前缀不得包含逗号或单引号", null)
                return false
            }
            postfix.contains('\\') || postfix.contains(',') -> {
                onError?.showMessage("后缀不得包含逗号或单引号", null)
                return false
            }
            first.length != end.length -> {
                onError?.showMessage("起始长度和结束长度不一致", null)
                return false
            }
            (first.hasMixedKinds() || end.hasMixedKinds()) -> {
                onError?.showMessage("起始和结束必须全为数字或字母", null)
                return false
            }
            first.isNotEmpty() && first.first().isDigit() xor end.first().isDigit() -> {
                onError?.showMessage("起始和结束格式不一致", null)
                return false
            }
            // Negative when start exceeds end, which is then caught by the loop below; e.g. "0001"
            // to "0501" gives 500 and passes, producing 501 serials.
            rangeSize(end, first) > 500 -> {
                onError?.showMessage("生成序列号数量大于500", null)
                return false
            }
            prefix.length + first.length + postfix.length > 120 -> {
                onError?.showMessage("生成序列号长度过长", null)
                return false
            }
        }
        // Compares character by character from the left, and the first differing position decides,
        // e.g. "0102" against "0095" fails at index 1.
        first.lastIndex.let {
            for (x in 0..it) {
                if (first[x] > end[x]) {
                    onError?.showMessage("起始数值必须小于等于结束数值", null)
                    return false
                } else if (first[x] < end[x]) {
                    break
                }
            }
        }
        return true
    }

    private fun generateSerials(prefix: String, postfix: String, first: String, end: String): MutableList<String> {
        val serials = mutableListOf<String>()
        // Recursive odometer over out, advancing the rightmost position fastest; out starts as the
        // start value and is mutated in place.
        fun gen(out: CharArray, deep: Int, end: String, isIntArea: Boolean) {
            // once an earlier position is below the end value, this position may run through its full range
            var max = end[deep]
            for (i in 0 until deep) {
                if (out[i] < end[i]) {
                    // Once a left position is below end, this position may run to its top value,
                    // e.g. from "18" to "21" the second digit runs 8..9 under '1', then 0..1 under
                    // '2'.
                    max = if (isIntArea) '9' else 'Z'
                    break
                }
            }
            if (deep < out.lastIndex) {
                do {
                    gen(out, deep + 1, end, isIntArea)
                    // Resetting the next position makes each later pass start that position from
                    // its lowest value.
                    out[deep]++
                    out[deep + 1] = if (isIntArea) '0' else 'A'
                } while (out[deep] <= max)
            } else {
                val builder = StringBuilder()
                while (out[deep] <= max) {
                    builder.delete(0, builder.length)
                    builder.append(prefix)
                    builder.append(String(out))
                    builder.append(postfix)
                    val str = builder.toString()
                    // The message is shown but the string is still added to the list.
                    if (str.length > 120) {
                        onError?.showMessage("生成序列号长度大于120", null)
                    }
                    serials.add(str)
                    out[deep]++
                }
            }
        }
        // An empty start yields an empty list without calling gen, which indexes out[0].
        if (first.isNotEmpty()) {
            val out = first.toCharArray()
            gen(out, 0, end, out[0].isDigit())
        }
        return serials
    }

    /**
     * Adds nothing beyond the superclass behavior.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
