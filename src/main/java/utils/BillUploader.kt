/*
 * Uploads the chosen rows of a bill list one after another and reports how many succeeded and
 * failed. showSubmitTypeDialog sets the submit mode and calls uploadNextBill, which loads the next
 * chosen row from the order database and submits it. The submitter's finish callback records the
 * result in that row, advances currentIndex and calls uploadNextBill again, until no chosen row is
 * left. submitPendingBills only marks the chosen rows in the database and uploads nothing.
 */
package utils

import android.content.Context
import app.bill.BillData
import app.calc.BillSubmitter
import app.calc.LabeledItem
import app.calc.OrderDbHelper
import com.fensatra.t1fxzyb.activity.BaseApplication

class BillUploader(val context: Context, private val report: UploadCallback) {

    interface UploadCallback {
        fun onUploadFinished(success: Boolean, successCount: Int, failCount: Int)
    }

    var bills = emptyList<Map<String, String>>()
    val billDatabase = OrderDbHelper(context, BaseApplication.getFile())
    var currentIndex = 0
    /**
     * Index of the chosen dialog item: 0 gives setSubmit(false), 1 gives setSubmit(true), and it
     * is also used as a SubmitMode ordinal.
     */
    var submitMode = 0
    var successCount = 0
    var failCount = 0

    private val uploader = object : BillSubmitter(context) {
        public override fun onSubmitFinished(success: Boolean, message: String?, flag: Boolean, data: BillData?) {
            val orderMap = bills[currentIndex] as MutableMap<String, String>
            val orderNo = orderMap["单据编号"]
            if (success) {
                successCount++
                orderMap["success"] = "1"
                // On success data must be non-null. Clearing choice keeps this row out of later
                // scans, while a failed row stays chosen and is retried on the next run.
                orderMap["平台编号"] = data!!.povName
                orderMap["choice"] = "0"
                billDatabase.markSubmitted(data.itemCount.toString(), orderMap["单据ID"] ?: "", false, data.povName, data.getUUID2())
                DialogUtils.showToast(this@BillUploader.context, String.format("单据:%s%s\n", orderNo, message))
            } else {
                failCount++
                if ((data?.itemCount ?: 0) > 0) {
                    DialogUtils.showToast(this@BillUploader.context, String.format("%s:因%s过账失败\n", orderNo, message))
                } else {
                    DialogUtils.showToast(this@BillUploader.context, String.format("%s上传失败:%s\n", orderNo, message))
                }
            }
            // The index must advance before the next scan, because a failed row keeps its choice
            // flag and rescanning from the same index would submit it again without end.
            currentIndex++
            uploadNextBill()
        }
    }

    private fun uploadNextBill() {
        // Example: with choices "0","1","0","1" and currentIndex 0 this yields row 1, then row 3
        // after its callback, then -1. An empty list or an index past the end also yields -1.
        val selectedOne = (currentIndex..bills.lastIndex).firstOrNull { CommonUtils.isTrue(bills[it]["choice"]) } ?: -1
        val billData = if (selectedOne >= 0) {
            BillData(billDatabase.getOrderById(bills[selectedOne]["单据ID"]!!)).also {
                // The row is submitted either way, so its result is written back to it.
                currentIndex = selectedOne
                if (it.subItems.isNotEmpty()) {
                    it.setSubmit(submitMode != 0)
                }
            }
        } else null

        if (billData == null) {
            report.onUploadFinished(false, successCount, failCount)
            successCount = 0
            failCount = 0
            currentIndex = 0
            submitMode = 0
        } else {
            // The mode argument is read from the submitter object, not from this class's
            // submitMode field.
            uploader.submit(billData, uploader.submitMode)
        }
    }

    fun submitPendingBills() {
        // Each chosen row is marked with empty values, and the report counts every one of them as
        // a success with zero failures. The rows' choice flags and the counters are left
        // unchanged.
        val finishedList = bills.filter { CommonUtils.isTrue(it["choice"]) }
        report.onUploadFinished(true, finishedList.map {
            billDatabase.markSubmitted("", it["单据ID"] ?: "", true, "", "")
        }.size, 0)
    }

    fun showSubmitTypeDialog() {
        val resetAndUpload = {
            currentIndex = 0
            successCount = 0
            failCount = 0
            uploader.setSelectedOption(LabeledItem(BillSubmitter.SubmitMode.values()[submitMode], ""))
            uploadNextBill()
        }
        // The type is read from the first row only, so bills must not be empty; an unknown type
        // maps to 0.
        var orderType = BillUtils.getBillTypeMap()[bills[0]["单据类型"]] ?: 0

        val items = arrayOf("草稿", "过账单")
        // This type skips the dialog and always uses mode 1.
        if (orderType == 1002) {
            submitMode = 1
            resetAndUpload()
        } else {
            if (BillUtils.isPrepayType(orderType)) {
                items[1] = "保存订单"
            }
            DialogUtils.showSingleChoiceDialog(context, "提交类型", items, true, object : DialogUtils.OnSingleChoiceConfirm {
                override fun onItemChosen(value: String?, which: Int) {
                    if (which >= 0) {
                        submitMode = which
                        resetAndUpload()
                    }
                }
            })
        }
    }
}
