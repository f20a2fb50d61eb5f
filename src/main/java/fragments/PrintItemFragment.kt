/*
 * Lets the user build one PrintItem in a bottom sheet, either text with formatting flags or a
 * grayscale image, and hands it to listener when confirm is tapped. onViewCreated wires the
 * clicks, fills the spinner and restores any item passed as the "item" argument. Tapping the image
 * offers camera or gallery, creates a timestamped JPEG in the "printImages" external dir and
 * starts the chooser. onActivityResult then fills that file and calls loadScaledImage, which
 * rewrites it in gray and shows it. The shared state is file, which only the image click assigns,
 * and listener, which the caller must set before confirm.
 */
package fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.Observer

import com.renlalix.scanner.BarcodeResultListener
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseActivity

import api.bindToLife
import utils.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import model.ScannerObserver
import app.orderprint.PrintItem
import utils.DialogUtils

import java.io.File

class PrintItemFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Holds the image being edited: the camera writes into it, the gallery copy goes into it,
     * loadScaledImage overwrites it in gray, and its bare name becomes the title of an image item.
     */
    private lateinit var file: File
    /**
     * Must be assigned before confirm is tapped; reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: PrintItemListener

    /**
     * Scales file into itself with an 800x800 bound, then grays and rewrites it. The map step sits
     * above observeOn, so only the two subscribe callbacks are moved to the main thread.
     */
    private fun loadScaledImage() {
        val disposable = CommonUtils.scaleImage(file, file, Point(800, 800))
            .map {
                // Desaturate the scaled image and write it back to the file
                val newBitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newBitmap)
                val paint = Paint()
                val cm = ColorMatrix()
                // Saturation 0 turns the matrix into a luminance-weighted gray that keeps alpha;
                // drawing through it fills a same-sized ARGB_8888 bitmap with gray pixels.
                cm.setSaturation(0f)
                val f = ColorMatrixColorFilter(cm)
                paint.colorFilter = f
                canvas.drawBitmap(it, 0f, 0f, paint)
                // Quality 100 JPEG replaces the scaled file, so the name later used as the title
                // points at the gray version; use closes the stream.
                file.outputStream().use {
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    it.flush()
                }
                newBitmap
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // Shows the bitmap already in memory instead of decoding the file again.
                    requireView().findViewById<ImageView>(R.id.image).setImageBitmap(it)
                },
                {
                    it.printStackTrace()
                    // With the file deleted, confirm's file.exists() check fails and the user is
                    // asked to set an image instead of sending a broken one.
                    file.delete()
                    DialogUtils.showToast(context, "打开图片失败！")
                }
            )
        disposable.bindToLife(lifecycle)
    }

    private fun setupViewFromArguments() {
        val printItem = arguments?.getParcelable<PrintItem>("item")
        val spinner = requireView().findViewById<Spinner>(R.id.spinner)
        // Position 0 means head; a false head or a missing argument selects 1. onViewCreated sets
        // the adapter before calling this, so both positions exist.
        spinner.setSelection(if (printItem?.head == true) 0 else 1)
        if (printItem != null) {
            // An item with image true but an empty title falls to the text branch, e.g. it shows
            // an empty content field under the text radio.
            if (printItem.image && printItem.title.isNotEmpty()) {
                requireView().findViewById<AppCompatRadioButton>(R.id.imageRadio).isChecked = true
                val imageView = requireView().findViewById<ImageView>(R.id.image)
                Glide.with(imageView)
                    .load(File(context?.getExternalFilesDir("printImages"), printItem.title))
                    .into(imageView)
            } else {
                // Checking a radio fires the group listener set in onViewCreated, which shows the
                // matching section.
                requireView().findViewById<AppCompatRadioButton>(R.id.textRadio).isChecked = true
                requireView().findViewById<CheckBox>(R.id.double_heigth).isChecked =
                    printItem.heighten
                requireView().findViewById<CheckBox>(R.id.bold).isChecked =
                    printItem.bold
                requireView().findViewById<CheckBox>(R.id.center).isChecked =
                    printItem.center
                requireView().findViewById<CheckBox>(R.id.qrcode).isChecked =
                    printItem.qrCode
                requireView().findViewById<EditText>(R.id.content).setText(printItem.title)
            }
        }
    }

    /**
     * Request 1 is the camera, which writes straight into file through EXTRA_OUTPUT, so only its
     * existence is checked; request 2 is the gallery, whose URI arrives in data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (file.exists()) {
                    loadScaledImage()
                }
            } else if (requestCode == 2) {
                // A gallery result without a URI is ignored, and file keeps whatever it held.
                data?.data?.let {
                    try {
                        context?.contentResolver?.openInputStream(it)?.use {
                            // The picked image is copied into file before loadScaledImage runs.
                            val os = file.outputStream()
                            it.copyTo(os)
                            os.flush()
                            os.close()
                        }
                        // Only failures raised while opening or copying reach this toast; errors
                        // from the asynchronous scaling are reported by loadScaledImage.
                        loadScaledImage()
                    } catch (e: Exception) {
                        e.printStackTrace(System.err)
                        DialogUtils.showToast(context, "打开图片失败！")
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                val scannerBottomSheet = ScanSheetFragment()
                // The scanned text replaces the content field and the scanner sheet closes.
                scannerBottomSheet.setResultListener(BarcodeResultListener {
                    requireView().findViewById<EditText>(R.id.content).setText(it.text)
                    scannerBottomSheet.dismiss()
                    false
                })
                scannerBottomSheet.show(childFragmentManager, "scanner")
            }
            // Keeps the three format boxes and qrcode apart: qrcode is enabled only when none of
            // the three is checked. Example: unchecking bold while center stays checked leaves
            // qrcode disabled.
            R.id.double_heigth, R.id.bold, R.id.center -> {
                val checkBox = v as CheckBox
                requireView().findViewById<CheckBox>(R.id.qrcode).isEnabled = !checkBox.isChecked &&
                    listOf(R.id.double_heigth, R.id.bold, R.id.center)
                        .none { requireView().findViewById<CheckBox>(it).isChecked }
            }
            R.id.qrcode -> {
                val checkBox = v as CheckBox
                // The box has already toggled when onClick runs, so checking qrcode disables the
                // three format boxes and unchecking re-enables them.
                val checked = !checkBox.isChecked
                requireView().findViewById<CheckBox>(R.id.double_heigth).isEnabled = checked
                requireView().findViewById<CheckBox>(R.id.bold).isEnabled = checked
                requireView().findViewById<CheckBox>(R.id.center).isEnabled = checked
            }
            // Builds the item from the selected radio; an empty trimmed text or a missing image
            // shows a toast and returns without calling the listener.
            R.id.confirm -> {
                val isText = requireView().findViewById<AppCompatRadioButton>(R.id.textRadio).isChecked
                val printItem = if (isText) {
                    val text = requireView().findViewById<EditText>(R.id.content).text.trim().toString()
                    if (text.isNotEmpty()) {
                        val spinner = requireView().findViewById<Spinner>(R.id.spinner)
                        // Mirrors setupViewFromArguments: position 0 gives printer 0, passed as
                        // true.
                        val printer = if (spinner.selectedItemPosition == 0) 0 else 1
                        // isText is always true in this branch, so each flag is just the checkbox
                        // state.
                        val bold = isText && requireView().findViewById<CheckBox>(R.id.bold).isChecked
                        val heighten = isText && requireView().findViewById<CheckBox>(R.id.double_heigth).isChecked
                        val center = isText && requireView().findViewById<CheckBox>(R.id.center).isChecked
                        val qrCode = isText && requireView().findViewById<CheckBox>(R.id.qrcode).isChecked
                        PrintItem(text, 4, printer == 0, bold, heighten, center, qrCode, !isText)
                    } else {
                        DialogUtils.showToast(context, "请设置自定义内容")
                        return
                    }
                } else if (::file.isInitialized && file.exists()) {
                    // Only the bare name is stored; setupViewFromArguments resolves it again
                    // against the "printImages" dir.
                    val text = file.name
                    val spinner = requireView().findViewById<Spinner>(R.id.spinner)
                    val printer = if (spinner.selectedItemPosition == 0) 0 else 1
                    // isText is false here, so every formatting flag is false for image items.
                    val bold = isText && requireView().findViewById<CheckBox>(R.id.bold).isChecked
                    val heighten = isText && requireView().findViewById<CheckBox>(R.id.double_heigth).isChecked
                    val center = isText && requireView().findViewById<CheckBox>(R.id.center).isChecked
                    val qrCode = isText && requireView().findViewById<CheckBox>(R.id.qrcode).isChecked
                    PrintItem(text, 4, printer == 0, bold, heighten, center, qrCode, !isText)
                } else {
                    DialogUtils.showToast(context, "请设置图片")
                    return
                }
                // The listener gets the item before the sheet closes.
                listener.onPrintItemSelected(printItem)
                dismiss()
            }
            R.id.image -> {
                // Index 0 is the camera, index 1 the gallery.
                val options = arrayOf("拍照", "选择相册")
                DialogUtils.showSingleChoiceDialog(context, "选择图片来源", options, true) { _, which ->
                    if (which == 0) {
                        // Each choice makes a new file named after the current millisecond in the
                        // app's external "printImages" dir; the earlier file stays on disk.
                        file = File(context?.getExternalFilesDir("printImages"), "${System.currentTimeMillis()}.jpg")
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // The cast throws ClassCastException unless the host activity is a
                        // BaseActivity.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, (activity as BaseActivity).getFileUri(file!!))
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(Intent.createChooser(intent, "请选择"), 1)
                    } else if (which == 1) {
                        file = File(context?.getExternalFilesDir("printImages"), "${System.currentTimeMillis()}.jpg")
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.type = "image/*"
                        // The gallery's pick comes back as data's URI, and request code 2 copies
                        // it into file.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, (activity as BaseActivity).getFileUri(file!!))
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(Intent.createChooser(intent, "请选择"), 2)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.customer_pirnt_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.search).setOnClickListener(this)
        requireView().findViewById<View>(R.id.double_heigth).setOnClickListener(this)
        requireView().findViewById<View>(R.id.bold).setOnClickListener(this)
        requireView().findViewById<View>(R.id.center).setOnClickListener(this)
        requireView().findViewById<View>(R.id.qrcode).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener(this)
        // Must be set before setupViewFromArguments checks a radio, or a restored item would keep
        // the wrong section visible.
        requireView().findViewById<RadioGroup>(R.id.radiosLayout).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.imageRadio) {
                requireView().findViewById<View>(R.id.textInputLayout).visibility = View.GONE
                requireView().findViewById<View>(R.id.image).visibility = View.VISIBLE
            } else if (checkedId == R.id.textRadio) {
                requireView().findViewById<View>(R.id.textInputLayout).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.image).visibility = View.GONE
            }
        }
        // Throws if the fragment is not attached; onViewCreated runs while it is.
        val context = context!!
        val arrayAdapter = ArrayAdapter(
            context,
            android.R.layout.simple_list_item_1,
            android.R.id.text1,
            context.resources.getStringArray(R.array.customer_position)
        )
        requireView().findViewById<Spinner>(R.id.spinner).adapter = arrayAdapter
        setupViewFromArguments()
        // Scanned text from ScannerObserver replaces the content field, the same as a result from
        // the scan sheet.
        ScannerObserver(context, lifecycle).scannedData.observe(this, Observer<String?> { r ->
            requireView().findViewById<EditText>(R.id.content).setText(r)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called once per successful confirm, just before the sheet is dismissed.
     */
    interface PrintItemListener {
        fun onPrintItemSelected(printItem: PrintItem)
    }
}
