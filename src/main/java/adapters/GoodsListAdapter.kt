/*
 * Holds goods records as maps from field name to text and binds them into recycled goods_item
 * rows. Settings read in the constructor from ConfigLoader and user preferences decide whether
 * each row shows a picture, the recent price, the stock and the available quantity. setKeywords
 * must be called before rows are bound, ids are read or filtered adds run, because keywords[0]
 * names the key field. setListView must be called before togglePicMode or clearImageCache can
 * reach the visible rows; both change those rows directly and then call notifyDataSetChanged so
 * getView applies the new state.
 */
package adapters

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.Request

import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.ImageDetail

import api.bindToLife

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
import utils.PreferenceHelper

import views.XListView

class GoodsListAdapter(context: BaseActivity) : BaseAdapter() {
    /**
     * Rows are read from this list by position. Inside the class only addItem and clear2 change
     * it, and each change is followed by notifyDataSetChanged.
     */
    var items: MutableList<Map<String, String>> = ArrayList()
        private set
    /**
     * Empty until setKeywords runs. Index 0 names the key field used for ids, duplicate checks and
     * image paths. Index 8 names the available-quantity field, which is read only when showAvail
     * is on.
     */
    private var keywords = arrayOf<String>()
    private var filterDuplicates = false
    private val activity: BaseActivity = context
    private val inflater: LayoutInflater
    //屏幕宽高中较小的值
    private val minScreenSize: Int
    private var showStock: Boolean = false
    private var showRecentPrice: Boolean = false
    //商品成本价格
    private var canViewCost: Boolean = false
    private var showAvail = false  //是否显示可用量
    private var picMode: Boolean = false
    private var listView: XListView? = null

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        minScreenSize = activity.resources.displayMetrics.widthPixels.coerceAtMost(activity.resources.displayMetrics.heightPixels)
        //配置加载器
        val loader = ConfigLoader(activity, "ordergoods")
        // Both entries are cast straight to Boolean, so the config must hold both of them as
        // Booleans. Until onLoaded sets showRecentPrice, it stays false and prices show masked.
        loader.load(object : ConfigLoader.PermissionCallback {
            override fun onLoaded(item: ConfigLoader.ConfigMap) {
                showRecentPrice = item["商品最近售价"] as Boolean
                canViewCost = item["查看成本权限"] as Boolean
            }
        })

        // Defaults when nothing is stored: stock shown, available quantity hidden, pictures on.
        this.showStock = PreferenceHelper.getUserValue(activity, "showstock", true) as Boolean
        this.showAvail = PreferenceHelper.getUserValue(activity, "isshowvail", false) as Boolean
        this.picMode = PreferenceHelper.getUserValue(activity, "goodspicmode", true) as Boolean
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * A position past the end returns null instead of throwing, but a negative position still
     * fails in the list lookup.
     */
    override fun getItem(position: Int): Map<String, String>? {
        return if (position < items.size) {
            items[position]
        } else null
    }

    override fun getItemId(position: Int): Long {
        val o = getItem(position)
        // The id is the key field's value passed through CommonUtils.toInt. This value is also
        // reused to build the full-size picture URLs.
        return CommonUtils.toInt(o?.get(keywords[0])).toLong()
    }

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        val cv: View
        val holder: ViewHolder
        // A new row is inflated only when there is no view to recycle. Its child views are cached
        // in a ViewHolder kept in the row's tag, so recycled rows skip findViewById.
        if (view == null) {
            cv = inflater.inflate(R.layout.goods_item, viewGroup, false)
            holder = ViewHolder()
            holder.proName = cv.findViewById(R.id.product_name)
            holder.no = cv.findViewById(R.id.no)
            holder.price = cv.findViewById(R.id.price)
            holder.storenum = cv.findViewById(R.id.storenum)
            holder.img = cv.findViewById(R.id.imageView)
            holder.vane = cv.findViewById(R.id.vane)
            holder.remain = cv.findViewById(R.id.remain)
            holder.spec = cv.findViewById(R.id.spec)
            holder.model = cv.findViewById(R.id.model)
            holder.qrcode = cv.findViewById(R.id.qrcode)
            holder.origin = cv.findViewById(R.id.origin)
            holder.costPrice = cv.findViewById(R.id.costPrice)

            val params = holder.img.layoutParams as LinearLayout.LayoutParams
            // This is a quarter of minScreenSize. For example, 1080 gives 270.
            params.width = (minScreenSize * 0.25).toInt()
            holder.img.layoutParams = params
            cv.tag = holder
        } else {
            cv = view
            holder = view.tag as ViewHolder
        }

        val m = getItem(position)
        if (m != null) {
            val keys = keywords
            var str: String
            if (picMode) {
                // A recycled row may have been hidden while picture mode was off.
                if (holder.img.visibility == View.GONE) {
                    holder.img.visibility = View.VISIBLE
                }
                val params = holder.img.layoutParams as LinearLayout.LayoutParams
                //确保图片宽度显示正确
                if (params.width != (minScreenSize * 0.25).toInt()) {
                    params.width = (minScreenSize * 0.25).toInt()
                    holder.img.layoutParams = params
                }
                // With no picture numbers the row shows the noimg drawable. Otherwise the URL is
                // built from the raw key field and the first picture number. For example, "12,3"
                // uses "12".
                val image: Any = if (m["图片序号集合"].isNullOrEmpty()) {
                    R.drawable.noimg
                } else {
                    val fPicNo = m["图片序号集合"]?.split(',')?.first()
                    BillUtils.buildUrl("Imge.api", BillUtils.concatAll(m[keys[0]], ',', fPicNo))
                }
                // Loading into the view through Glide replaces any earlier request on that view,
                // so a recycled row does not show the previous item's picture. A failed load falls
                // back to noimg.
                Glide.with(holder.img)
                        .load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.noimg)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.img)
                //设置商品图片点击事件
                holder.img.setOnClickListener {
                    // The listener is replaced on every bind, so it always uses this bind's map
                    // and position.
                    val intent = Intent()
                    intent.setClass(activity, ImageDetail::class.java)
                    val picArray: Array<String> = if (m["图片序号集合"].isNullOrEmpty()) {
                        arrayOf()
                    } else {
                        // Trailing empty parts are dropped, so "3,5," gives two URLs. Each
                        // full-size URL uses the numeric getItemId value plus an extra ",1" part,
                        // unlike the thumbnail URL.
                        val arr = m["图片序号集合"]!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        arr.map {
                            BillUtils.buildUrl("Imge.api", BillUtils.concatAll(getItemId(position), ',', it, ",1"))
                        }.toTypedArray()
                    }
                    // When there are no picture numbers, an empty array is passed.
                    intent.putExtra("urlPaths", picArray)
                    activity.startActivity(intent)
                }
            } else {
                //不显示图片
                holder.img.visibility = View.GONE
            }
            // The cost view is hidden on every bind.
            holder.costPrice.visibility = View.GONE
            val state = m["状态"]

            val name = m["商品名称"]
            // An empty or "正常" state shows the plain name in the unit line's default colors, which
            // also undoes red left over on a recycled row. Any other state turns the name red and
            // appends the state: name A with state X gives "A(X)".
            if (state.isNullOrEmpty() || "正常" == state) {
                holder.proName.setTextColor(holder.no.textColors)
                holder.proName.text = name
            } else {
                holder.proName.setTextColor(Color.RED)
                holder.proName.text = BillUtils.concatAll(name, "(", state, ")")
            }

            str = BillUtils.concatAll("单位", ':', m["单位名称"])
            val builder = SpannableStringBuilder(str)
            val color = 0xff1ea1fd.toInt()
            val span = ForegroundColorSpan(color)
            // The span starts after "位:", so only the unit value is colored. In "单位:箱", indexOf
            // gives 1, plus 2 gives 3, which colors "箱".
            builder.setSpan(span, str.indexOf("位:") + 2, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.no.text = builder

            if (showRecentPrice) {
                str = BillUtils.concatAll("最近售价", ':', CommonUtils.formatMoneyScale(m["最近售价"], BillUtils.scale))
            } else {
                // The masked text has no colon, so indexOf returns -1 and the span starts at 0,
                // coloring the whole string.
                str = BillUtils.concatAll("最近售价", "***")
            }
            val builder2 = SpannableStringBuilder(str)
            val span2 = ForegroundColorSpan(0xffff5105.toInt())
            builder2.setSpan(span2, str.indexOf(":") + 1, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.price.text = builder2
            // Each label is paired with the field of the same name.
            holder.model.text = BillUtils.concatAll("规格", ':', m["规格"])
            holder.spec.text = BillUtils.concatAll("型号", ':', m["型号"])

            if (showStock) {
                // The newline puts the value on a second line. The span starts right after the
                // colon, so it covers the newline and the value.
                str = BillUtils.concatAll("现存量:\n", CommonUtils.formatMoneyScale(m["现存量"], BillUtils.priceScale))
                val b3 = SpannableStringBuilder(str)
                b3.setSpan(ForegroundColorSpan(color), str.indexOf(":") + 1, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.storenum.text = b3
            } else {
                //隐藏现存
                holder.storenum.visibility = View.GONE
            }

            //是否显示可用量
            if (showAvail) {
                // This needs at least nine keywords while showAvail is on.
                str = BillUtils.concatAll("可用量:\n", CommonUtils.formatMoneyScale(m[keys[8]], BillUtils.priceScale))
                val b3 = SpannableStringBuilder(str)
                b3.setSpan(ForegroundColorSpan(color), str.indexOf(":") + 1, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.remain.text = b3
            } else {
                //隐藏可用量
                holder.remain.visibility = View.GONE
            }

        }
        return cv
    }

    /**
     * With filtering on, an item is dropped if any existing item has an equal key value, compared
     * with ==. Two items both missing the key therefore count as duplicates. Every add does a
     * linear scan and its own notify.
     */
    fun addItem(item: Map<String, String>) {
        if (this.filterDuplicates) {
            val k = keywords[0]
            if (!items.any { it[k] == item[k] }) {
                this.items.add(item)
                notifyDataSetChanged()
            }
        } else {
            this.items.add(item)
            notifyDataSetChanged()
        }
    }

    fun isFilterDuplicates(): Boolean {
        return filterDuplicates
    }

    /**
     * This affects only later adds; items already in the list are not re-checked.
     */
    fun setFilterDuplicates(value: Boolean) {
        this.filterDuplicates = value
    }

    fun clear2() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Clears Glide's disk cache on the io scheduler, because Glide requires that to run off the
     * main thread. It then clears memory on the main thread, drops the requests of visible rows
     * and rebinds them so pictures reload. The subscription is tied to the activity's lifecycle
     * through bindToLife, and errors go to RxJava's default error consumer.
     */
    fun clearImageCache() {
        Observable.fromArray(0)
                .map {
                    Glide.get(activity).clearDiskCache()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<Any> {
                    Glide.get(activity).clearMemory()
                    val lv = listView
                    if (lv != null) {
                        val visibleViews = mutableListOf<View>()
                        // Child indexes run from 0 to the count of visible positions. getChildAt
                        // can return null, so null children are skipped.
                        for (i in 0..(lv.lastVisiblePosition - lv.firstVisiblePosition)) {
                            val cv = lv.getChildAt(i)
                            if (cv != null) {
                                visibleViews.add(cv)
                            }
                        }
                        // Glide keeps each view's request in the view's tag under this id.
                        // Clearing those requests lets the rebind start fresh loads.
                        visibleViews.map { it.tag }.filterIsInstance<ViewHolder>().mapNotNull { it.img.getTag(R.id.glide_custom_view_target_tag) }.filterIsInstance<Request>().forEach {
                            it.clear()
                        }
                    }
                    notifyDataSetChanged()
                }, Functions.ERROR_CONSUMER)
                .bindToLife(activity.lifecycle)
    }

    fun setKeywords(keywords: Array<String>) {
        this.keywords = keywords
    }

    fun setListView(listView: XListView) {
        this.listView = listView
    }

    fun togglePicMode() {
        this.picMode = !picMode
        // The new mode is stored under goodspicmode, the same key the constructor reads.
        val userStorage = activity.getSharedPreferences(BillUtils.concatAll(BaseApplication.getBookName(), BaseApplication.getUsername()), Context.MODE_PRIVATE)
        val editor = userStorage.edit()
        editor.putBoolean("goodspicmode", picMode)
        editor.apply()

        val startWidth:Int
        val endWidth:Int
        // Picture widths animate from 0 to a quarter of minScreenSize when turning on, for example
        // 0 to 270, and the reverse when turning off.
        if(picMode){
            startWidth = 0
            endWidth = (minScreenSize * 0.25).toInt()
        }else{
            startWidth = (minScreenSize * 0.25).toInt()
            endWidth = 0
        }
        // Runs for 400 ms with an ease-in-out curve.
        val animator = ValueAnimator.ofInt(startWidth,endWidth)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 400
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                // count is the span of visible positions, so children 0..count are the visible
                // rows.
                val count = listView!!.lastVisiblePosition - listView!!.firstVisiblePosition
                for(index in 0..count){
                    val tag = if(listView!!.getChildAt(index)==null){
                        null
                    }else{
                        listView!!.getChildAt(index).tag
                    }
                    if(tag != null){
                        // A non-holder tag ends this frame's update early.
                        val holder = tag as? ViewHolder ?: return
                        // Rows hidden while picture mode was off are made visible so they can
                        // grow.
                        holder.img.visibility = View.VISIBLE
                        val params = holder.img.layoutParams as LinearLayout.LayoutParams
                        params.width = value
                        holder.img.layoutParams = params
                    }
                }
            }

        })
        animator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Both end and cancel remove the hardware layer and rebind the rows, so getView
                // applies the final mode, including hiding pictures when the mode is off.
                listView!!.setLayerType(View.LAYER_TYPE_NONE, null)
                notifyDataSetChanged()
            }

            override fun onAnimationCancel(animation: Animator) {
                listView!!.setLayerType(View.LAYER_TYPE_NONE, null)
                notifyDataSetChanged()
            }

            override fun onAnimationStart(animation: Animator) {
                // The list draws on a hardware layer for the length of the animation.
                listView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        })
        animator.start()
    }



    /**
     * Caches one row's child views. getView fills every field when it inflates a row, so each
     * field is set before any bind reads it.
     */
    private class ViewHolder {
        lateinit var proName: TextView
        lateinit var no: TextView
        lateinit var storenum: TextView
        lateinit var price: TextView
        lateinit var spec: TextView
        lateinit var model: TextView
        lateinit var vane: ImageView
        lateinit var img: ImageView
        lateinit var remain: TextView
        lateinit var origin: TextView
        lateinit var qrcode: TextView
        lateinit var costPrice: TextView
    }
}
