package utils

import android.content.Context
import api.ApiViewModel
import api.OfflineSqlRepository
import capture.DataLoader
import com.fensatra.t1fxzyb.activity.BaseApplication

/**
 * Hands out the data service. mode 2 is the downloaded database, mode 3 the server, and 0 or 1
 * follow the session's offline setting.
 */
object DataProviderFactory {
    @JvmStatic
    fun createDataProvider(context: Context, mode: Int): DataLoader =
        if (mode == 2 || (mode < 2 && BaseApplication.isOffMode()))
            OfflineSqlRepository().apply {
                this.context = context
                initialize(context)
            }
        else ApiViewModel().apply { this.context = context }
}
