/*
 * Lets the user edit a per-bill-type print layout and stores it as JSON in app preferences under
 * the selected model's key. The layout is a draggable grid of section items and their entries,
 * plus printer type, charset, copy count and blank-line fields. onCreate picks a PrintModel from
 * the intent, and selectModel loads that model's saved JSON through applySettings, or falls back
 * to resource defaults. Every edit sets the adapter's isDirty flag, which back press, model
 * switching and upload check before calling saveSettings. Upload and restore talk to the server
 * through loadingCanceller, and typeIdMap, filled by loadTemplates, links server sIDs to upload
 * types.
 */
package com.fensatra.t1fxzyb.activity

import adapters.BaseListAdapter
import adapters.ItemSelectAdapter
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import api.ParamsRequestBody
import com.fensatra.light.R
import kotlinx.android.synthetic.main.fragment_printset.*
import network.ResponseCallbacks
import app.orderprint.PrintItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.emptyArray
import unnamed.getIntOrDefault
import unnamed.getIntOrZero
import unnamed.getObjectOrElse
import unnamed.getStringOrEmpty
import unnamed.getStringOrElse
import utils.BillUtils
import utils.CommonUtils
import utils.DateFilterPopup
import utils.DialogUtils
import utils.PreferenceHelper
import utils.SwipeActionCallback
import views.SpacingDecoration

/**
 * 打印机设置界面
 */
class BlueToothPrinterSet : BaseActivity(), View.OnClickListener {
    /**
     * Holds the flat item list that saveSettings splits by type; its isDirty flag is the single
     * unsaved-change marker for the whole screen.
     */
    private lateinit var adapter: ItemSelectAdapter
    private lateinit var layoutManager: GridLayoutManager

    /**
     * One section item per savedKeys index, in the same order. They carry type 5, so the
     * saveSettings filters over types 0 to 4 never write them, and they are re-added on load.
     */
    private val defaultItems = listOf(
        PrintItem("表头", 5), PrintItem("表体", 5),
        PrintItem("表尾", 5), PrintItem("企业信息", 5), PrintItem("自定义", 5)
    )
    /**
     * Overwritten by selectModel; the intent value is only used to find the initial model.
     */
    private var orderTypeId = 1
    private var orderTypeName: String = ""
    /**
     * Serves both as the preference key and as the adapter prefix; it stays empty until
     * selectModel runs.
     */
    private var settingKey: String = ""
    /**
     * Maps each uploaded template's sID to its iType, as last returned by loadTemplates.
     */
    private var typeIdMap = mutableMapOf<Int, Int>()

    override fun initLayout() {
        setContentView(R.layout.fragment_printset)
    }

    override fun initViews() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without extras the method returns before setupViews and selectModel run, so the screen
        // is never populated.
        val extras = intent.extras ?: return
        orderTypeId = extras.getInt("ordertypeid", 1)
        orderTypeName = extras.getString("ordertypename", "销售单")
        titleClickable = true
        actionVisible = false
        setupViews()
        val modelKey = extras.getString("modelKey", "")
        // A non-empty modelKey takes precedence over the id; first throws if no model matches
        // either way.
        val model = if (modelKey.isEmpty())
            models.first { it.id == orderTypeId }
        else
            models.first { it.modelKey == modelKey }
        selectModel(model)
        bindListeners()
    }

    private fun bindListeners() {
        // The checkbox value itself is only read when saving.
        erasure.setOnClickListener { adapter.isDirty = true }
        val listener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                adapter.isDirty = true
                // Both spinners share this listener. On API levels below 19 the WIFI choice is
                // reverted to position 0; otherwise it only shows a plugin notice.
                if (parent.adapter.getItem(position) == "WIFI打印机" && Build.VERSION.SDK_INT < 19) {
                    DialogUtils.showToast(this@BlueToothPrinterSet, "该功能仅支持安卓4.4及以上版本设备")
                    parent.setSelection(0)
                } else if (parent.adapter.getItem(position) == "WIFI打印机" && Build.VERSION.SDK_INT >= 19) {
                    DialogUtils.showToast(this@BlueToothPrinterSet, "该功能需要安装打印支持插件,使用前请先安装打印插件！")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        print_types.onItemSelectedListener = listener
        charset.onItemSelectedListener = listener
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                adapter.isDirty = true
            }
        }
        printNum.addTextChangedListener(textWatcher)
        blankNum.addTextChangedListener(textWatcher)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.saveAndUpload -> {
                // saveSettings returns false when nothing is dirty, so an unchanged layout has to
                // be edited before it can be uploaded.
                if (!saveSettings()) return
                val names = arrayOf("通用模板", "自定义模板")
                DialogUtils.showSingleChoiceDialog(this, "选择上传类型", names, true) { text, which ->
                    if (which < 0) return@showSingleChoiceDialog
                    // Upload type is the first sID whose iType equals the chosen index (0 for
                    // 通用模板, 1 for 自定义模板), or 0 if none matches. The name sent is orderTypeName
                    // plus the choice, e.g. "销售单通用模板", and the content is the JSON just saved
                    // under settingKey.
                    val action = {
                        val type = typeIdMap.filterValues { value ->
                            value == which
                        }.keys.firstOrNull() ?: 0
                        val params = ParamsRequestBody(type, which, orderTypeId, orderTypeName, orderTypeName + text,
                                BaseApplication.getUserID(), PreferenceHelper.getAppValue(this, settingKey, ""))
                        loadingCanceller.querySqlDataWithParams(sqlId = 306, params = params)
                                .subscribe({ DialogUtils.showToast(this, "上传成功") }, { throwable -> DialogUtils.showErrorToast(this, throwable) })
                    }
                    // An empty map is first filled from the server. The upload still runs after a
                    // failure without an exception, using type 0; a failure with an exception only
                    // shows a toast.
                    if (typeIdMap.isEmpty()) {
                        loadTemplates({ action() }, { action() })
                    } else {
                        action()
                    }
                }
            }
            R.id.reset -> {
                // On a failure without an exception, the choice dialog opens with only the 默认配置
                // entry.
                loadTemplates({ onListLoaded(it) }, { onListLoaded(emptyList()) })
            }
        }
    }

    override fun onBackPressed() {
        // The save-and-exit answer finishes the activity whether or not saveSettings accepted the
        // data.
        if (adapter.isDirty) {
            DialogUtils.showConfirmDialog(this, "当前设置尚未保存,是否保存设置",
                    DialogInterface.OnClickListener { _, _ ->
                        saveSettings()
                        finish()
                    }, DialogInterface.OnClickListener { _, _ -> finish() })
            return
        }
        super.onBackPressed()
    }

    override fun onTitleClick() {
        super.onTitleClick()
        // Opens the popup whose content is the model grid built in setupViews.
        state.showAtAnchor(titleView)
    }

    // 查询已上传的配置，同时记录 sID 与 iType 的对应关系
    private fun loadTemplates(onLoaded: (List<Map<String, String>>) -> Unit, onFinished: () -> Unit) {
        // The request list is 307, orderTypeId, orderTypeName and the user id. The map is cleared
        // before refilling, and for duplicate sIDs the last iType wins.
        loadingCanceller.requestList(ResponseCallbacks.create(this, { response: List<Map<String, String>>, _: Array<String> ->
            typeIdMap.clear()
            for (objectMap in response) {
                typeIdMap[CommonUtils.toInt(objectMap["sID"])] = CommonUtils.toInt(objectMap["iType"])
            }
            onLoaded(response)
        }, { message: String, e: Exception? ->
            if (e == null) {
                onFinished()
            } else {
                DialogUtils.showToast(this, message)
            }
        }), listOf(307, orderTypeId, orderTypeName, BaseApplication.getUserID()))
    }

    private fun setupViews() {
        // The grid has four columns. The spanSizeLookup below gives items the adapter reports as
        // selectable a full row, and every other item one cell.
        layoutManager = GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = ItemSelectAdapter(this)
        adapter.setItems2(defaultItems)
        // Dragging in any direction asks adapter.move, whose result decides whether the swap is
        // accepted; swiping performs no action.
        object : SwipeActionCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
            override fun canSwapItems(viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return adapter.move(viewHolder.adapterPosition, target.adapterPosition)
            }

            override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder) {

            }
        }.run { ItemTouchHelper(this) }.attachToRecyclerView(recyclerView)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isItemSelectable(position)) layoutManager.spanCount else 1
            }
        }
        recyclerView.adapter = adapter
        saveAndUpload.setOnClickListener(this)
        // saveSettings stores the printer type as a position index, so the order of this resource
        // array must stay stable. The charset is stored by its text.
        print_types.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, resources.getStringArray(R.array.printer_type))
        charset.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, resources.getStringArray(R.array.charsets))
        // The popup gets its own four-column grid of models, and referencing presetAdapter here
        // creates it lazily.
        val rv = RecyclerView(this)
        rv.layoutManager = GridLayoutManager(this, 4)
        rv.addItemDecoration(SpacingDecoration(Rect(10, 0, 10, 5)))
        rv.adapter = presetAdapter
        state.setContentView(rv)
        presetAdapter.addAll(models)
        reset.setOnClickListener(this)
    }

    //设置
    //将配置从已保存的配置中取得
    private fun selectModel(model: PrintModel) {
        // Switching model also clears typeIdMap, so the next upload refetches the template mapping
        // for the new bill type.
        orderTypeId = model.id
        settingKey = model.modelKey
        orderTypeName = model.name
        setTitleText(model.name + "打印设置")
        adapter.setPrefix(settingKey)
        adapter.clear()
        typeIdMap.clear()


        try {
            // A missing preference gives "", which JSONObject rejects with JSONException, as does
            // a missing required field. In both cases the partially filled list is cleared and
            // defaults are loaded.
            applySettings(PreferenceHelper.getAppValue(this, settingKey, "") as String)
        } catch (e: JSONException) {
            adapter.clear()
            for (i in 0..4) {
                loadDefaultItem(settingKey, i)
            }
            printNum.setText("1")
            blankNum.setText("3")
            print_types.setSelection(0)
            charset.setSelection(0)
        }
    }

    /**
     * Each entry may be a JSON object or a plain string, and strings are wrapped as {"title": s}.
     * Items whose head flag is set are inserted at the position of the 表头 section item; all others
     * are appended.
     */
    private fun loadTypeList(arr: JSONArray) {
        (0 until arr.length())
                .map { arr.getObjectOrElse(it) { index: Int -> JSONObject().put("title", arr.getStringOrEmpty(index)) } }
                .map { PrintItem.fromJson(it) }
                .forEach { item ->
                    if (item.head) {
                        val index = adapter.items.indexOf(defaultItems[0])
                        adapter.addItem(item, index)
                    } else {
                        adapter.add(item)
                    }
                }
    }

    /**
     * An empty key adds nothing. Otherwise the section item is added, then entries from array
     * resources named after the key, e.g. key "xsd" with index 0 looks up "xsd_head_default".
     */
    private fun loadDefaultItem(key: String, index: Int) {
        if (BillUtils.isEmptyValue(key)) return
        adapter.add(defaultItems[index])
        when (index) {
            0 -> {
                val id = resources.getIdentifier(key + "_head_default", "array", packageName)
                if (id > 0) {
                    setItemsFromArray(resources.getStringArray(id), 0)
                }
            }
            1 -> {
                // The body falls back to the shared body_default array when no key-specific one
                // exists; head and tail have no fallback.
                var id = resources.getIdentifier(key + "_body_default", "array", packageName)
                if (id <= 0) {
                    id = resources.getIdentifier("body_default", "array", packageName)
                }
                if (id > 0) {
                    setItemsFromArray(resources.getStringArray(id), 1)
                }
            }
            2 -> {
                val id = resources.getIdentifier(key + "_tail_default", "array", packageName)
                if (id > 0) {
                    setItemsFromArray(resources.getStringArray(id), 2)
                }
            }
            // Company entries come from one array for every key, and index 4 (custom) gets only
            // its section item.
            3 -> setItemsFromArray(resources.getStringArray(R.array.company_default), 3)
        }
    }

    /**
     * id matches orderTypeId, name is shown in the title and popup, and modelKey is the preference
     * key and resource prefix.
     */
    data class PrintModel(val id: Int, val name: String, val modelKey: String)

    //保存
    private fun saveSettings(): Boolean {
        val items = adapter.items
        /**
         * Returns false without a message when the list is empty or nothing changed; callers treat
         * false as "not saved".
         */
        if (items.isEmpty()) return false
        if (!adapter.isDirty) return false
        try {
            // One array per savedKeys index, built from items whose type equals that index.
            val dataArray = arrayOfNulls<JSONArray>(savedKeys.size)
            for (i in dataArray.indices)  {
                val array = JSONArray()
                items.filter { it.type == i }
                        .map { it.toJson() }
                        .forEach { array.put(it) }
                dataArray[i] = array
            }
            val printCount = CommonUtils.toInt(printNum.text.toString())
            val blankCount = CommonUtils.toInt(blankNum.text.toString())
            val printType = print_types.selectedItemPosition

            // Head, body and tail must each have at least one entry, while company and custom may
            // be empty. The copy count must lie in 1..50 inclusive.
            if (dataArray[0]!!.length() == 0 || dataArray[1]!!.length() == 0 || dataArray[2]!!.length() == 0) {
                DialogUtils.showToast(this, "表头,表体,表尾并不能为空")
                return false
            } else if (1 > printCount || 50 < printCount) {
                DialogUtils.showToast(this, "打印数量必须大于0并且小于50")
                return false
            }
            // The keys written here are the ones applySettings reads back: five section arrays
            // plus the printer fields.
            var SaveJson = JSONObject()
            for (i in 0..4)
                SaveJson = SaveJson.put(savedKeys[i], dataArray[i])
            SaveJson.put("printNum", printCount)
            SaveJson.put("printType", printType)
            SaveJson.put("blankNum", blankCount)
            SaveJson.put("erasure", erasure.isChecked)
            SaveJson.put("charset", charset.selectedItem)
            // headerBlankNum is saved but not validated; applySettings falls back to 1 when it is
            // absent.
            SaveJson.put("headerBlankNum", CommonUtils.toInt(headerBlankNum.text.toString()))
            PreferenceHelper.putAppValue(this, settingKey, SaveJson.toString())
            // The flag is cleared only after the preference write, so a rejected or failed save
            // leaves the screen dirty.
            adapter.isDirty = false
            DialogUtils.showToast(this, "保存单据打印设置成功")
            return true
        } catch (e: JSONException) {
            // A JSON failure logs the error and falls through to return false.
            e.printStackTrace()
        }
        return false
    }

    private var state = DateFilterPopup.create()
    /**
     * Created lazily on first access from setupViews; each row binds through bindTextView and a
     * ModelClickListener.
     */
    private val presetAdapter by lazy {
        object : BaseListAdapter<PrintModel>() {

            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter.ViewHolder<PrintModel> {
                val textView = LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false) as TextView
                textView.textSize = 14f
                return object : BaseListAdapter.ViewHolder<PrintModel>(textView) {

                    override fun bind(adapter: BaseListAdapter<PrintModel>, position: Int, item: PrintModel) {
                        bindTextView(textView, item)
                    }
                }
            }
        }
    }

    //加载预设名称
    private fun onListLoaded(objectMap: List<Map<String, String>>) {
        // Missing names become empty strings. 默认配置 is appended last, so which equals the index
        // into objectMap for every server entry.
        val items = objectMap.map { it["报表名称"] ?: "" }
        DialogUtils.showSingleChoiceDialog(this, "请选择", items.toTypedArray() + "默认配置", true) { text, which ->
            if (which < 0) return@showSingleChoiceDialog
            try {
                if ("默认配置" == text) {
                    // Defaults are chosen by the current orderTypeId's model, and the reset is
                    // marked dirty so it must be saved to persist.
                    val key = models.first { it.id == orderTypeId }.modelKey
                    adapter.clear()
                    for (i in 0..4) {
                        loadDefaultItem(key, i)
                    }
                    printNum.setText("1")
                    blankNum.setText("3")
                    erasure.isChecked = false
                    print_types.setSelection(0)
                    charset.setSelection(0)
                    adapter.isDirty = true
                } else {
                    adapter.clear()
                    // The list is already cleared, so a missing or malformed 报表内容 leaves it empty
                    // and shows the read-failure toast.
                    applySettings(objectMap[which]["报表内容"] ?: "")
                    adapter.isDirty = true
                }
            } catch (e: JSONException) {
                DialogUtils.showToast(this, "读取打印配置失败，请重新上传后再试！")
            }
        }
    }

    private fun applySettings(str: String) {
        // JSONException from any required step propagates to the caller, which decides the
        // fallback.
        val jsonObject = JSONObject(str)
        for (i in 0..4) {
            // The section item goes in before its entries, so the list reads section, entries,
            // section, entries, in savedKeys order.
            // 缺少该分组时载入默认项
            var useDefaults = false
            val group = jsonObject.getObjectOrElse(savedKeys[i]) {
                // The fallback returns an empty array and the defaults, section item included,
                // are loaded by loadDefaultItem instead.
                useDefaults = true
                emptyArray
            }
            if (useDefaults) {
                loadDefaultItem(settingKey, i)
            } else {
                adapter.add(defaultItems[i])
                loadTypeList(group)
            }
        }
        // printNum, blankNum and erasure are required. headerBlankNum defaults to 1, printType to
        // 0 and charset to "GBK".
        printNum.setText(jsonObject.getInt("printNum").toString())
        blankNum.setText(jsonObject.getInt("blankNum").toString())
        headerBlankNum.setText(jsonObject.getIntOrDefault("headerBlankNum", 1).toString())
        print_types.setSelection(jsonObject.getIntOrZero("printType"), false)
        erasure.isChecked = jsonObject.getBoolean("erasure")
        val charsets = resources.getStringArray(R.array.charsets)
        // The charset is matched by its text against the current resource array.
        val indexOf = charsets.indexOf(jsonObject.getStringOrElse("charset", "GBK"))
        charset.setSelection(indexOf)
    }

    private fun setItemsFromArray(arrays: Array<String>, type: Int) {
        // Every string becomes one entry of the given section type.
        adapter.addAll(arrays.map { s1 -> PrintItem(s1, type) })
    }

    fun Array<String>.filterNotMatch(f: (String) -> Boolean): Array<String> {
        // Keeps only the entries for which f returns false.
        return filterNot { f(it) }.toTypedArray()
    }

    private fun bindTextView(view: TextView, model: PrintModel) {
        view.text = model.name
        // Highlights the model whose name equals the current orderTypeName.
        view.setBackgroundResource(
                if (model.name == orderTypeName) R.drawable.loginbtn else R.drawable.demobg)
        view.setOnClickListener(ModelClickListener(this, model))
    }

    private class ModelClickListener(private val host: BlueToothPrinterSet, private val model: PrintModel) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Choosing the already active model skips reloading. For another model, the save
            // answer runs saveSettings and then switches even if the save was rejected.
            if (host.settingKey != model.modelKey) {
                if (host.adapter.isDirty) {
                    DialogUtils.showConfirmDialog(host, "当前设置尚未保存,是否保存设置",
                            DialogInterface.OnClickListener { _, _ ->
                                host.saveSettings()
                                host.selectModel(model)
                            }, DialogInterface.OnClickListener { _, _ -> host.selectModel(model) })
                } else {
                    host.selectModel(model)
                }
            }
            // Refreshes so the highlight follows the new orderTypeName, then closes the popup.
            host.presetAdapter.refresh()
            host.state.dismiss()
        }
    }

    companion object {

        /**
         * The position of each key is the section index used as the PrintItem type, the
         * defaultItems index and the JSON key order.
         */
        @JvmField
        val savedKeys = arrayOf("head", "body", "tail", "company", "custom")

        /**
         * Each display name is the BillUtils bill-type-map key whose value equals the id, and
         * first throws if no entry matches. mapOf keeps insertion order, so the popup lists models
         * as written here, with the 12580 model appended last.
         */
        val models: List<PrintModel> = mapOf(
                5 to "jhdd", 6 to "xsdd", 1 to "xsd", 4 to "xsthd", 7 to "tjddd",
                101 to "skd", 100 to "fkd", 0 to "jhd", 3 to "jhthd", 1002 to "pdcjd",
                102 to "xjfyd", 103 to "ybfyd", 1003 to "xsdfl",
                105 to "zkd", 119 to "ckyhd"
        ).map { (key, value) ->
            PrintModel(key, BillUtils.getBillTypeMap().entries.first { it.value == key }.key, value)
        } + PrintModel(12580, "销售验货单", "xsdyh")
    }
}
