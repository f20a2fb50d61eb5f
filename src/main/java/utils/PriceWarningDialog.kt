/*
 * Guards a bill against being posted below the minimum sale price or below cost, and reports the
 * outcome through onResult as -1, 0 or 1. loadConfig must run first: it merges four asynchronous
 * config loads into configMap and calls initOver once a shared counter reaches zero. checkInfo
 * then either goes straight to checkPrice or first lists the offending items in a dialog built by
 * showListDialog. checkPrice passes the bill, refuses it or asks for a password, and calls itself
 * again after each attempt until the password matches or the user cancels.
 */
package utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

import adapters.TableAdapter
import app.bill.BillData
import capture.DataLoader
import com.fensatra.light.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.getStringOrElse
import unnamed.toIterable

class PriceWarningDialog(val context: Context, val priceGroup: Int) {

    /**
     * Called with 1 when posting may go on and 0 when the user cancels. It gets -1 when a
     * below-minimum check has no password configured and is not allowed.
     */
    var onResult: ((Int, Boolean) -> Unit)? = null

    private var dataLoader: DataLoader = DataProviderFactory.createDataProvider(context, 3)
    /**
     * Until loadConfig has filled this map, every flag read below is null and counts as false.
     */
    val configMap = ConfigLoader.ConfigMap()
    /**
     * Holds the last password typed into the prompt; checkInfo clears it so that each check starts
     * without a matched password.
     */
    private var lastPrice = ""

    fun loadConfig(initOver: (Boolean) -> Unit) {
        // Each loader decrements this once, so initOver(true) fires after all four onLoaded calls.
        // A load that never reports leaves it unfired.
        var count = 4
        val orderTypeLoader = ConfigLoader(context, "order_type_conf").apply {
            setTypeId(priceGroup)
            setClient(dataLoader)
            load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(map: ConfigLoader.ConfigMap) {
                    configMap.putAll(map)
                    if (--count <= 0) {
                        initOver(true)
                    }
                }
            })
        }
        val systemLoader = ConfigLoader(context, "systemconfig").apply {
            setTypeId(priceGroup)
            setClient(dataLoader)
            load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(map: ConfigLoader.ConfigMap) {
                    configMap.putAll(map)
                    if (--count <= 0) {
                        initOver(true)
                    }
                }
            })
        }
        val ordergoodsLoader = ConfigLoader(context, "ordergoods").apply {

            setClient(dataLoader)
            load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(map: ConfigLoader.ConfigMap) {
                    configMap.putAll(map)
                    if (--count <= 0) {
                        initOver(true)
                    }
                }
            })
        }
        val orderTypeLoader2 = ConfigLoader(context, "order_type_conf").apply {
            setTypeId(priceGroup)
            setClient(dataLoader)
            load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(map: ConfigLoader.ConfigMap) {
                    configMap.putAll(map)
                    if (--count <= 0) {
                        initOver(true)
                    }
                }
            })
            // Only this last loader reports errors, and it does so by calling initOver(false).
            setErrorCallback(object : ConfigLoader.ErrorCallback {
                override fun onError(message: String?) = initOver(false)
            })
        }
    }

    private fun checkPrice(lowPrice: Boolean, isWeighed: Boolean) {
        val priceGroupVal = if (lowPrice) ConfigLoader.getNumericValues()["低于最低售价过账控制密码" + priceGroup] as Double? else ConfigLoader.getNumericValues()["低于成本过账控制密码" + priceGroup] as Double?
        var priceNum = if (priceGroupVal == null) 0.0 else priceGroupVal
        // A configured value of 1234.0 becomes "1234", dropping any fraction. A missing or zero
        // value becomes empty, which means no password is set.
        val priceGroupStr = if (priceNum == 0.0) "" else priceNum.toLong().toString()

        // Only weighed bills consult the configuration; all other bills count as allowed.
        val belowSaleCost = if (isWeighed) {
            java.lang.Boolean.TRUE == configMap["允许低于最低售价过账"]
        } else {
            true
        }
        // A missing password blocks the bill only for the below-minimum check, and only when that
        // check is not allowed.
        if (lowPrice && priceGroupStr.isEmpty() && !belowSaleCost) {
            if (onResult != null) {
                onResult!!(-1, lowPrice)
            }
        } else if (lowPrice && belowSaleCost) {
            if (onResult != null) {
                onResult!!(1, lowPrice)
            }
        } else {
            // For the cost check with no password configured, both strings are empty after
            // checkInfo, so the bill passes at once.
            if (priceGroupStr == lastPrice) {
                if (onResult != null) {
                    onResult!!(1, lowPrice)
                }
            } else {
                val title = if (lowPrice) "请输入低于最低售价过账密码" else "请输入成本价过账密码"
                val localPriceStr = priceGroupStr
                DialogUtils.showTextInputDialog(context, title, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, false, object : DialogUtils.OnTextConfirm {
                    override fun onTextConfirmed(text: String?, isNeutral: Boolean) {
                        if (!isNeutral) {
                            // The text must be non-null. The recursive call compares the new value
                            // again, so a wrong entry shows a toast and reopens the prompt, while
                            // a match returns 1.
                            lastPrice = text!!
                            if (localPriceStr != lastPrice) {
                                DialogUtils.showToast(context, "密码错误，请检查后重试！")
                            }
                            checkPrice(lowPrice, isWeighed)
                        } else {
                            if (onResult != null) {
                                onResult!!(0, lowPrice)
                            }
                        }
                    }
                })
            }
        }
    }

    @SuppressLint("InflateParams")
    // 弹出列表窗
    fun showListDialog(titleNames: Array<String>?, list: List<Map<String, String>>, title: String,
                       listener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnClickListener) {

        val internalAdapter = object : TableAdapter(context) {
            override fun bindRow(viewHolder: TableAdapter.RowHolder, position: Int) {
                val data = getItem(position) as Map<String, String>?
                if (data != null) {
                    var count = 0
                    for (textView in viewHolder.cells) {
                        val index = count++
                        textView.text = if (index < this.columns.size) {
                            if (this.columns[index].contains("价")) {
                                if (showAmount) CommonUtils.formatMoneyScale(data[this.columns[index]], BillUtils.scale) else "***"
                            } else if (this.columns[index].contains("数量")) {
                                CommonUtils.formatMoneyScale(data[this.columns[index]], BillUtils.priceScale)
                            } else {
                                data[this.columns[index]]
                            }
                        } else {
                            // continue skips the text assignment, so cells beyond the column count
                            // are hidden and keep whatever text they had.
                            textView.visibility = View.GONE
                            continue
                        }
                    }
                }
            }
        }
        val view = LayoutInflater.from(context).inflate(R.layout.bluetoothlist, null, false).apply {
            setPadding(0, 0, 0, 0)
        }
        val listView = view.findViewById<ListView>(R.id.listView)
        val textView = view.findViewById<TextView>(R.id.textView)
        val relativeLayout = view.findViewById<LinearLayout>(R.id.relativeLayout)
        textView.text = title
        internalAdapter!!.attachListView(listView, false)
        internalAdapter.setColumns(titleNames)
        internalAdapter.addAll(list)
        (relativeLayout.parent as ViewGroup).run {
            this.removeView(relativeLayout)
            this.addView(relativeLayout, 0)
        }
        listView.adapter = internalAdapter
        AlertDialog.Builder(context).apply {
            this.setView(view)
            // The dialog can only be closed with its buttons, and the positive button exists only
            // when a listener is given.
            this.setCancelable(false)
            listener?.run {
                this@apply.setPositiveButton(R.string.confirm, listener)
            }
            this.setNegativeButton(R.string.cancle, cancelListener)
            val dialog: Dialog = this.create()
            dialog.show()
        }

    }

    @Throws(JSONException::class)
    fun checkInfo(billData: BillData, isLowPrice: Boolean, prices: String) {
        lastPrice = ""
        // When the prompt setting for this check is off or missing, no list is shown and the
        // password logic runs directly.
        if (!(
                        if (isLowPrice) {
                            val value = configMap["录入单据时低于最低售价提示"] as Boolean?

                            value ?: false
                        } else {
                            val value = configMap["录入单据时低于成本过账显示提示信息"] as Boolean?

                            value ?: false
                        }
                        )) {
            checkPrice(isLowPrice, billData.isWeighed)
        } else if (!isLowPrice && (configMap["低于成本价允许过账"] as Boolean?) == true) {
            if (onResult != null) {
                onResult!!(1, isLowPrice)
            }
        } else {
            val titleNames = context.resources.getStringArray(R.array.warningColumn)
            val keys = arrayOf("Prod_Name", "pDW_Name", "Stor_Name", "Ss_Name", "DisPrice", "Remark")
            val titleText = if (isLowPrice) "是否低于最低价售价继续过账" else "是否低于成本价继续过账"
            val overList = ArrayList<Map<String, String>>()
            // Each JSON object becomes one row, where the i-th column title gets the value of the
            // i-th key or an empty string. The title array must therefore have no more than six
            // entries, and a malformed prices string throws JSONException.
            JSONArray(prices).toIterable<JSONObject>().forEach {
                val map = HashMap<String, String>()
                var index = 0
                for (name in titleNames) {
                    map[name] = it.getStringOrElse(keys[index], "")
                    index++
                }
                overList.add(map)
            }

            // Confirming continues to the password check, and cancelling reports 0.
            showListDialog(titleNames, overList, titleText, DialogInterface.OnClickListener { dialog, which -> checkPrice(isLowPrice, billData.isWeighed) }, DialogInterface.OnClickListener { dialog, which ->
                if (onResult != null) {
                    onResult!!(0, isLowPrice)
                }
            })
        }
    }
}
