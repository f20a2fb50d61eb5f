package app.calc

import android.view.View
import android.view.ViewGroup

class DecimalParser{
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
