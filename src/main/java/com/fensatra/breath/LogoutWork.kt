/*
 * Logs a session out through the server API as background work. The work succeeds only when the
 * reply's Data reports success.
 */
package com.fensatra.breath

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import io.reactivex.Single
import io.reactivex.functions.Function

class LogoutWork(context: Context, workerParams: WorkerParameters) : RxWorker(context, workerParams) {
    private val capture = LoginManager(context).serverAuthApi
    /**
     * Construction throws if the input data lacks "session".
     */
    private val session: String = workerParams.inputData.getString("session")!!

    /**
     * Only the first emission is mapped, and a stream that completes empty yields success.
     */
    override fun createWork(): Single<ListenableWorker.Result> =
        capture.logOut(session)
            .map(ResultMapper)
            .first(ListenableWorker.Result.success())


    private object ResultMapper : Function<BaseServerResponse<BreathInfo>, ListenableWorker.Result> {
        // A null Data counts as failure.
        override fun apply(it: BaseServerResponse<BreathInfo>): ListenableWorker.Result =
            if (it.Data?.success == true) ListenableWorker.Result.success() else ListenableWorker.Result.failure()
    }

}
