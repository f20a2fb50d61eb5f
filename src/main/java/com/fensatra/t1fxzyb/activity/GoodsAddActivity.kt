/*
 * A form for creating or editing a goods record: name, code, mnemonic code, spec, category, up to
 * ten pictures, and a unit table with a base unit, up to two assistant units, and their rates,
 * prices and barcodes. onCreate merges two config maps and only then builds the spinners and loads
 * the unit choices, so config-dependent controls see the flags. Unit rows are mutable maps held by
 * BarCodeAdapter and edited in place by PriceRowViewHolder, and each unit row is mirrored by a
 * barcode row in barCodeLayout. Pictures live in add_pic as numbered cache files, where slot n is
 * n.jpg; they come from the camera, the gallery or, when editing, the server. On confirm,
 * onActionViewClick validates the form, sends one flat parameter list as call 136, and
 * PicUploadFunction then uploads the pictures against the returned ID.
 */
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
import utils.BillUtils
import melratra.CustomClickCallback
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.fensatra.goods.BuildConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_goods_add.*
import kotlinx.android.synthetic.main.extension_goodsadd_pro.*
import api.bindToLife
import utils.DataProviderFactory
import utils.DialogUtils
import utils.CommonUtils.isTrue
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Locale
import network.ResponseCallbacks
import android.text.InputType
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import fragments.ScanSheetFragment
import utils.PinyinHelper

/**
 * Acts as its own click listener only for the category field; every other view gets its listener
 * in setupViews or setupSpinners.
 */
class GoodsAddActivity : BaseActivity(),View.OnClickListener {
    /**
     * Set from the bundle's edit flag in onCreate before setupViews runs, so both the category
     * lock and the prefill branch of setupSpinners see it.
     */
    private var editMode=false

    /**是否禁止商品条码重复*/
    private var noDuplicateBarcode =false
    /**
     * Cost method code sent on submit: spinner indices 0 and 1 pass through unchanged, and index 2
     * becomes 3.
     */
    var costMethod=0
    /**
     * Index of goodsTypeSpinner; index 1 disables the serial-number and cost-method spinners.
     */
    private var goodsType=0
    /**
     * Spinner index of serialNumManSpin, sent as is; it stays 0 when the Pro extension is not
     * inflated.
     */
    var serialNumMan=0
    /**
     * Read from the bundle only in edit mode, so a new record is submitted with ID 0.
     */
    private var goodsId=0
    /**
     * Category ID taken from the bundle or from the chooser result; it is also the argument of
     * call 156, which fetches the highest existing code.
     */
    private var parentCategoryId=0
    lateinit var bundle:Bundle
    /**
     * Name and ID pairs of the selectable units from call 128; unit-name cells read the list when
     * clicked, so it is empty until that call returns.
     */
    val unitList= ArrayList<Pair<String,Int>>()
    /**
     * Picture serial numbers of the edited record, parsed from the bundle and sorted; each one is
     * sent again with the negated record ID during upload.
     */
    private val imageSerialList=mutableListOf<Int>()
    /**
     * Flags merged from the systemconfig and ordergoods maps; 启用序列号 is read from here when the Pro
     * spinners are built.
     */
    private val permission= ConfigLoader.ConfigMap()
    private val layoutManager by lazy {
        LinearLayoutManager(this)
    }
    /**
     * Created on first access through BarCodeAdapterFactory; item 0 is the header, item 1 the base
     * unit, and items 2 and 3 the assistant units.
     */
    private val unitAdapter by lazy(BarCodeAdapterFactory(this))

    /**
     * onBackPressed routes here, so a back press asks for confirmation before finishing.
     */
    private fun confirmExit(){
        DialogUtils.showMessageDialog(this, "是否退出当前商品编辑或新增页面?", DialogInterface.OnClickListener { _, _ ->
            finish()
        })
    }

    private fun setupViews(){
        // In edit mode the category cannot change, so no click listener is attached.
        category.setOnClickListener(if(editMode) null else this)
        name.addTextChangedListener(object :TextWatcher{
            // One converter per watcher, reused for every keystroke.
            private val helper= PinyinHelper(this@GoodsAddActivity)
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(!s.isNullOrBlank()){
                    // Each change to a non-blank name overwrites the mnemonic code with its
                    // converted, upper-cased form. In edit mode the stored mnemonic is set after
                    // the name, so the stored value wins.
                    fastCode.setText(helper.convert(s.toString()).uppercase(Locale.CHINA))
                }
            }
        })
        type_tv.text="商品图片"
        add_pic.setShownEdit(true)
        add_pic.maxCounts=10
        add_pic.setCustomClickCallBack(object:CustomClickCallback{
            override fun onSlotClick(position: Int) {
                // Slots are numbered from 1 here; that number names the cache file and is packed
                // into the request code.
                val p=position+1
                DialogUtils.showSingleChoiceDialog(this@GoodsAddActivity, "选择图片来源", arrayOf("拍照", "选择相册"),true,object : DialogUtils.OnSingleChoiceConfirm {
                    override fun onItemChosen(item: String, index: Int) {
                        when(index) {
                            0 -> Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                                // The camera writes straight into this file, and onActivityResult
                                // reopens it by the same name when no data URI comes back.
                                val tempFile = File(externalCacheDir ?: cacheDir, "${p}.jpg")
                                putExtra(MediaStore.EXTRA_OUTPUT,getFileUri(tempFile))
                                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }.let {
                                // The slot number rides in the low byte. Slot position 2 gives p 3
                                // and request code 256 or 3, which is 259; onActivityResult
                                // recovers 3 from it with and 0xff.
                                startActivityForResult(Intent.createChooser(it,"请选择"), 256 or p)
                            }
                            1 -> Intent(Intent.ACTION_GET_CONTENT).apply {
                                type="image/*"
                                // With multiple selection, the result can arrive as clip data
                                // instead of a single URI.
                                putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true)
                            }.let {
                                startActivityForResult(Intent.createChooser(it,"请选择"), 256 or p)
                            }
                        }
                    }
                })
                }
        })
        recyclerView.layoutManager=layoutManager
        recyclerView.adapter=unitAdapter
    }

    /**
     * Dispatches first on the result code, then on the bits of the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==RESULT_OK){
            if(CommonUtils.hasFlag(requestCode, 256)){
                val p=requestCode and 0xff
                if(data?.data!=null){
                    saveImageFromUri(data.data!!, p)
                }else if(Build.VERSION.SDK_INT>18&&data?.clipData!=null){
                    val clipData=data.clipData
                    val size=add_pic.listData.size
                    val max=add_pic.maxCounts
                    clipData?.let { clip ->
                        (0 until clip.itemCount).mapIndexedNotNull { _, i ->
                            clip.getItemAt(i).uri
                        }
                    }?.forEachIndexed { index, uri ->
                        if(index==0){
                            saveImageFromUri(uri, p)
                        }else{
                            val pp=size+index
                            if(pp<=max)
                                saveImageFromUri(uri, if(index==0) p else pp)
                        }
                    }
                } else{
                    // A camera result without data means the picture is already in the slot file
                    // named at launch.
                    val imageFile=File(externalCacheDir ?: cacheDir, "${p}.jpg")
                    if(imageFile.exists()){
                        showScaledImage(imageFile)
                    }
                }
            }else if(CommonUtils.hasFlag(requestCode, 512)) {
                // Drops bit 512 and keeps the slot number from the low nine bits.
                val p = requestCode and 0x01FF
                if(data?.data!=null){
                    saveImageFromUri(data.data!!, p)
                }else{
                    add_pic.refresh()
                }
            }else{
                // Any other code is a barcode scan for barCodeLayout row requestCode-2; the
                // category chooser's code 0 gives -2 and is ignored.
                val p=requestCode-2
                if(p>=0&&barCodeLayout.getChildAt(p)!=null){
                    barCodeLayout.getChildAt(p).findViewById<TextView>(R.id.barCode).text=(data?.extras?.getString("result", "") ?: "")
                }
            }
        }else if(resultCode==76){
            data?.extras?.also {
                category.text=it.getString("商品名称","")
                parentCategoryId=CommonUtils.toInt(it.getString("s_ID"))
                // Call 156 with arguments 2 and the new category ID returns the highest code in
                // that category, and the code field is filled with the next one.
                loadingCanceller.requestObjects(ResponseCallbacks.create(this, { resultMap,_->
                    var maxCode=resultMap[0]["最大编码"]?:""
                    if(maxCode.isEmpty()){
                        // With no code yet, the first code is the parent's code plus 001; for
                        // example, parent 01 gives 01001.
                        maxCode=resultMap[0]["父类编码"]+"001"
                        code.setText(maxCode)
                    }else{
                        // nextCode receives the same string twice, so a code whose last character
                        // is neither a letter nor a digit comes back unchanged.
                        code.setText(nextCode(maxCode,maxCode))
                    }
                }),156,2,parentCategoryId)
            }
        }
    }

    override fun onBackPressed() {
        confirmExit()
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.category->{
                Intent(this,CustTypeChoose::class.java).apply {
                    putExtra("title","商品分类列表")
                    putExtra("callno",76)
                    // Request code 0 is never matched in onActivityResult; the chooser's answer is
                    // recognised by result code 76 instead.
                    startActivityForResult(this, 0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without extras behaves as add mode on an empty bundle.
        bundle = intent.extras ?: Bundle()
        editMode = bundle.getBoolean("edit", false)
        titleText=if(editMode) "${bundle["名称"]?:""}编辑" else "商品新增"
        actionVisible=true
        actionIconRes=R.drawable.editok
        // Must exist before setupSpinners and loadUnitList, which run later in the config callback
        // and issue their calls through it.
        loadingCanceller=DataProviderFactory.createDataProvider(this,3)
        setupViews()
        // The systemconfig map (type 1) loads first, then the ordergoods map is merged into it;
        // ordergoods wins on equal keys.
        ConfigLoader(this, "systemconfig").apply {
            setTypeId(1)
        }.getPermissions()
                .concatMap { permissionMap ->
                    ConfigLoader(this@GoodsAddActivity, "ordergoods").getPermissions()
                            .map { permissionMap.apply { putAll(it) } }
                }
                .subscribe({
                    permission.putAll(it)
                    noDuplicateBarcode = isTrue(it["商品条码不允许重复"])
                    // Spinners and unit choices are built only after the permission step, so the
                    // Pro serial-number spinner can read 启用序列号 from the merged map.
                    requestPermissions(true){
                        setupSpinners()
                        loadUnitList()
                    }
                }, { e ->
                    DialogUtils.showErrorToast(this, e)
                }).bindToLife(lifecycle)
    }

    fun setupSpinners(){
        // count is the number of cost methods offered and is used to clamp a stored cost method;
        // without the Pro extension it is 1.
        val count=if(BuildConfig.isPro) {
            View.inflate(this, R.layout.extension_goodsadd_pro, head_layout)
            val costAdapter = ArrayAdapter(
                this,
                R.layout.item_text,
                R.id.text_view,
                resources.getStringArray(R.array.costMethod)
            )
            costMethodSpin.adapter =costAdapter
            costMethodSpin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, arg2: Int, p3: Long) {
                    // Index 2 of the cost list maps to code 3; the other indices are used as they
                    // are.
                    costMethod = if (arg2 == 2) 3 else arg2
                }
            }
            serialNumManSpin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {

                }

                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    serialNumMan = p2
                    // itemCount above 2 means the header, the base unit and at least one assistant
                    // unit exist, so a non-zero serial mode is refused and reset to 0.
                    unitAdapter.itemCount.takeIf { (it > 2) && (serialNumMan != 0) }?.also {
                        DialogUtils.showToast(this@GoodsAddActivity, "严格序列号管理和非严格序列号管理不能有辅助单位")
                        serialNumManSpin.setSelection(0)
                    }
                }
            }
            // The config value is compared with true, so only a Boolean true enables the spinner.
            serialNumManSpin.isEnabled = permission["启用序列号"] == true
            costAdapter.count
        } else 1
        goodsTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // In edit mode goodsType is set before the spinner's selection, so the listener
                // sees an equal value and keeps the loaded serial and cost settings.
                if (goodsType != p2) {
                    goodsType = p2

                    // The ?. is needed because these spinners exist only when the Pro extension
                    // layout was inflated.
                    serialNumManSpin?.setSelection(0)
                    costMethodSpin?.setSelection(0)

                    serialNumManSpin?.isEnabled = p2 != 1
                    costMethodSpin?.isEnabled = p2 != 1
                }
            }
        }
        // The header row must come first: it maps every name of R.array.goodsPrices to itself to
        // supply the columns, and BarCodeAdapter.add gives it no barcode row.
        unitAdapter.add(
            resources.getStringArray(R.array.goodsPrices)
                    .toList().associateBy { it }.toMutableMap()
        )
        if(editMode){
            name.setText( (bundle.getString("名称","")))
            code.setText( (bundle.getString("编码","")))
            fastCode.setText( (bundle.getString("助记码","")))
            spec.setText( (bundle.getString("规格","")))
            unit.setText( (bundle.getString("型号","")))
            alias.setText( (bundle.getString("别名","")))
            goodsId = bundle.getInt("goodsid")
            val costM=CommonUtils.toInt(bundle.getString("成本算法"))

            // Out-of-range cost codes clamp to the last entry; with three entries, a stored 3
            // selects index 2, which onItemSelected turns back into 3.
            costMethodSpin?.setSelection(
                if (costM >= count) count - 1 else costM
            )
            serialNumManSpin?.setSelection(CommonUtils.toInt(bundle.getString("序列号管理")))
            goodsType = CommonUtils.toInt(bundle.getString("商品属性"))
            if (goodsType == 1) {
                serialNumManSpin?.isEnabled = false
                costMethodSpin?.isEnabled = false
            }
            goodsTypeSpinner?.setSelection(goodsType)

            category.text=bundle.getString("父类名称","")
            parentCategoryId=CommonUtils.toInt(bundle.getString("父类ID"))
            // Serials arrive as a comma list, and empty pieces are skipped, so "3,,1," gives [3,
            // 1], which is sorted to [1, 3].
            if(bundle.containsKey("图片序号集合")){
                val imageSeries= bundle.getString("图片序号集合", "")
                imageSerialList.addAll(
                    imageSeries.split(',').filter {
                        it.isNotEmpty()
                    }.map { CommonUtils.toInt(it) }
                )
            }
            imageSerialList.sort()
            // Each serial gets a server URL built from goodsId and the serial, plus a slot file
            // numbered by its sorted position from 1; serial 7 in first place uses 1.jpg.
            val picItemList=imageSerialList.mapIndexed { index, i ->
                val fileName=BillUtils.buildUrl("Imge.api",BillUtils.concatAll(goodsId,',',i))
                MelraTra.PicItem(
                    fileName,
                    File(externalCacheDir ?: cacheDir, "${index + 1}.jpg")
                )
            }
            picItemList.forEachIndexed { index, picItem ->
                add_pic.putItem(index,picItem)
            }
            // Each picture's scaled copy ("<url>,1") is loaded and written into its slot file.
            // onErrorReturn ends the stream after its fallback, so the collected list stops at the
            // first failure. That fallback file does not exist, so its slot is emptied.
            Observable.fromIterable(picItemList).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map{res->
                        val bitmap=Glide.with(this)
                            .asBitmap()
                            .load(res.value + "," + 1)
                            .skipMemoryCache(false)
                            .onlyRetrieveFromCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get()
                        FileOutputStream(res.file).use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) }
                        res.file
                    }
                    .onErrorReturn {
                        File("")
                    }.collectInto(ArrayList<File>()) { el, v ->
                        el.add(v)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        it.forEachIndexed { i, file ->
                            if(!file.exists()){
                                add_pic.putItem(i, MelraTra.placeholder)
                            }
                        }
                        add_pic.refresh()
                    }, { it.printStackTrace() })
                    .bindToLife(lifecycle)
            // For the base unit, every name from 价格1 onward is read from the bundle under the same
            // key; names earlier in the array are skipped, and unit name, ID and barcode are set
            // by hand.
            val unitTypes=resources.getStringArray(R.array.goodsPrices).dropWhile{it != "价格1"}
            val unitItem=unitTypes.associateWith { bundle.getString(it,"") }.toMutableMap()
            unitItem["单位名称"]=bundle.getString("单位","")
            unitItem["单位ID"]=bundle.getString("单位ID","")
            unitItem["条码"]=bundle.getString("条码","")
            // The base unit's rate is fixed at 1, and the table shows that cell disabled.
            unitItem["换算率"]="1"
            unitAdapter.add(unitItem)
            // An assistant unit is added only when its ID is positive, so a record with only the
            // second one set shows it as assistant 1.
            arrayOf("辅助单位1","辅助单位2").forEach { unitPlace->
                if(CommonUtils.toInt(bundle.getString("${unitPlace}ID"))>0){
                    // Assistant values start at 换算率 and are read under the unit's prefix, for
                    // example 辅助单位1 combined with 换算率.
                    val assUnitTypes=resources.getStringArray(R.array.goodsPrices).dropWhile{"换算率" != it}
                    val unitItem2=assUnitTypes.associateWith { bundle.getString(BillUtils.concatAll(unitPlace, it),"") }.toMutableMap()
                    unitItem2["单位名称"]=bundle.getString(BillUtils.concatAll(unitPlace, "名称"),"")
                    unitItem2["单位ID"]=bundle.getString(BillUtils.concatAll(unitPlace, "ID"),"")
                    unitItem2["条码"]=bundle.getString(BillUtils.concatAll(unitPlace, "条码"),"")
                    unitAdapter.add(unitItem2)
                }
            }
        }else{
            // A new record starts with an empty base unit at rate 1, and its first code is
            // requested for category 1.
            unitAdapter.add(
                mutableMapOf("换算率" to "1")
            )
            loadingCanceller.requestObjects(ResponseCallbacks.create(this, { resultMap,_->
                var maxCode=resultMap[0]["最大编码"]?:""
                if(maxCode.isEmpty()){
                    maxCode=resultMap[0]["父类编码"]+"001"
                    code.setText(maxCode)
                }else{
                    code.setText(nextCode(maxCode,maxCode))
                }
            }),156,2,1)
        }
    }

    private fun loadUnitList(){
        // Call 128 lists the units the user may pick. In edit mode, call 190 is chained to learn
        // whether cost method and goods attribute may still change; its answer only toggles the
        // two spinners, and the result of 128 is passed on.
        loadingCanceller.querySqlDataWithParams(sqlId = 128, params = ParamsRequestBody(BaseApplication.getUserID())).concatMap {res->
            if(editMode) loadingCanceller.querySqlDataWithParams(sqlId = 190, params = ParamsRequestBody(
                    goodsId,
                    CommonUtils.toInt(bundle.getString("成本算法")),
                    CommonUtils.toInt(bundle.getString("商品属性")),
                    BaseApplication.getUserID()
                )).map { r ->
                val enums = r.toMapList()[0]
                val isCostChanged = isTrue(enums["成本算法变更"])
                val isGoodsAttrChanged = isTrue(enums["属性变更"])
                goodsTypeSpinner.isEnabled = isGoodsAttrChanged
                costMethodSpin?.isEnabled = isCostChanged
                res
            } else Observable.just(res)
        }.subscribe({
            // The list is replaced rather than appended, so a repeated load leaves no duplicates.
            unitList.clear()
            unitList.addAll(it.toMapList().map { rowMap ->
                BillUtils.toStringOrEmpty(rowMap["u_Name"]) to CommonUtils.toInt(rowMap["s_ID"])
            })
        }, { e ->
            DialogUtils.showErrorToast(this, e)
        }).bindToLife(lifecycle)
    }

    /**
     * Error messages appear only inside a focused barcode EditText; with focus anywhere else,
     * nothing is shown.
     */
    override fun showErrorMessage(errorMessage: String?) {
        barCodeLayout.findFocus()?.also {
            if(it is EditText&&it.id==R.id.barCode){
                it.setText(errorMessage)
            }
        }
    }

    private fun saveImageFromUri(uri:Uri, position:Int) {
        // The copy overwrites the slot file, so a new pick replaces the picture in that slot.
        val imageFile = File(externalCacheDir ?: cacheDir, "${position}.jpg")
        try {
            // When the resolver gives no stream, the copy is skipped and the existing slot file is
            // shown.
            contentResolver.openInputStream(uri)?.use { input ->
                val out = FileOutputStream(imageFile)
                input.copyTo(out)
                out.flush()
                out.close()
            }
            showScaledImage(imageFile)
        } catch (e: Exception) {
            e.printStackTrace()
            DialogUtils.showToast(this, "读取图片失败！")
        }
    }


    @SuppressLint("CheckResult")
    private fun showScaledImage(file:File){
        // Scales the file in place to fit 1080 by 1920, then stores it in the slot named by the
        // file, so 3.jpg goes to index 2.
        CommonUtils.scaleImage(file, file, Point(1080, 1920))
            .subscribe({
            val p=CommonUtils.toInt(file.nameWithoutExtension)-1
            add_pic.putItem(p,MelraTra.PicItem(it, file))
        }, { it.printStackTrace() }).bindToLife(lifecycle)
    }

    /**
     * Increments the last letter or digit. On overflow it recurses on the prefix and appends 0 for
     * a digit or A or a for a letter. "A09" gives "A10", "99" gives "100", "AZ" gives "BA", and
     * "Z" gives "A", because an empty prefix returns origin.
     */
    private fun nextCode(maxCode:String,origin:String):String{
        val reserved=maxCode.lastOrNull().let { if(it != null && (it.isDigit() || Regex("[a-z|A-Z]").containsMatchIn(it.toString()))) it else return origin}
        val nextLetter=reserved+1
        return if (nextLetter.isLetter() || nextLetter.isDigit()){
            maxCode.substring(0, maxCode.lastIndex) + nextLetter
        } else{
            // Only digits carry a 1 into an empty prefix, so 9 becomes 10 while z becomes a.
            val nextNext=if(reserved.isDigit()) "1" else ""
            val replenish=if(reserved.isDigit()) '0' else if(reserved.isUpperCase()) 'A' else 'a'
            BillUtils.concatAll(nextCode(maxCode.substring(0, maxCode.lastIndex),nextNext),replenish)
        }
    }


    override fun initLayout(){
        setContentView(R.layout.activity_goods_add)
    }

    override fun initViews(){
        toolbar = findViewById(R.id.toolbar)
        setToolbar(toolbar)
    }

    override fun onActionViewClick() {
        super.onActionViewClick()
        when {
            // Checks run in order and only the first failing one shows a toast; the last branch
            // both validates the units and decides whether to submit.
            code.length()==0 -> {
                DialogUtils.showToast(this, "请输入商品编码")
            }
            // Codes and names containing a single quote are refused.
            code.text.toString().contains('\'') -> {
                DialogUtils.showToast(this, "非法录入字符'")
            }
            name.length()==0 -> {
                DialogUtils.showToast(this, "请输入商品名称")
            }
            name.text.toString().contains('\'') -> {
                DialogUtils.showToast(this, "非法录入字符'")
            }
            barCodeLayout.run{
                // Empty barcodes count as distinct values via their row index
                val c=(0..2).filter {index->
                    getChildAt(index)?.findViewById<View>(R.id.barCode) != null
                }.map {index->
                    val text: CharSequence=(getChildAt(index).findViewById<View>(R.id.barCode) as TextView).text.toString()
                    if(text.isEmpty()) index.toString()
                    else text
                }.toSet().size
                var gt: Boolean=false
                var gTip: String=""
                if (noDuplicateBarcode && c != childCount) {
                    DialogUtils.showToast(this@GoodsAddActivity, "多个单位的条码相同")
                    gt = false
                }else if(unitAdapter.getItems().subList(1, unitAdapter.getItems().size).withIndex().any { (index, item) ->
                            if(CommonUtils.toBigDecimal(item["换算率"]).toDouble()<=0.0){
                                gTip="请输入" + (if (index!=0) "辅助单位" + index else "基本单位") + "换算率"
                                return@any true
                            }else if(CommonUtils.toInt(item["单位ID"]) <=0){
                                gTip="请选择" + (if (index!=0) "辅助单位" + index else "基本单位") + "单位"
                                return@any true
                            }else return@any false }){
                    DialogUtils.showToast(this@GoodsAddActivity, gTip)
                    gt = false
                }else{
                    gt=true
                }
                gt
            }->{
                // Call 136 reads these values by position: ID, code, name, mnemonic, cost method,
                // alias, spec, the unit field and the first barcode. Then follow three ID and rate
                // pairs, category, user, two more barcodes, serial mode, three price strings,
                // goods type and fixed trailing values.
                mutableListOf<Any>(goodsId, code.text.toString(), name.text.toString(), fastCode.text.toString(), costMethod,
                        alias.text.toString(), spec.text.toString(), unit.text.toString(), findViewById<TextView>(R.id.barCode).text.toString()
                ).run {
                    val priceArray=resources.getStringArray(R.array.goodsPrices).dropWhile { "价格1" != it }.toMutableList()
                    // Moves the eleventh price name to sixth place, so p0…p10 becomes p0…p4, p10,
                    // p5…p9; this needs at least eleven names from 价格1 on.
                    priceArray.add(5, priceArray.removeAt(10))
                    for (unitSeries in 1..3) {
                        // Assistant rows that do not exist are read from an empty map.
                        val item = unitAdapter.getItems().getOrElse(unitSeries) { emptyMap() }
                        add(CommonUtils.toInt(item["单位ID"]))//辅助单位
                        add(CommonUtils.toBigDecimal(item["换算率"]).toDouble())
                    }
                    add(parentCategoryId)//上级名称ID
                    add(BaseApplication.getUserID())
                    (1..2).forEach { al ->
                        add(barCodeLayout.getChildAt(al)?.findViewById<TextView>(R.id.barCode)?.text?.toString() ?: "")
                    }
                    add(serialNumMan)//序列号管理
                    for (index in 1..3) {
                        val item = unitAdapter.getItems().getOrElse(index) { emptyMap() }
                        val builder = StringBuilder()
                        for (priceName in priceArray) {
                            // Each unit's prices become one comma-separated string in priceArray
                            // order, such as "12.5,0.0,3.0", and the trailing comma is removed
                            // next.
                            builder.append(CommonUtils.toBigDecimal(item[priceName]).toDouble())
                            builder.append(',')
                        }
                        builder.deleteCharAt(builder.lastIndex)
                        add(builder)
                    }
                    add(goodsType)
                    add("Android")
                    add(0)
                    add("")
                    showLoadingDialog(false)
                    // Call 136 saves the record first and only then are pictures uploaded; every
                    // response passes through SuccessFilter, and the results are combined by
                    // BooleanAndCombiner.
                    loadingCanceller.querySqlDataWithParams(sqlId = 136, params = ParamsRequestBody(this)).concatMap(PicUploadFunction(this@GoodsAddActivity))
                            .map(SuccessFilter)
                            .reduce(BooleanAndCombiner).toObservable()
                            .subscribe({
                                DialogUtils.showToast(this@GoodsAddActivity, "提交成功")
                                // Result code 136 hands the entered name back to the caller.
                                setResult(136, Intent().apply {
                                    putExtra("name", name.text.toString())
                                })
                                setAddToTop(true)
                                finish()
                            }, { e ->
                                DialogUtils.showErrorToast(this@GoodsAddActivity, e)
                                setAddToTop(true)
                            }).bindToLife(lifecycle)
                }
            }
        }
    }

	private object NonEmptyPredicate : Function1<String, Boolean> {
		override fun invoke(text: String): Boolean {
			return text.isNotEmpty()
		}
	}

	private object IntParser : Function1<String, Int> {
		override fun invoke(text: String) = CommonUtils.toInt(text)

	}

	/**
	 * Logs the error and substitutes a File built from an empty path.
	 */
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
	 * Copies the captured map into the incoming one and returns it, so captured entries win on
	 * equal keys.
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
			// Re from call 136 is the saved record's ID; a negative Re throws its Mess text, which
			// ends the chain in the submit's error handler.
			val result = CommonUtils.toInt(data[0]["Re"])
			if(result < 0)
				throw IllegalArgumentException(data[0]["Mess"] ?: "提交失败")
			// Originals upload with 0 and 0 after the record ID, and scaled copies with 0 and 1.
			val itemID = 0
			val melraTra = activity.findViewById<MelraTra>(id.add_pic)
			val photoList = melraTra.listData
				.filter { it.file.exists() }.toList()
			// Each known serial is sent with the negated record ID and the serial, carrying a File
			// built from an empty path as its body.
			val fileTasks = activity.imageSerialList.map { id ->
				activity.loadingCanceller.uploadBillFile("${BaseApplication.getUID()}/${BaseApplication.getBookName()}", ParamsRequestBody(-result, CommonUtils.toInt(File(activity.externalCacheDir ?:
				activity.cacheDir, "$id.jpg").nameWithoutExtension)).formatParams(false), FileRequestBody(File(""))) } + photoList
				.map {
					activity.loadingCanceller.uploadBillFile("${BaseApplication.getUID()}/${BaseApplication.getBookName()}", ParamsRequestBody(result, itemID, itemID).formatParams(false), FileRequestBody(it.file)) } + photoList.map {
				// Scaled copies get a time-based name next to the original and are fitted to 720
				// by 1280.
				val scaledFile = File(it.file.parent, "${System.currentTimeMillis()}.jpg")
				CommonUtils.scaleImage(it.file, scaledFile, Point(720, 1280))
					.flatMap(BitmapUploadFunction(scaledFile, this, result)) }
			// concat runs the uploads one after another, so a failing upload stops the rest; with
			// nothing to upload, the save response itself is passed on.
			return if (fileTasks.isNotEmpty()) Observable.concat(fileTasks) else Observable.just(r)
		}
	}

	private class BitmapUploadFunction(private val file: File,
	                                   private val picUploadFunction: PicUploadFunction,
	                                   private val i: Int) : Function<Bitmap, Observable<BaseResponse>> {
		/**
		 * The decoded bitmap is not used; the file written by scaleImage is uploaded with the
		 * record ID, 0 and 1.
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
			// A single false result makes the combined result false.
			return t1 && t2
		}
	}

	private object SuccessFilter : Function<BaseResponse, Boolean> {
		override fun apply(t: BaseResponse): Boolean {
			return t.requireSuccess()
		}
	}

	/**
	 * Serves as the initializer of the lazy unitAdapter; the adapter is an inner class so its rows
	 * can reach the activity's views.
	 */
	private class BarCodeAdapterFactory(val activity: GoodsAddActivity)
		: () -> BarCodeAdapterFactory.BarCodeAdapter {
		override fun invoke(): BarCodeAdapter {
			return BarCodeAdapter()
		}

		inner class BarCodeAdapter : BaseListAdapter<MutableMap<String, String>>() {
			private var basicViewType = 0
			private val barCodeViewType: Int = 1

			override fun getItemViewType(position: Int): Int {
				// Only position 0 uses the header layout.
				return if (position == 0) basicViewType else barCodeViewType
			}

			override fun createItemViewHolder(parent: ViewGroup, viewType: Int)
					: ViewHolder<MutableMap<String, String>> {
				val itemView = LayoutInflater.from(activity).inflate(
					if (viewType == basicViewType) R.layout.basic_item
					else R.layout.item_table_goods_edit_fragment, parent, false)
				return PriceRowViewHolder(this, itemView, itemView)
			}

			override fun add(item: MutableMap<String, String>): Int {
				return super.add(item).also {
					// Every unit row added after the header also gets a barcode row, so barcode
					// row i belongs to item i+1. The label counts the new item: the second item is
					// the base unit and the fourth is assistant unit 2.
					if (itemCount > 1) {
						val itemView = LayoutInflater.from(activity).inflate(R.layout.barcode_item,
							activity.findViewById<LinearLayout>(id.barCodeLayout), false)
						activity.findViewById<LinearLayout>(id.barCodeLayout).addView(itemView)
						val barCode = itemView.findViewById<TextView>(R.id.barCode)
						val barCodeScan = itemView.findViewById<View>(R.id.barCodeScan)
						itemView.findViewById<TextView>(R.id.textView70).text = (if (itemCount == 2) "基本单位"
						else "辅助单位" + (itemCount - 2)) + "条码"
						// Shows the barcode already stored in the map just added.
						barCode.text = getItemOrNull(itemCount - 1)!!["条码"]
						barCodeScan.setOnClickListener(ScanButtonClickListener(this, item, barCode))
					}
				}
			}

			override fun removeAt(position: Int): MutableMap<String, String>? {
				// Before removing, typed barcodes are copied back into their maps, because the
				// barcode rows are refilled from the maps afterwards.
				activity.findViewById<LinearLayout>(id.barCodeLayout).children.forEachIndexed { i, view ->
					getItemOrNull(i + 1)?.set("条码", view.findViewById<TextView>(R.id.barCode).text.toString())
				}
				return super.removeAt(position)?.also {
					// Barcode rows are offset by one from items, so removing item 3 drops row 2.
					activity.findViewById<LinearLayout>(id.barCodeLayout).removeViewAt(position - 1)
					activity.findViewById<LinearLayout>(id.barCodeLayout).children.forEachIndexed { i, view ->
						val textView70 = view.findViewById<TextView>(R.id.textView70)
						val barCode = view.findViewById<TextView>(R.id.barCode)
						val barCodeScan = view.findViewById<View>(R.id.barCodeScan)
						// Labels and listeners are rebuilt so each row names, and scans into, the
						// map now at its position.
						textView70.text = (if (i == 0) "基本单位" else "辅助单位" + i) + "条码"
						barCode.text = getItemOrNull(i + 1)!!["条码"]
						barCodeScan.setOnClickListener(ScanButtonClickListener(this, getItemOrNull(i + 1)!!, barCode))
					}
				}
			}

			fun getBasicViewType() = basicViewType
		}

		/**
		 * One row of the unit table. Row 0 names the columns (the price names of
		 * R.array.goodsPrices, which it maps to themselves); every later row is one unit, row 1
		 * the base unit, whose conversion rate stays 1. The cells edit the unit's map in place;
		 * 单位名称 is picked from the units of call 128. The header adds assistant units (two at
		 * most), and an assistant row removes itself.
		 */
		inner class PriceRowViewHolder(private val units: BarCodeAdapter, private val row: View, view: View)
			: BaseListAdapter.ViewHolder<MutableMap<String, String>>(view) {
			override fun bind(adapter: BaseListAdapter<MutableMap<String, String>>, position: Int,
			                  item: MutableMap<String, String>) {
				val columns = units.getItemOrNull(0)?.keys?.toList() ?: emptyList()
				val cells = row.findViewById<LinearLayout>(R.id.scrolllayout)
				val action = row.findViewById<TextView>(R.id.accountname)
				cells.removeAllViews()
				row.findViewById<TextView>(R.id.accountno).text = when (position) {
					0 -> "单位"
					1 -> "基本单位"
					else -> "辅助单位" + (position - 1)
				}
				// The header offers adding while fewer than four items exist (header, base and two
				// assistants); assistant rows offer removal, and the base row has no action.
				action.text = if (position == 0 && units.itemCount < 4) "添加" else if (position > 1) "删除" else ""
				action.setOnClickListener {
					if (position == 0 && units.itemCount < 4) {
						units.add(mutableMapOf("换算率" to ""))
						units.refresh()
					} else if (adapterPosition > 1) {
						units.removeAt(adapterPosition)
						units.refresh()
					}
				}
				// Cells are 90 dp wide, for example 180 px at density 2.
				val width = (90 * activity.resources.displayMetrics.density).toInt()
				for (column in columns) {
					// Header cells and the unit-name cell are plain text; all other cells are
					// decimal number inputs.
					val cell: TextView = if (position == 0 || column == "单位名称") TextView(activity)
					else EditText(activity).apply {
						inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
						// The base unit's rate is locked at 1.
						isEnabled = !(position == 1 && column == "换算率")
						setText(if (position == 1 && column == "换算率") "1" else item[column] ?: "")
						addTextChangedListener(object : TextWatcher {
							override fun afterTextChanged(s: Editable?) {
								// Writes straight into the row's map, which the submit reads
								// later.
								item[column] = s?.toString() ?: ""
							}

							override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

							override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
						})
					}
					if (position == 0) cell.text = column
					else if (column == "单位名称") {
						cell.text = item["单位名称"]?.takeIf { it.isNotEmpty() } ?: "请选择"
						cell.setOnClickListener {
							// Picking a unit stores both its name and its ID; unitList stays empty
							// until call 128 returns.
							val names = activity.unitList.map { it.first }.toTypedArray()
							AlertDialog.Builder(activity).setItems(names) { _, which ->
								item["单位名称"] = activity.unitList[which].first
								item["单位ID"] = activity.unitList[which].second.toString()
								cell.text = activity.unitList[which].first
							}.show()
						}
					}
					cell.gravity = Gravity.CENTER
					cells.addView(cell, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
				}
			}
		}

		/**
		 * Scans a unit's barcode with the camera sheet into the row's barcode field and the unit's
		 * map.
		 */
		inner class ScanButtonClickListener(private val units: BarCodeAdapter,
		                                    private val item: MutableMap<String, String>,
		                                    private val barCode: TextView) : View.OnClickListener {
			override fun onClick(v: View) {
				val scanner = ScanSheetFragment()
				scanner.setResultListener { result ->
					barCode.text = result.text
					// The scan writes into both the field and the map, so the value survives a
					// rebind.
					item["条码"] = result.text
					scanner.dismiss()
					false
				}
				scanner.show(activity.supportFragmentManager, "scanner")
			}
		}
	}
}
