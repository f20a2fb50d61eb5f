/*
 * Schedules a periodic WatchDogWorker request carrying the stored session. When its lifecycle
 * owner is destroyed, it cancels all work and enqueues a LogoutWork with the same session.
 * startWatch must run first, because it loads the session and keeps the WorkManager that onDestroy
 * uses.
 */
package com.fensatra.breath

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.impl.model.WorkSpec
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

@Keep
class BreathManager : LifecycleObserver {
    /**
     * Empty until startWatch runs, and onDestroy sends whatever value it holds.
     */
    private var session: String = ""
    /**
     * Null until startWatch runs, so onDestroy does nothing before then.
     */
    private var workManager: WorkManager? = null

    /**
     * Overwrites both interval fields of the request's WorkSpec via reflection,
     * with the given number of minutes.
     */
    private fun fixIntervalTime(work: WorkRequest, interval: Int) {
        // Any reflection failure is only printed, and the request keeps the period it was built
        // with.
        try {
            val workClass = work.javaClass
            // The WorkSpec field is searched in the direct superclass of the concrete request
            // class, and only the first match is changed.
            val superClass = workClass.superclass

            superClass?.let {
                val superClassFields = it.declaredFields
                for (f in superClassFields) {
                    if (f.type == WorkSpec::class.java) {
                        f.isAccessible = true
                        val workSpec = f.get(work) as WorkSpec
                        workSpec.apply {
                            // Converts minutes to milliseconds in Long arithmetic, so the default
                            // of 10 gives 600000.
                            val timeInMillis = interval * 60 * 1000L
                            intervalDuration = timeInMillis
                            flexDuration = timeInMillis
                        }
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @Keep
    fun cancelAll(context: Context) = WorkManager.getInstance(context).cancelAllWork()

    /**
     * This fires only if the object was added as an observer to a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // cancel all work
        workManager?.cancelAllWork()?.result

        // enqueue the logout work
        val future = workManager?.enqueue(
            OneTimeWorkRequest.Builder(LogoutWork::class.java).setInputData(
                Data.Builder().run {
                    // LogoutWork reads this key with a non-null assertion.
                    putString("session", session)
                    build()
                }
            ).build()
        )?.result

        // Waits up to 3 seconds for the enqueue operation only, not for the logout itself, and
        // prints a timeout or failure. The cancel above is not awaited.
        try {
            val state = future?.get(3, TimeUnit.SECONDS)
            println(state)
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }
    }

    /**
     * Passes IsCheckRepeatLoginUser true and IsMergeRepeatLoginUser false to LoginManager.
     */
    @Keep
    fun serverLogin(context: Context, password: String) =
        LoginManager(context).serverLogin(IsCheckRepeatLoginUser = true, IsMergeRepeatLoginUser = false, password = password)

    @Keep
    fun startWatch(context: Context) {
        val sp = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        // A missing key yields an empty session rather than null.
        session = sp.getString("session", "")!!
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()

        // Built with 15 minutes, which fixIntervalTime then overwrites.
        val breathRequest = PeriodicWorkRequest.Builder(WatchDogWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .setInitialDelay(1, TimeUnit.MINUTES)
            .setInputData(Data.Builder().run {
                putString("session", session)
                build()
            })
            .build()

        // Runs after build() and before enqueue, since it edits the built WorkSpec. A missing
        // "breathClock" means 10 minutes.
        fixIntervalTime(breathRequest, sp.getInt("breathClock", 10))

        // Each call enqueues another non-unique periodic request.
        workManager = WorkManager.getInstance(context).also {
            it.enqueue(breathRequest)
        }
    }
}
