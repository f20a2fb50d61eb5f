package app.calc

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.bill.GoodsItem

class DecimalParser{
    companion object {
        /**
         * Puts every entry of map into bundle as a string, replacing values already there.
         */
        @JvmStatic
        fun fillBundle(bundle: Bundle, map: Map<String, String?>) {
            map.forEach { (key, value) -> bundle.putString(key, value) }
        }

        /**
         * Renames the keys of map that nameMap lists (old name to new name); each value moves to
         * its new key. Keys that map lacks are skipped.
         */
        @JvmStatic
        fun renameKeys(map: MutableMap<String, String>, nameMap: Map<String, String>) {
            nameMap.forEach { (old, new) ->
                map.remove(old)?.let { map[new] = it }
            }
        }

        /**
         * Appends ids to builder separated by commas and returns the text, e.g. [12, 15] gives
         * "12,15".
         */
        @JvmStatic
        fun joinIds(ids: List<Int>, builder: StringBuilder): String = ids.joinTo(builder, ",").toString()

        /**
         * Returns each row that matches none of items (unmatched true) or at least one of them
         * (unmatched false) as a new GoodsItem. items themselves are left as they are.
         */
        @JvmStatic
        fun selectItems(
            items: List<GoodsItem>,
            rows: List<Map<String, String>>,
            match: (GoodsItem, Map<String, String>) -> Boolean,
            unmatched: Boolean
        ): List<GoodsItem> = rows.filter { row -> items.none { match(it, row) } == unmatched }
            .map { GoodsItem(HashMap<String, Any>(it)) }
    }

    /**
     * Children are read live, so adding or removing views while iterating skips or repeats
     * children.
     */
    class ChildViewIterable(private val group: ViewGroup): Iterable<View> {
        override fun iterator(): Iterator<View> {
            return ChildViewIterator()
        }

        private inner class ChildViewIterator : Iterator<View> {

            private var index = 0

            override fun hasNext() = index < group.childCount

            override fun next() = group.getChildAt(index++)

        }
    }
}
