/*
 * A bottom sheet that builds its DataLoader from DataProviderFactory, with argument 3, each time
 * it attaches.
 */
package fragments

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import capture.DataLoader
import utils.DataProviderFactory

open class DataCaptureSheet: BottomSheetDialogFragment() {
    /**
     * Reading dataCapture before onAttach throws, because the property is lateinit.
     */
    lateinit var dataCapture: DataLoader

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DataProviderFactory
                .createDataProvider(context, 3).let {
                    dataCapture = it
                }
    }
}
