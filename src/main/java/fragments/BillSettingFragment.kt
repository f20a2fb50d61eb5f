/*
 * Settings screen for one order type, whose switches are bound to preferences scoped by that
 * type's id, so each type keeps separate values. After binding, rows are shown or hidden in
 * label-and-control pairs, with each control copying its label's visibility. The order-type id and
 * the build flag decide those visibilities. The two setting links open further fragments with
 * copied arguments. shouldShowExtra also posts an activity result.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.goods.BuildConfig
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import extensions.bindSwitch
import utils.BillUtils
import utils.PreferenceHelper
import views.SwitchBtn

class BillSettingFragment : ToolbarFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_billorder_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be created with arguments; a missing bundle throws here.
        val arguments = this.arguments!!
        val title = arguments.getString("title", "")
        fragmentTitle = title
        // Falls back to type 1 when no id was passed.
        val orderTypeId = arguments.getInt("ordertypeid", 1)

        // Preferences are per order type, so the same keys hold different values for each type.
        val sp = PreferenceHelper.getBookPreferences(requireContext(), orderTypeId)

        val switchInsertEnd = view.findViewById<SwitchBtn>(R.id.switch_insert_end)
        // Each switch is tied to its own key; switch_merge and scanFocus pass true where the
        // others pass false.
        switchInsertEnd.bindSwitch(sp, "insertEnd", false)

        val switchMerge = view.findViewById<SwitchBtn>(R.id.switch_merge)
        switchMerge.bindSwitch(sp, "mergeGoods", true)

        val strictly = view.findViewById<SwitchBtn>(R.id.strictly)
        strictly.bindSwitch(sp, "strictly", false)

        view.findViewById<SwitchBtn>(R.id.scanFocus).bindSwitch(sp, "focusInput", true)

        val scanMode = view.findViewById<SwitchBtn>(R.id.scanEdit)
        scanMode.bindSwitch(sp, "scanEdit", false)

        view.findViewById<TextView>(R.id.master_settings).setOnClickListener(this)
        view.findViewById<TextView>(R.id.detail_settings).setOnClickListener(this)

        // Header and detail item settings are only offered in the pro build
        requireView().findViewById<TextView>(R.id.master_settings).visibility = if (BuildConfig.isPro) View.VISIBLE else View.GONE
        // The detail link copies the master link's visibility, so both appear or hide together.
        requireView().findViewById<TextView>(R.id.detail_settings).visibility = requireView().findViewById<TextView>(R.id.master_settings).visibility

        val zeroFilterTitle = requireView().findViewById<TextView>(R.id.textView1)
        zeroFilterTitle.visibility = if (BillUtils.isCashFlowType(orderTypeId)) View.GONE else View.VISIBLE

        // Despite its name, this is the insert-end switch; it hides with textView1 for cash-flow
        // types.
        val zeroFilter = requireView().findViewById<SwitchBtn>(R.id.switch_insert_end)
        zeroFilter.visibility = requireView().findViewById<TextView>(R.id.textView1).visibility

        // The text with id zeroFilter labels the strictly switch, and both are shown only for
        // prepay types.
        val strictlyText = requireView().findViewById<TextView>(R.id.zeroFilter)
        strictlyText.visibility = if (BillUtils.isPrepayType(orderTypeId)) View.VISIBLE else View.GONE

        val switchStrictly = requireView().findViewById<SwitchBtn>(R.id.strictly)
        switchStrictly.visibility = requireView().findViewById<TextView>(R.id.zeroFilter).visibility

        // Hidden for cash-flow types and type 1002; the merge switch and both scan-focus controls
        // follow this label.
        requireView().findViewById<TextView>(R.id.textView2).visibility =
            if (BillUtils.isCashFlowType(orderTypeId) || orderTypeId == 1002) View.GONE else View.VISIBLE

        val mergeCheck = requireView().findViewById<SwitchBtn>(R.id.switch_merge)
        mergeCheck.visibility = requireView().findViewById<TextView>(R.id.textView2).visibility

        // The scan-edit row is always hidden, though its switch stays bound to "scanEdit".
        requireView().findViewById<TextView>(R.id.scanEditText).visibility = View.GONE

        val scanEdit = requireView().findViewById<SwitchBtn>(R.id.scanEdit)
        scanEdit.visibility = View.GONE

        requireView().findViewById<TextView>(R.id.scanFocusText).visibility = requireView().findViewById<TextView>(R.id.textView2).visibility

        val focus = requireView().findViewById<SwitchBtn>(R.id.scanFocus)
        focus.visibility = requireView().findViewById<TextView>(R.id.textView2).visibility

        // Type 1002 has no default-submit choice.
        requireView().findViewById<TextView>(R.id.submitText).visibility = if (orderTypeId != 1002) View.VISIBLE else View.GONE

        val defaultSubmit = requireView().findViewById<Spinner>(R.id.defaultSubmit)
        defaultSubmit.visibility = requireView().findViewById<TextView>(R.id.submitText).visibility

        // The listener is attached before the stored position is selected, so the selection writes
        // the same value back. For example, a stored 2 selects position 2 and saves 2; an unset
        // key selects and saves 0.
        defaultSubmit.onItemSelectedListener = DefaultSubmitListener(sp)

        requireView().findViewById<Spinner>(R.id.defaultSubmit).setSelection(sp.getInt("defaultSubmit", 0))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.master_settings -> {
                val oFragment = BillSettingMasterFragment()
                // Both links build the title from "ordertypename" plus a fixed suffix;
                // Bundle(arguments) keeps the order-type keys for the next screen.
                val bundle = Bundle(arguments)
                bundle.putString("title", arguments!!.getString("ordertypename", "") + "表头项设置")
                oFragment.setArguments(bundle)
                (activity as BaseFragmentActivity).showFragment(oFragment)
            }
            R.id.detail_settings -> {
                val oFragment = GoodsSelectFragment()
                val bundle = Bundle(arguments)
                bundle.putString("title", arguments!!.getString("ordertypename", "") + "明细项设置")
                oFragment.arguments = bundle
                (activity as BaseFragmentActivity).showFragment(oFragment)
            }
            else -> {
            }
        }
    }

    override fun shouldShowExtra(): Boolean {
        // Each call sets result code 89 with "ok" set to true on the hosting activity before the
        // base decision is returned; the context must be a BaseActivity.
        val intent = Intent()
        intent.putExtra("ok", true)
        (context as BaseActivity).setResult(89, intent)
        return super.shouldShowExtra()
    }


}
