/*
 * An ArrayAdapter whose filter matches items by a case-sensitive substring of toString(), searched
 * in a private copy of the unfiltered items. add, addAll, insert and clear also update that copy,
 * except while the `publishing` flag is set. publishResults sets the flag because it calls clear
 * and addAll itself to show the filtered list. Without the flag, showing filtered results would
 * overwrite the copy the next filter pass reads.
 */
package adapters

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import java.util.concurrent.CopyOnWriteArrayList

class FilterableArrayAdapter<T>(context: Context, resource: Int, textViewResourceId: Int) :
    ArrayAdapter<T>(context, resource, textViewResourceId) {
    override fun getFilter(): Filter {
        // Each call returns a new ItemFilter; all of them share the adapter's `items` copy.
        return ItemFilter()
    }

    /**
     * Filter runs performFiltering on a worker thread, while adds come from the UI thread. A
     * CopyOnWriteArrayList lets the loop over it read a snapshot while other calls add to it.
     */
    private val items: MutableList<T> = CopyOnWriteArrayList<T>()

    private var publishing = false

    override fun add(`object`: T?) {
        if (!publishing && `object` != null) items.add(`object`)
        super.add(`object`)
    }

    override fun addAll(collection: Collection<T>) {
        if (!publishing) items.addAll(collection.filterNotNull())
        super.addAll(collection)
    }

    override fun addAll(vararg values: T) {
        if (!publishing) items.addAll(values.filterNotNull())
        super.addAll(*values)
    }

    override fun insert(`object`: T?, index: Int) {
        // The copy gets the item at its end, whatever the index, so its order can differ from the
        // adapter's.
        if (!publishing && `object` != null) items.add(`object`)
        super.insert(`object`, index)
    }

    override fun clear() {
        if (!publishing) items.clear()
        super.clear()
    }

    inner class ItemFilter : Filter() {
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            val results = FilterResults()
            // The unfiltered items are copied from the adapter on the first filtering pass and
            // kept in step with items the caller later adds or clears.
            // Later passes filter that copy, because publishResults replaces the adapter's
            // contents.
            if (items.isEmpty()) {
                val tmp = mutableListOf<T>()
                for (i in 0 until count) {
                    val item = getItem(i)
                    if (item != null)
                        tmp.add(item)
                }
                items.addAll(tmp)
            }
            if (sequence != null) {
                val valuesFilter = mutableListOf<T>()
                for (item: T in items) {
                    // With ignoreCase false, "Apple" does not match "apple". An empty sequence
                    // matches every item.
                    if (item.toString().contains(sequence, false)) {
                        valuesFilter.add(item)
                    }
                }
                results.count = valuesFilter.size
                results.values = valuesFilter
            } else {
                // A null constraint yields no results, so publishResults leaves the adapter empty.
                results.count = 0
                results.values = listOf<T>()
            }
            return results
        }

        override fun publishResults(sequence: CharSequence?, results: FilterResults) {
            publishing = true
            this@FilterableArrayAdapter.clear()
            this@FilterableArrayAdapter.addAll(results.values as List<T>)
            publishing = false
            // When nothing matched, the adapter is invalidated instead of being notified of a
            // change.
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

}
