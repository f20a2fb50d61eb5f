package fragments

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import data.DataLoader
import utils.DataCaptureFactory

/**
 * The loader is set in onAttach; reading it before attach throws.
 */
open class DataCaptureSheet: BottomSheetDialogFragment() {
    lateinit var dataCapture: DataLoader

    override fun onAttach(context: Context) {
        super.onAttach(context)
        DataCaptureFactory
                .getInstance(activity, DataCaptureFactory.ACTIVITY_NET).let {
                    dataCapture = it
                }
    }
}
