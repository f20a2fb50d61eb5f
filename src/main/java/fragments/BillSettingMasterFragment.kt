/*
 * Sets up the base setting screen with no fixed rows and with master names taken from the
 * mainItems argument, each open by default.
 */
package fragments

import android.os.Bundle
import android.view.View

class BillSettingMasterFragment : BillSettingBaseFragment() {
    /**
     * These are assigned before super because the base onViewCreated reads them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fixedItemNames = listOf()
        settingKey = "bill_setting_master"
        fragmentTitle = arguments?.getString("title", "") ?: ""
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getMasterItems(): List<MainInputInfo> {
        val item = arguments?.getStringArray("mainItems") ?: arrayOf()
        return item.map { MainInputInfo(it, true) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
