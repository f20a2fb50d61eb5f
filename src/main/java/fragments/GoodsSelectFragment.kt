/*
 * Sets up a bill detail column settings screen. Before the parent's onViewCreated runs, it sets
 * the settings key, the fixed column names (account and expense columns for cash-flow order types,
 * goods columns otherwise) and the title from arguments.
 */
package fragments

import android.os.Bundle
import android.view.View

import utils.BillUtils

class GoodsSelectFragment : BillSettingBaseFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        settingKey = "bill_setting_detail"
        fixedItemNames =
            if (BillUtils.isCashFlowType(_orderTypeId))
                listOf("账户名称", "账户编码", "费用名称", "费用编码", "金额")
            else listOf("名称", "编码", "数量", "单位", "单价")

        fragmentTitle = arguments?.getString("title", "") ?: ""
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Column names come from the goodsItems argument, and a missing array gives an empty list.
     */
    override fun getMasterItems(): List<MainInputInfo> {
        // the first eight items are selected by default
        return (arguments?.getStringArray("goodsItems") ?: arrayOf()).mapIndexed { index, name ->
            MainInputInfo(name, index < 8)
        }
    }

    override fun shouldShowExtra(): Boolean {
        super.shouldShowExtra()
        // When setResult is true, the activity returns result code 89 and closes, and the parent's
        // return value is discarded.
        val show = arguments?.getBoolean("setResult", false) == true
        if (show) {
            activity?.setResult(89)
            activity?.finish()
        }
        return show
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
