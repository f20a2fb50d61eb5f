/*
 * Backs a RecyclerView with a mutable list of items and lets subclasses supply the rows through
 * createItemViewHolder and ViewHolder.bind. Every change goes through methods such as addItem,
 * addAllItems, removeAt, move, replaceItem and clear, which edit the list and then send the
 * matching notify call, so rows stay in step with the data. setItems swaps in a whole new list and
 * calls refresh. addItem checks for an existing match through indexOfItem; that returns -1 here,
 * so every item is inserted unless a subclass overrides it.
 */
package adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T> : RecyclerView.Adapter<BaseListAdapter.ViewHolder<T>>() {
    private var items: MutableList<T> = mutableListOf()
    private var onItemClickListener: OnItemClickListener? = null

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T>

    open fun onItemReplaced(newItem: T, oldItem: T) {

    }

    /**
     * removeAt(from) throws for an out-of-range index. The check on `to` runs after the removal,
     * so it is judged against the shortened list: with 5 items, to = 4 falls outside 0..3 and the
     * item is appended, which puts it back at index 4.
     */
    open fun move(from: Int, to: Int): Boolean {
        items.removeAt(from)?.let { item ->
            if (this.isValidPosition(to))
                items.add(to, item)
            else
                items.add(item)
            notifyItemMoved(from, to)
            return true
        }
        return false
    }

    /**
     * The list is not copied; it is the backing list typed as read-only, so it shows later
     * changes.
     */
    fun getItems(): List<T> = items

    open fun removeAt(position: Int): T? {
        // An out-of-range position returns null and sends no notification.
        val old = if (this.isValidPosition(position)) items.removeAt(position) else null
        if (old != null)
            notifyItemRemoved(position)
        return old
    }

    open fun getItemOrNull(position: Int): T? {
        return if (isValidPosition(position)) items[position] else null
    }

    fun getItem(position: Int): T? {
        return getItemOrNull(position)
    }

    open fun refresh() {
        notifyDataSetChanged()
    }


    fun setOnItemClickListener(onItemClickedListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickedListener

    }

    open fun add(e: T): Int {
        return addItem(e)
    }

    /**
     * The row is updated only for a valid position, and the result is false whether or not the
     * item was replaced.
     */
    open fun replaceItem(position: Int, item: T): Boolean {
        if (this.isValidPosition(position)) {
            items[position] = item
            notifyItemChanged(position)
        }
        return false
    }

    fun isEmpty(): Boolean {
        return items.size == 0
    }

    fun setItems(value: MutableList<T>) {
        // The caller's list becomes the backing list itself, so later edits to it show up after
        // the next refresh.
        this.items = value
        refresh()

    }

    protected fun isValidPosition(position: Int): Boolean {
        val count = itemCount
        // Valid positions run from 0 to itemCount - 1; with 3 items that is 0, 1 and 2.
        return position in 0..<count
    }

    open fun indexOfItem(element: T): Int {
        return -1
    }

    open fun addAll(ts: Collection<T>): Boolean {
        return addAllItems(ts)
    }

    /**
     * If indexOfItem finds a match, onItemReplaced gets the new and stored items, nothing is
     * inserted and that row is notified as changed. Otherwise the item goes in at position, or is
     * appended when position < 0. The return value is the indexOfItem result, not where the item
     * went: appending to 3 items notifies insertion at 3 and returns -1.
     */
    open fun addItem(item: T, position: Int = -1, notify: Boolean = true): Int {
        val index = indexOfItem(item)
        var position = position
        if (index >= 0) {
            onItemReplaced(item, getItemOrNull(index)!!)
            position = -1
        } else {
            if (position >= 0)
                items.add(position, item)
            else {
                items.add(item)
                position = itemCount - 1
            }
        }
        if (notify) {
            if (index >= 0)
                notifyItemChanged(index)
            else
                notifyItemInserted(position)
        }
        return index
    }

    open fun clear() {
        // The size is read before clearing so that the removed range covers every old row.
        val len = items.size
        items.clear()
        notifyItemRangeRemoved(0, len)
    }

    open fun addAllItems(ts: Collection<T>, position: Int = -1, notify: Boolean = true): Boolean {
        if (position >= 0) {
            this.items.addAll(position, ts)
        } else {
            this.items.addAll(ts)
        }
        if (notify)
            // When appending, the start passed is the size before the add. For example, 3 items
            // plus 2 gives 3.
            notifyItemRangeInserted(if (position >= 0) position else this.items.size - ts.size, ts.size)
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        onItemClickListener?.let {
            // getAdapterPosition is read when the click happens, not at bind time, so it reflects
            // moves made since binding and can be RecyclerView.NO_POSITION.
            holder.view.setOnClickListener { view ->
                val i = holder.getAdapterPosition()
                onItemClickListener!!.onItemClick(view, i)
            }
        }
        // When the position has no item, bind is not called.
        val item = getItemOrNull(position)
        if (item != null) {
            holder.bind(this, position, item)
        }

    }

    override fun getItemCount(): Int = items.size

    abstract class ViewHolder<T>(val view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(adapter: BaseListAdapter<T>, position: Int, item: T)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
