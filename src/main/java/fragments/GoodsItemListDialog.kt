/*
 * Bottom-sheet dialog that lists the batch rows of one goods item, lets the user tick rows and add
 * new ones, and hands the ticked rows back merged with the goods data. onViewCreated reads the
 * goods map and the candidate rows from the arguments, then fills the adapter only once the
 * "systemconfig" ConfigLoader calls back. Each row's "choice" value, flipped by its checkbox,
 * decides what the confirm button returns through onInputFinish. The caller must set onInputFinish
 * and supply the "item" and "select" arguments before the view is created.
 */
package fragments

import utils.DataProviderFactory
import adapters.BaseListAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
import utils.DialogUtils
import utils.MapParcelable
import utils.ListParcelable
import java.util.HashMap

class GoodsItemListDialog:BottomSheetDialogFragment(),View.OnClickListener{
    interface OnInputFinishListener{
        fun onInputFinish( mutableLists:List<Map<String,String>>)
    }

    /**
     * Candidate batch rows from the "select" argument; they reach the adapter only inside the
     * config callback.
     */
    private lateinit var selectList:MutableList<MutableMap<String,String>>

    /**
     * Goods-level map from the "item" argument; on confirm each chosen row is laid over a copy of
     * it.
     */
    private lateinit var item:MutableMap<String,String>

    /**
     * Must be assigned before confirm is tapped, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onInputFinish:OnInputFinishListener

    /**
     * Read from "ordertypeid"; only the value 1002 makes the add-batch button visible.
     */
    private var orderType:Int = 0

    private var canViewAmount = false
    private var canViewCost = false

    /**
     * Built on first access in onViewCreated; the adapter constructor reads the dialog's context
     * with !!, so it must not be touched before the fragment is attached.
     */
    private val adapterLazy by lazy{
        return@lazy BatchInfoAdapter(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DataProviderFactory.createDataProvider(context,0)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.confirm -> {
                // Rows count as chosen only when CommonUtils.isTrue accepts their "choice" value,
                // which the row checkbox writes as "true" or "false".
                val list = adapterLazy.getItems().filter { CommonUtils.isTrue(it["choice"]) }.map{
                    // Goods fields are copied first and the row's own fields are put over them, so
                    // a key present in both takes the row's value.
                    val map =HashMap<String,String> (item)
                    map.putAll(it)
                    // Convert quantities and unit fields to the base unit
                    if(arguments!!.getBoolean("scanBaseUnit",false)){
                        // Each quantity is multiplied by "换算率"; for example a rate of 12 and "数量"
                        // of 2 gives "24".
                        map["数量"]= CommonUtils.toBigDecimal(map["换算率"]).multiply(CommonUtils.toBigDecimal(map["数量"])).toString()
                        map["可用数量"] = CommonUtils.toBigDecimal(map["换算率"]).multiply(CommonUtils.toBigDecimal(map["可用数量"])).toString()
                        map["库存数量"] = CommonUtils.toBigDecimal(map["换算率"]).multiply(CommonUtils.toBigDecimal(map["库存数量"])).toString()
                        // Unit fields are swapped for the base ones only when the base unit ID is
                        // positive and differs from the current unit ID; the !! reads throw if a
                        // base name, ID or barcode is missing.
                        val baseUnitID = CommonUtils.toInt(map["基本单位ID"])
                        if(baseUnitID > 0){
                            if(baseUnitID != CommonUtils.toInt(map["单位ID"])){
                                map.remove("单位ID")
                                map["单位名称"] = map["基本单位名称"]!!
                                map["单位ID"] = map["基本单位ID"]!!
                                map["条码"] = map["基本单位条码"]!!
                            }
                        }
                        // After the multiplication the quantities are already in base units, so
                        // the rate is reset to "1".
                        map["换算率"] = "1"
                    }
                    // Removes list-position keys so they are not passed on to the listener.
                    map.remove("ListID")
                    map.remove("indexID")
                    return@map map
                }
                // The listener gets the result before the dialog is dismissed.
                onInputFinish.onInputFinish(list)
                this.`dismiss`()
            }
            R.id.add_batch -> {
                // The goods' "保质期" and the goods map seed the batch dialog; a null result from it
                // adds nothing.
                DialogUtils.showBatchDialog(this.requireContext(),"","","","",item["保质期"],item,object : DialogUtils.OnBatchConfirm{
                    override fun onBatchConfirmed(batch: MutableMap<String,String>?) {
                        batch?.let { adapterLazy.add(it) }
                    }
                })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_goodsitem_list_dialog,container,false)
    }

    /**
     * "item" and "select" are read with !!, so a missing parcelable throws here; with no arguments
     * at all the body is skipped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      arguments?.apply {
          val goodsid = getInt("goodsid",0)
          val stockid = getInt("stockid",0)
          orderType = getInt("ordertypeid",0)
          item = (getParcelable<MapParcelable<String,String>>("item")!!).map
          selectList = ( getParcelable<ListParcelable<MutableMap<String,String>>>("select")!!).list
          requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
          requireView().findViewById<RecyclerView>(R.id.list).adapter = adapterLazy

          // The list stays empty until this callback runs, because addAll happens only in
          // onLoaded.
          ConfigLoader(context, "systemconfig").load(object : ConfigLoader.PermissionCallback{
              override fun onLoaded(config: ConfigLoader.ConfigMap) {
                  canViewAmount = CommonUtils.isTrue(config["录入单据时批次选择如果只有一个批次直接返回"])
                  canViewCost = CommonUtils.isTrue(item["查看金额权限"]) && CommonUtils.isTrue(item["查看成本权限"])
                  adapterLazy.addAll(selectList)
              }
          })
          // Visibility is set before listeners are attached, so the add_batch case in onClick only
          // runs when orderType is 1002.
          requireView().findViewById<Button>(R.id.add_batch).visibility = if(orderType == 1002)  View.VISIBLE else View.GONE
          requireView().findViewById<Button>(R.id.confirm).setOnClickListener(this@GoodsItemListDialog)
          requireView().findViewById<Button>(R.id.add_batch).setOnClickListener(this@GoodsItemListDialog)
          requireView().findViewById<TextView>(R.id.goodsName).text = item["名称"]



      }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adapter whose quantity masking comes from SharedPreferences named by concatenating the book
     * name and the username.
     */
    private class BatchInfoAdapter(dialog: GoodsItemListDialog):BaseListAdapter<MutableMap<String, String>>(){
        private val preferences = dialog.context!!.getSharedPreferences(BillUtils.concatAll(BaseApplication.getBookName(),BaseApplication.getUsername()),
            Context.MODE_PRIVATE)
        /**
         * showStock defaults to true and showValidity to false when the preference is absent.
         */
        private val showStock = preferences.getBoolean("showstock", true);
        private val showValidity = preferences.getBoolean("isshowvail", false);
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<MutableMap<String, String>> {
            val view = View.inflate(parent.context, R.layout.batchinfoitem,null)
            return BatchInfoViewHolder(parent,view)
        }

        inner class BatchInfoViewHolder( group:ViewGroup,view: View):ViewHolder<MutableMap<String, String>>(view) {
            private val  batchNoView:TextView
            private val  outDateView:TextView
            private val  shelfLifeEndView:TextView
            private val  validDaysView:TextView
            private val  availableQtyView:TextView
            private val  stockQtyView:TextView
            private  var trayNameView:TextView
            private val  checkBox:CheckBox

            init {
                batchNoView=itemView.findViewById(R.id.batchinfoid)
                outDateView=itemView.findViewById(R.id.outtime)
                shelfLifeEndView=itemView.findViewById(R.id.shelflifetime)
                validDaysView=itemView.findViewById(R.id.shelflife)
                availableQtyView=itemView.findViewById(R.id.available)
                stockQtyView=itemView.findViewById(R.id.stock_number)
                trayNameView=itemView.findViewById(R.id.tray_name)
                checkBox = itemView.findViewById(R.id.checkBox)
            }

            /**
             * Holders are reused, so every field and the click listener are set again on each bind
             * for the current row.
             */
            override fun bind(adapter: BaseListAdapter<MutableMap<String, String>>, position: Int, item: MutableMap<String, String>) {
                batchNoView.text = BillUtils.concatAll("批号:",item["批号"])
                outDateView.text = BillUtils.concatAll("出厂日期:",item["出厂日期"])
                shelfLifeEndView.text = BillUtils.concatAll("保质期截止日期:",item["保质期截止日期"])
                validDaysView.text  = BillUtils.concatAll("有效天数:",item["有效天数"])
                trayNameView.text = BillUtils.concatAll("货位名称:",item["货位名称"])
                // With showValidity false the available quantity is masked as "***"; the stock
                // line uses showStock the same way.
                if(showValidity){
                    availableQtyView.text = BillUtils.concatAll("可用数量:", CommonUtils.formatMoneyScale(item["可用数量"], BillUtils.priceScale))
                }else{
                    availableQtyView.text = "可用数量:***"
                }
                if(showStock){
                    stockQtyView.text = BillUtils.concatAll("实际数量:", CommonUtils.formatMoneyScale(item["库存数量"], BillUtils.priceScale))

                }else{
                    stockQtyView.text = "实际数量:***"
                }
                checkBox.isChecked = CommonUtils.isTrue(item["choice"])
                // The click flips the row map's "choice" value rather than reading the checkbox
                // state; that map value is what the confirm filter reads.
                checkBox.setOnClickListener {
                    val c = CommonUtils.isTrue(item["choice"])
                    item["choice"] = c.not().toString()
                }
            }

        }

        /**
         * Reports the showValidity preference, the same flag that decides whether bind shows or
         * masks the available quantity.
         */
        fun canShowAvailableQty(): Boolean {
            return showValidity
        }

        fun canShowStockQty(): Boolean {
            return showStock
        }
    }
}
