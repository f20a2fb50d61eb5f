package com.fensatra.t1fxzyb.activity

import adapters.BaseListAdapter
import melratra.MelraTra
import android.graphics.Bitmap
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import api.FileRequestBody
import api.ParamsRequestBody
import com.fensatra.light.R
import com.fensatra.light.R.id
import entry.BaseResponse
import entry.SqlDataResponse
import io.reactivex.Observable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File
import utils.CommonUtils
import utils.ConfigLoader

class GoodsAddActivity : BaseActivity() {
	private object NonEmptyPredicate : Function1<String, Boolean> {
		override fun invoke(text: String): Boolean {
			return text.isNotEmpty()
		}
	}

	private object IntParser : Function1<String, Int> {
		override fun invoke(text: String) = CommonUtils.toInt(text)

	}

	private object ErrorToEmptyFile : Function<Throwable, File> {
		override fun apply(t: Throwable): File {
			t.printStackTrace()
			return File("")
		}
	}

	private object FileCollector : BiConsumer<ArrayList<File>, File> {
		override fun accept(t1: ArrayList<File>, t2: File) {
			t1.add(t2)
		}
	}

	private object ErrorPrinter : Consumer<Throwable> {
		override fun accept(t: Throwable) {
			t.printStackTrace()
		}
	}

	/**
	 * Adds params into the incoming map in place and returns that same map.
	 */
	private class MapMerger(private val params: ConfigLoader.ConfigMap)
		: Function<ConfigLoader.ConfigMap, ConfigLoader.ConfigMap> {
		override fun apply(p: ConfigLoader.ConfigMap): ConfigLoader.ConfigMap {
			p.putAll(params)
			return p
		}
	}

	// Uploads the serial images, the existing photos and their scaled copies after the goods were saved
	private class PicUploadFunction(val activity: GoodsAddActivity) : Function<SqlDataResponse,
			Observable<out BaseResponse>> {
		override fun apply(r: SqlDataResponse): Observable<out BaseResponse> {
			val data = r.toMapList()
			// A negative "Re" means the save failed. The chain then ends with its "Mess" text, or
			// a fixed message when "Mess" is absent.
			val result = CommonUtils.toInt(data[0]["Re"])
			if(result < 0)
				throw IllegalArgumentException(data[0]["Mess"] ?: "提交失败")
			val itemID = 0
			val melraTra = activity.findViewById<MelraTra>(id.add_pic)
			// Only photos whose file still exists get uploaded, both as the original and as a
			// scaled copy.
			val photoList = melraTra.listData
				.filter { it.file.exists() }.toList()
			// The serial number is parsed from the "<id>.jpg" file name and sent with the negated
			// result, so id "12" with result 5 sends (-5, 12).
			val fileTasks = activity.getImageSerialList().map { id ->
				activity.loadingCanceller.uploadBillFile("${BaseApplication.getUID()}/${BaseApplication.getBookName()}", ParamsRequestBody(-result, CommonUtils.toInt(File(activity.externalCacheDir ?:
				activity.cacheDir, "$id.jpg").nameWithoutExtension)).formatParams(false), FileRequestBody(File(""))) } + photoList
				.map {
					activity.loadingCanceller.uploadBillFile("${BaseApplication.getUID()}/${BaseApplication.getBookName()}", ParamsRequestBody(result, itemID, itemID).formatParams(false), FileRequestBody(it.file)) } + photoList.map {
				// The scaled copy goes next to the original under a millisecond-timestamp name and
				// is bounded to 720x1280.
				val scaledFile = File(it.file.parent, "${System.currentTimeMillis()}.jpg")
				CommonUtils.scaleImage(it.file, scaledFile, Point(720, 1280))
					.flatMap(BitmapUploadFunction(scaledFile, this, result)) }
			// concat runs the uploads one at a time in list order. With nothing to upload, the
			// save response itself is emitted so subscribers still get one item.
			return if (fileTasks.isNotEmpty()) Observable.concat(fileTasks) else Observable.just(r)
		}
	}

	private class BitmapUploadFunction(private val file: File,
	                                   private val picUploadFunction: PicUploadFunction,
	                                   private val i: Int) : Function<Bitmap, Observable<BaseResponse>> {
		/**
		 * The decoded bitmap is ignored; the file written by scaleImage is uploaded, with flag 1
		 * where originals send 0.
		 */
		override fun apply(t: Bitmap): Observable<BaseResponse> {
			return picUploadFunction.activity.loadingCanceller.uploadBillFile("${BaseApplication.getUID()}/${BaseApplication.getBookName()}", ParamsRequestBody(i, 0, 1).formatParams(false), FileRequestBody(file))
		}
	}

	private object StackTracePrinter : Consumer<Throwable> {
		override fun accept(t: Throwable) {
			t.printStackTrace()
		}
	}

	private object BooleanAndCombiner : BiFunction<Boolean, Boolean, Boolean> {
		override fun apply(t1: Boolean, t2: Boolean): Boolean {
			return t1 && t2
		}
	}

	private object SuccessFilter : Function<BaseResponse, Boolean> {
		override fun apply(t: BaseResponse): Boolean {
			return t.requireSuccess()
		}
	}

	private class BarCodeAdapterFactory(val activity: GoodsAddActivity)
		: () -> BarCodeAdapterFactory.BarCodeAdapter {
		override fun invoke(): BarCodeAdapter {
			return BarCodeAdapter()
		}

		inner class BarCodeAdapter : BaseListAdapter<MutableMap<String, String>>() {
			private var basicViewType = 0
			private val barCodeViewType: Int = 1

			override fun getItemViewType(position: Int): Int {
				// Position 0 is the basic row; every later item is a barcode row.
				return if (position == 0) basicViewType else barCodeViewType
			}

			override fun createViewHolder(parent: ViewGroup, viewType: Int)
					: ViewHolder<MutableMap<String, String>> {
				val itemView = LayoutInflater.from(activity).inflate(
					if (viewType == basicViewType) R.layout.basic_item
					else R.layout.item_table_goods_edit_fragment, parent, false)
				return PriceRowViewHolder(this, itemView, itemView)
			}

			override fun add(item: MutableMap<String, String>): Int {
				return super.add(item).also {
					// Barcode views exist only for items after the first, so child k of
					// barCodeLayout belongs to item k + 1. A count of 2 labels "基本单位条码", and 3
					// labels "辅助单位1条码".
					if (itemCount > 1) {
						val itemView = LayoutInflater.from(activity).inflate(R.layout.barcode_item,
							activity.findViewById<LinearLayout>(id.barCodeLayout), false)
						activity.findViewById<LinearLayout>(id.barCodeLayout).addView(itemView)
						val barCode = itemView.findViewById<TextView>(R.id.barCode)
						val barCodeScan = itemView.findViewById<View>(R.id.barCodeScan)
						itemView.findViewById<TextView>(R.id.textView70).text = (if (itemCount == 2) "基本单位"
						else "辅助单位" + (itemCount - 2)) + "条码"
						barCode.text = getItemOrNull(itemCount - 1)!!["条码"]
						barCodeScan.setOnClickListener(ScanButtonClickListener(this, item, barCode))
					}
				}
			}

			override fun removeAt(position: Int): MutableMap<String, String> {
				return super.removeAt(position).also {
					// The view index is one less than the item position because item 0 has no
					// barcode view.
					activity.findViewById<LinearLayout>(id.barCodeLayout).removeViewAt(position - 1)
					// Every remaining row is relabelled and rebound so the unit numbering stays
					// contiguous after a removal.
					activity.findViewById<LinearLayout>(id.barCodeLayout).children.forEachIndexed { i, view ->
						val textView70 = view.findViewById<TextView>(R.id.textView70)
						val barCode = view.findViewById<TextView>(R.id.barCode)
						val barCodeScan = view.findViewById<View>(R.id.barCodeScan)
						textView70.text = (if (i == 0) "基本单位" else "辅助单位" + i) + "条码"
						barCode.text = getItemOrNull(i + 1)!!["条码"]
						barCodeScan.setOnClickListener(BarcodeScanClickListener(barCode, this, it))
					}
				}
			}

			fun getBasicViewType() = basicViewType
		}
	}
}
