/*
 * Sends one heartbeat for a session as a WorkManager job and reports the outcome by local
 * broadcast with action "com.fensatra.breath". A success reply broadcasts success and returns
 * Result.success(). Any other reply adds a message and an exit flag, then fails. A request error
 * broadcasts its message and fails.
 */
package com.fensatra.breath

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import io.reactivex.Single

class WatchDogWorker(private val context: Context, workerParams: WorkerParameters) : RxWorker(context, workerParams) {
	
	// 服务器API
	private val capture = LoginManager(context).serverAuthApi
	private val action : String = "com.fensatra.breath"
	/**
	 * Input data must hold "session"; without it construction throws.
	 */
	private val session = workerParams.inputData.getString("session")!!
	
	/**
	 * first() gives the Single that RxWorker needs and falls back to failure if nothing is
	 * emitted.
	 */
	override fun createWork(): Single<Result> = capture.watchDog(session).map {
		// 异步返回数据
		val broadcastManager = LocalBroadcastManager.getInstance(context)
		val intent = Intent().apply {
			action = this@WatchDogWorker.action
			putExtra("success", it.Data?.success)
		}
		if(it.Data?.success == true) {
			broadcastManager.sendBroadcast(intent)
			Result.success()
		}
		else {
			// Without an ErrMessage the message is built as info:StatusCode.
			intent.putExtra("msg", it.Data?.ErrMessage ?: "${it.info}:${it.StatusCode}")
			intent.putExtra("exit", true)
			broadcastManager.sendBroadcast(intent)
			Result.failure()
		}
	}.onErrorReturn {
		val broadcastManager = LocalBroadcastManager.getInstance(context)
		broadcastManager.sendBroadcast(Intent().apply {
			action = this@WatchDogWorker.action
			putExtra("success", false)
			putExtra("msg", it.message)
		})
		Result.failure()
	}.first(Result.failure())
	
}
