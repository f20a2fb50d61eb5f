/*
 * Shows one of a bill's item lists in a RecyclerView under a collapsible bottom summary sheet,
 * with a presenter holding the items, the selection and the totals. setPresenter must run before
 * anything reads basePresenter or the summary, because both depend on it. setPermissions decides
 * which money figures are visible, and for mode 0 it binds the discount field and registers the
 * summary with the presenter. onViewCreated attaches swipe-to-delete, drag reordering, click
 * handlers and scroll-driven sheet toggling, and onResume collapses the sheet and loads items once
 * permissions exist. onDataLoaded writes the presenter's totals into the footer views.
 */
package app.bill

import adapters.BaseListAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BaseApplication
import fragments.DataCaptureSheet
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
import utils.DialogUtils
import utils.SwipeActionCallback

/**
 * 商品单据列表碎片的基类
 * 
 * 提供通用的列表显示和交互功能
 */
abstract class BaseItemsFragment<S, G : S, P : BillView2<G>> : 
    DataCaptureSheet(), BillDataListener<G, P>, View.OnClickListener {
    
    /**
     * Filled only by setPermissions. While it is empty, onResume skips loading items, and
     * isEditable reads the draft-edit flag from it.
     */
    val permissions = ConfigLoader.ConfigMap()
    /**
     * Passed to every presenter call to pick the item list. A value of 0 also dismisses presenter
     * dialogs in onViewCreated and enables the discount binding in setPermissions.
     */
    private var itemDetailFragmentMode: Int = 0
    /**
     * Starts false, so money totals show "***" until setPermissions grants the amount permission.
     * For purchase orders it is overwritten with costPermitted.
     */
    private var amountVisible: Boolean = false
    /**
     * Reading this before setPresenter throws UninitializedPropertyAccessException, and that
     * includes the first read of summary.
     */
    lateinit var basePresenter: P
    private var costPermitted: Boolean = false
    /**
     * Read from the "showstock" preference, which defaults to true. It is false when the fragment
     * has no context.
     */
    private var showStock: Boolean = false
    /**
     * Both direction masks are read only in onViewCreated, so their setters must run before the
     * view is created to have any effect.
     */
    private var swipeDirs = ItemTouchHelper.START
    private var dragDirs = ItemTouchHelper.UP or ItemTouchHelper.DOWN
    /**
     * Kept so onResume can unregister the previous slide listener before adding a new one. Without
     * it, every resume would stack another listener on the behavior.
     */
    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null
    
    // 缓存适配器和布局管理器
    private val adapterHolder by lazy { createAdapter() }
    /**
     * Created once, so the same instance sets the list's layout and supplies the divider
     * orientation.
     */
    private val layoutManagerHolder by lazy { createLayoutManager() }
    /**
     * The first access asks the presenter for the bill state and caches it. A presenter set later
     * does not change summary.
     */
    private val summaryHolder by lazy { basePresenter.getBillState() }
    
    val adapter: BaseListAdapter<S>
        get() = adapterHolder
    
    val summary: BaseBillInfo
        get() = summaryHolder
    
    val layoutManager: GridLayoutManager
        get() = layoutManagerHolder
    
    /**
     * Results with no intent or no extras are dropped. Everything else goes to the presenter with
     * the current mode, so it knows which list the result belongs to.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) return
        val extras = data.extras ?: return
        basePresenter.handleActivityResult(requestCode, resultCode, 
            itemDetailFragmentMode, extras)
    }
    
    /**
     * Every registered view first clears focus and hides the keyboard. Only the arrow id also
     * changes the sheet state.
     */
    override fun onClick(view: View?) {
        refresh()
        
        // 切换底部表格展开状态
        if (view?.id == com.fensatra.light.R.id.arrow) {
            val liner = requireView().findViewById<LinearLayout>(R.id.relativeLayout)
            // The as? cast yields null when no BottomSheetBehavior is attached, and then the click
            // only hides the keyboard.
            val mAnchorSheetBehavior = 
                (liner.layoutParams as androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams)
                    .behavior as? BottomSheetBehavior<*>
            if (mAnchorSheetBehavior != null) {
                // A collapsed sheet expands. Any other state, such as expanded, dragging or
                // settling, collapses it.
                if (mAnchorSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (mAnchorSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                        mAnchorSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                } else {
                    mAnchorSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }
    }
    
    /**
     * Every view looked up elsewhere by id (listView, relativeLayout, arrow, the totals) comes
     * from this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.fensatra.light.R.layout.goodslistlayout, container, false)
    }
    
    override fun onResume() {
        super.onResume()
        refresh()
        isValid()
        // A tap on the sheet itself goes to onClick, which only clears focus there.
        requireView().findViewById<LinearLayout>(R.id.relativeLayout).setOnClickListener(this)
        val liner = requireView().findViewById<LinearLayout>(R.id.relativeLayout)
        val mAnchorSheetBehavior = (liner.layoutParams as androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams).behavior as? BottomSheetBehavior<*>
        if (null != mAnchorSheetBehavior) {
            // Each resume starts with the sheet collapsed, so the arrow rotation is reset by the
            // slide callback.
            mAnchorSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        
        // Items are loaded only after permissions have arrived and only if the adapter is still
        // empty. This avoids reloading a list that is already shown.
        if (!permissions.isEmpty() && adapter.isEmpty()) {
            onReset()
        }
        
        if (mAnchorSheetBehavior != null) {
            // Removing the earlier callback first leaves exactly one slide listener after repeated
            // resumes.
            sheetCallback?.let { mAnchorSheetBehavior.removeBottomSheetCallback(it) }
            val callback = object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {}
                
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Maps slide progress to the arrow angle: 0 (collapsed) gives 0°, 0.5 gives
                    // 90° and 1 (expanded) gives 180°.
                    val b = slideOffset * 180
                    val imageView = requireView().findViewById<View>(R.id.arrow) as ImageView
                    imageView.rotation = b
                }
            }
            sheetCallback = callback
            mAnchorSheetBehavior.addBottomSheetCallback(callback)
        }
        
        val relativeLayout = requireView().findViewById<LinearLayout>(R.id.relativeLayout)
        val childCount = relativeLayout.childCount
        // The bottom margin of the sheet's last child is set to the measured height of
        // horizontalScrollView. That height is 0 if the view has not been measured yet.
        val endOfListView = relativeLayout.getChildAt(childCount - 1)
        val llp = endOfListView.layoutParams as LinearLayout.LayoutParams
        val mHeight = requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView).measuredHeight
        llp.bottomMargin = mHeight
        endOfListView.layoutParams = llp
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In mode 0 the presenter's dialogs are dismissed each time the view is created.
        if (itemDetailFragmentMode == 0) {
            basePresenter.dismissDialogs()
        }
        
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.listView)
        recyclerView.setLayoutManager(layoutManager)
        
        // With both masks 0 no ItemTouchHelper is attached, so rows can be neither swiped nor
        // dragged.
        if ((swipeDirs or dragDirs) != 0) {
            val callback = object : SwipeActionCallback(dragDirs, swipeDirs) {
                override fun canSwapItems(src: RecyclerView.ViewHolder, dst: RecyclerView.ViewHolder): Boolean {
                    // A drag swap is shown only when the adapter accepts the move.
                    return adapter.move(src.adapterPosition, dst.adapterPosition)
                }
                
                // A swipe only asks for confirmation. Cancelling calls refresh so the swiped
                // row is redrawn in place.
                override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder) {
                    // The item is looked up when the user confirms, at the row's position then. If
                    // no item is found, nothing is removed.
                    DialogUtils.showConfirmDialogFlag(context, "确认删除?", { _, _ ->
                        val item: S? = adapter.getItemOrNull(viewHolder.adapterPosition)
                        // The account pages' presenters remove lines with removeGoods (their
                        // selectItem reports a changed amount).
                        val accounts = basePresenter as? BaseBillPresenter<*, *, *, *>
                        if (item != null && accounts != null) {
                            accounts.removeGoods(itemDetailFragmentMode, item as GoodsItem)
                            adapter.refresh()
                        } else if (item != null && basePresenter.selectItem(item as G, itemDetailFragmentMode)) {
                            // The presenter removed the line from the list the adapter shows, so
                            // the whole list is redrawn.
                            adapter.refresh()
                        }
                    }, { _, _ -> adapter.refresh() }, false)
                }
                
                // After a drag or swipe ends, the row is rebound so its offsets and translation
                // are redrawn. Position -1 means the row is gone, and it is skipped.
                override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                    super.clearView(recyclerView, viewHolder)
                    val adapterPosition = viewHolder.adapterPosition
                    if (adapterPosition >= 0) {
                        adapter.notifyItemChanged(adapterPosition)
                    }
                }
            }
            
            ItemTouchHelper(callback).attachToRecyclerView(requireView().findViewById(R.id.listView))
        }
        
        // The divider follows the layout manager's orientation, which is vertical by default, so
        // lines are drawn between rows.
        requireView()
            .findViewById<RecyclerView>(R.id.listView)
            .addItemDecoration(DividerItemDecoration(requireContext(), layoutManager.orientation))
        val listView = requireView().findViewById<RecyclerView>(R.id.listView)
        listView.setAdapter(adapter)
        
        // All of these buttons go to onClick. There, apart from the arrow, they only clear focus
        // and the keyboard.
        requireView().findViewById<LinearLayout>(R.id.scan).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.importDdLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.multadd).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.pointslayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.singleadd).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.arrow).setOnClickListener(this)
        
        requireView().findViewById<RecyclerView>(R.id.listView).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val liner = requireView().findViewById<LinearLayout>(R.id.relativeLayout)
                    val mAnchorSheetBehavior = (liner.layoutParams as androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams)
                        .behavior as? BottomSheetBehavior<*>
                    // 向下滚动收起底部表格，向上滚动展开
                    if (mAnchorSheetBehavior != null && mAnchorSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED || dy <= 0) {
                        if (mAnchorSheetBehavior != null && mAnchorSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED && dy < 0) {
                            mAnchorSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    } else if (mAnchorSheetBehavior != null) {
                        mAnchorSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
            }
        )
    }
    
    /**
     * Must be called before any lifecycle callback or summary access uses the presenter.
     */
    override fun setPresenter(presenter: P) {
        this.basePresenter = presenter
    }
    
    override fun setPermissions(permission: Map<String, Boolean>) {
        // putAll merges the new entries into earlier ones without clearing them. The visibility
        // flags below read only the map passed in this call.
        permissions.putAll(permission)
        amountVisible = permission["查看金额权限"] == true
        // Cost visibility also needs amount visibility. For purchase orders, amounts are then shown
        // only when both permissions are granted.
        costPermitted = amountVisible && permission["查看成本权限"] == true
        // Example: with the amount permission granted and no cost permission, costPermitted is
        // false. On a purchase order amountVisible then also becomes false, and every money total
        // shows "***".
        if (summary.isPurchaseOrder()) {
            amountVisible = costPermitted
        }
        // When the fragment is resumed, items reload at once and the selection is cleared.
        // Otherwise loading waits for onResume.
        if (isResumed) {
            onReset()
            basePresenter.selectItem(null, itemDetailFragmentMode)
        }
        
        // The preferences file is named after the book joined with the username, so each user has
        // separate display settings.
        val preferences = context?.getSharedPreferences(
            BillUtils.concatAll(BaseApplication.getBookName(), BaseApplication.getUsername()),
            Context.MODE_PRIVATE
        )
        showStock = preferences != null && preferences.getBoolean("showstock", true)
        val get_vail = preferences?.getBoolean("isshowvail", false)
        
        if (itemDetailFragmentMode == 0) {
            val preferentialInput = view?.findViewById<EditText>(R.id.preferentials)
            if (preferentialInput != null) {
                // The discount field can be edited only when both whole-bill discount and amount
                // viewing are allowed.
                preferentialInput.isEnabled = permission["允许整单优惠"] == true && permission["查看金额权限"] == true
                // On each update the value is formatted, or masked as "***" when the field is
                // disabled. selectItem(null) is then called on the presenter.
                summary.bindTextView("preferential", preferentialInput) { v, _, data ->
                    v.text = if (v.isEnabled) CommonUtils.formatMoneyDefault(data) else "***"
                    basePresenter.selectItem(null, itemDetailFragmentMode)
                }
            }
            
            basePresenter.lockView()
            basePresenter.setBillListener(summary)
            
            // A bill with no positive count has its data cleared when the numbering rule applies
            // or the app is in offline mode.
            if (!summary.hasPositiveCount() && (permission["单据编号生效规则"] == true
                        || BaseApplication.isOffMode())) {
                basePresenter.clearData()
            }
        }
    }
    
    /**
     * Takes effect only if called before onViewCreated.
     */
    protected fun setDragDirs(value: Int) {
        dragDirs = value
    }
    
    /**
     * Which of the bill's item lists this page shows (0 for the first).
     */
    var mode: Int
        get() = itemDetailFragmentMode
        set(value) {
            itemDetailFragmentMode = value
        }
    
    protected fun setAmountVisible(value: Boolean) {
        amountVisible = value
    }
    
    /**
     * Loads the current mode's items into the adapter through an unchecked cast to MutableList<S>,
     * then calls selectItem(null) on the presenter.
     */
    override fun onReset() {
        adapter.setItems(basePresenter.getItems(itemDetailFragmentMode) as MutableList<S>)
        basePresenter.selectItem(null, itemDetailFragmentMode)
    }
    
    protected fun isAmountVisible(): Boolean = amountVisible
    
    protected fun isShowStock(): Boolean = showStock
    
    /**
     * Called once, lazily, on the first read of adapter.
     */
    abstract fun createAdapter(): BaseListAdapter<S>
    
    /**
     * A single-column vertical grid. Subclasses may override this to return a different layout.
     */
    open fun createLayoutManager(): GridLayoutManager {
        return GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false)
    }
    
    val presenter: P
        get() = basePresenter
    
    protected fun hasCostPermission(): Boolean = costPermitted
    
    /**
     * Reads the keys "number", "goodscount", "totalmoney", "totaldismoney" and "cosmoney". The
     * quantity total is formatted with BillUtils.priceScale.
     */
    override fun onDataLoaded(info: Map<String, BigDecimal>) {
        val total = requireView().findViewById<TextView>(R.id.total)
        total.text = String.format("数量合计:%s", 
            CommonUtils.formatMoneyScale(info["number"], BillUtils.priceScale))
        val countNum = requireView().findViewById<TextView>(R.id.countNum)
        countNum.text = "条目数量:" + info["goodscount"]
        // The money totals (pages that drop moreinfo have none): amounts and cost only as the
        // user may see them.
        val money = { key: String, shown: Boolean -> if (shown) CommonUtils.formatMoneyDefault(info[key]) else "***" }
        view?.findViewById<TextView>(R.id.totalmoney)?.text = "金额合计:" + money("totalmoney", amountVisible)
        view?.findViewById<TextView>(R.id.totalDisMoney)?.text = "折后金额合计:" + money("totaldismoney", amountVisible)
        view?.findViewById<TextView>(R.id.costMoney)?.text = "成本金额合计:" + money("cosmoney", costPermitted)
    }
    
    /**
     * Only scrolls to the row and does not change the selection. It does nothing once the view is
     * gone.
     */
    open fun setFocusIndex(index: Int) {
        view?.findViewById<RecyclerView>(R.id.listView)?.scrollToPosition(index)
    }

    /**
     * Redraws the whole list from the adapter's items, in the same way as onRefresh.
     */
    open fun refresh2() {
        adapter.refresh()
    }

    /** Lines of a new bill, or of a draft that may be changed, can be edited. */
    open fun isEditable(): Boolean = !summary.hasPositiveCount() || permissions["草稿单据修改"] == true

    override fun onRefresh() {
        adapter.refresh()
    }
    
    /**
     * Like setDragDirs, this must be set before onViewCreated.
     */
    protected fun setSwipeDirs(value: Int) {
        swipeDirs = value
    }
    
    /**
     * Despite its name it does not touch the list. It only clears focus and hides the keyboard
     * through the hosting BaseActivity, and list redraws go through onRefresh or refresh2.
     */
    override fun refresh() {
        (activity as BaseActivity).clearFocusAndHideKeyboard()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
