/*
 * Lets the user reorder, remove and switch on or off a list of named rows, and stores that choice
 * in preferences for each order type and setting key. Subclasses set settingKey and fixedItemNames
 * and supply getMasterItems before this class's onViewCreated runs, because that method reads them
 * to build the rows. On load, the saved order and open flags are applied over the master list.
 * Drags and swipes change the adapter's list directly, and shouldShowExtra writes that list back
 * under the same key.
 */
package fragments

import adapters.BaseListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fensatra.light.R
import org.json.JSONArray
import unnamed.toIterable
import utils.CommonUtils
import utils.PreferenceHelper
import utils.SwipeActionCallback
import views.SwitchBtn

abstract class BillSettingBaseFragment : BaseRecyclerFragment<MainInputInfo>() {

    /**
     * Preference key that is read on load and written by shouldShowExtra; subclasses assign it
     * before calling super.onViewCreated.
     */
    var settingKey: String = ""
    /**
     * Rows with these names get view type 1, and rows that match them hide their switch.
     */
    var fixedItemNames: List<String> = emptyList()
    var _orderTypeId: Int = 1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to 1 when the argument is absent; passed to PreferenceHelper so each order type
        // keeps its own saved settings.
        _orderTypeId = arguments?.getInt("ordertypeid", 1) ?: 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
       ItemTouchHelper(object : SwipeActionCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
           override fun canSwapItems(from: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
               println("${from.adapterPosition} to ${target.adapterPosition}")
               // Dragging reorders the adapter's list; the result of move decides whether the drag
               // is accepted.
               return adapter.move(from.adapterPosition, target.adapterPosition)
           }

           override fun onItemSwiped(position: RecyclerView.ViewHolder) {
               // A swiped row leaves the list, so the next save omits it; on a later load it comes
               // back last and switched off.
               adapter.removeAt(position.adapterPosition)
           }

       }).attachToRecyclerView(requireView().findViewById(com.fensatra.light.R.id.recyclerView))

        val jsonStr = PreferenceHelper.getBookValue(requireContext(), _orderTypeId, settingKey, "")
        // Keeps only the name from each name/flag pair, to rank the master items by saved
        // position.
        val savedNames = if (jsonStr.isNotEmpty()) JSONArray(jsonStr).toIterable<Any>().chunked(2).map { pair -> pair[0] as String } else emptyList()
        // Names that were never saved rank as Int.MAX_VALUE; sortedBy is stable, so they keep
        // their master order after the saved ones.
        adapter.addAll(getMasterItems().sortedBy { savedNames.indexOf(it.name).let { i -> if (i < 0) Int.MAX_VALUE else i } })
        if (jsonStr.isNotEmpty()) {
            // Saved settings are a flat array of alternating item names and open flags
            val arr = JSONArray(jsonStr)
            // Once settings exist, everything is switched off first. Only names saved as open are
            // switched back on. Saved names that are not master items are ignored. Row order
            // follows the saved array; master items not in it come last. Example: saved
            // ["A",true,"B",false] with masters A, B, C leaves only A open.
            adapter.getItems().forEach{item -> item.isOpen = false }
            val nameAndOpen = arr.toIterable<Any>().chunked(2).map { pair -> MainInputInfo(pair[0] as String, CommonUtils.isTrue(pair[1])) }
            // Only the first row with a matching name is switched on.
            nameAndOpen.filter { it.isOpen }.forEach { it -> adapter.getItems().firstOrNull { beItem -> beItem.name == it.name }?.isOpen = true }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A single span makes the grid one vertical column.
     */
    override fun createLayoutManager(): LinearLayoutManager = GridLayoutManager(context, 1, RecyclerView.VERTICAL, false)

    override fun createAdapter(): BaseListAdapter<MainInputInfo> {
        return object : BaseListAdapter<MainInputInfo>() {

            override fun getItemViewType(position: Int): Int {
                val item = getItemOrNull(position)
                return item?.let {
                    // Exact name match; createItemViewHolder ignores the view type and inflates
                    // the same layout for both types.
                    if (fixedItemNames.contains(item.name)) 1 else 0
                } ?: 0
            }

            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<MainInputInfo> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_orderbill_input, parent, false)

                return object : ViewHolder<MainInputInfo>(itemView) {

                    private val nameView = itemView.findViewById<TextView>(R.id.showName)
                    val switchBtn = itemView.findViewById<SwitchBtn>(R.id.switchBtn)

                    override fun bind(adapter: BaseListAdapter<MainInputInfo>, position: Int, item: MainInputInfo) {
                        nameView.text = item.name

                        // Substring match: a fixed name such as "Total price" also disables a row
                        // named "price" and hides its switch.
                        val enabled = !(fixedItemNames.any { it.contains(item.name) })
                        nameView.isEnabled = enabled

                        switchBtn.isChecked = item.isOpen
                        switchBtn.visibility = if (enabled) View.VISIBLE else View.GONE
                        switchBtn.setOnClickListener {
                            // Changes only the item in memory; the flag is persisted when
                            // shouldShowExtra runs.
                            item.isOpen = switchBtn.isChecked
                        }
                    }
                }
            }
        }
    }

    /**
     * Full set of rows the screen can show, each with the open flag used until settings are saved.
     */
    abstract fun getMasterItems(): List<MainInputInfo>

    override fun shouldShowExtra(): Boolean {
        // Builds the same flat name, flag, name, flag layout that onViewCreated parses; always
        // returns false after saving.
        JSONArray().also { arr ->
            adapter.getItems().onEach {
                arr.put(it.name)
                arr.put(it.isOpen)
            }

            PreferenceHelper.putBookValue(requireContext(), _orderTypeId, settingKey, arr.toString())
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
