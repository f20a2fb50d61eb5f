/*
 * Filter screen for order goods lists that checks permissions before opening BaseListFragment2. On
 * search it loads the "ordergoods" config. Only inside the load callback does it check access,
 * build the bundle from its arguments and the typed dates, and show the list, so nothing opens
 * until loading finishes.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.ConfigLoader
import utils.DialogUtils

class OrderGoodsFilterFragment : BillReportSearchFragment() {

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.search -> {
        ConfigLoader(context, "ordergoods").load(object : ConfigLoader.PermissionCallback {
          override fun onLoaded(loadedMap: ConfigLoader.ConfigMap) {
            // The argument is shifted down by one, so an argument of 1 gives 0 and 3 gives 2;
            // other results skip the permission check.
            val billState = arguments!!.getInt("billState", 0) - 1

            // State 0 needs the 业务草稿 entry and state 2 the 经营历程 entry; a false entry shows the
            // forbidden toast and returns without opening the list.
            if ((billState == 0 && !loadedMap["业务草稿"]!!) ||
                    (billState == 2 && !loadedMap["经营历程"]!!)) {
              DialogUtils.showToastRes(context, R.string.author_forbidden)
              return
            }

            val bundle = Bundle(arguments!!)
            requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString().let {
              bundle.putString("startdate", it)
            }
            requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString().let {
              bundle.putString("enddate", it)
            }
            // Overwrites the copied billState, so BaseListFragment2 receives the shifted value.
            bundle.putInt("billState", billState)
            // The name argument serves as both the type name and the title prefix.
            bundle.putString("ordertypename", arguments?.getString("name"))
            bundle.putString("title", arguments?.getString("name") + "列表")

            val fragment = BaseListFragment2()
            fragment.arguments = bundle
            (activity as BaseFragmentActivity).showFragment(fragment)
          }
        })
      }
      else -> super.onClick(v)
    }
  }

  /**
   * Two rows are spinners with empty name keys; the others are text inputs or pickers.
   */
  override fun getShowItems(): List<BillShownItem> {
    return listOf(
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("stockid", "仓库", "stock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem("billState", "单据状态", "", ViewType.Spinner.toFlag()),
            BillShownItem("auditStatus", "审核状态", "", ViewType.Spinner.toFlag()),
            BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT)
    )
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
