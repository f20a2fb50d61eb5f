/*
 * Fans one RxJava stream out to several callback sets. The head node subscribes and holds the
 * upstream Disposable. Nodes added with append form a singly linked list whose onNext, onError and
 * onComplete lambdas run in append order after the head's own. Only the head's onSubscribe lambda
 * runs, and only the head's disposed state is checked during the walks. Terminal events mark the
 * head disposed before any lambda runs, so later signals are dropped.
 */
package api

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.atomic.AtomicReference

/**
 * 链式调用注册的回调函数
 */
class LinkedLambdaObserver<T : Any>(doNext: (T) -> Unit,
                           doError: (Throwable) -> Unit,
                           doComplete: () -> Unit,
                           doSubscribe: (Disposable) -> Unit,
                           private val signer: String) : AtomicReference<Disposable>(), Observer<T>, Disposable {

    // 单向链表,持有下一个节点
    private var next: LinkedLambdaObserver<T>? = null
    private val onNext = doNext
    private val onError = doError
    private val onComplete = doComplete
    private val onSubscribe = doSubscribe

    override fun toString(): String {
        return "LinkedLambdaObserver:${signer}"
    }

    override fun onSubscribe(s: Disposable) {
        // setOnce stores the upstream only when nothing is set yet. A second Disposable is
        // disposed by DisposableHelper instead, and the callback is skipped.
        if (DisposableHelper.setOnce(this, s)) {
            try {
                // The lambda receives this node rather than the upstream, so disposing it goes
                // through dispose below.
                onSubscribe.invoke(this)
            } catch (ex: Throwable) {
                Exceptions.throwIfFatal(ex)
                // A throwing onSubscribe lambda is routed to onError, which then notifies the head
                // and each appended node.
                onError(ex)
            }
        }
    }

    fun getSigner(): String { return signer }

    override fun dispose() {
        DisposableHelper.dispose(this)
    }

    override fun isDisposed(): Boolean {
        // Disposed means the stored reference is the DISPOSED marker, set by dispose, onError or
        // onComplete.
        return get() === DisposableHelper.DISPOSED
    }

    /**
     * 数据传入链表
     */
    override fun onNext(t: T) {
        if (isDisposed()) return

        try {
            onNext.invoke(t)

            // Appended nodes get the value after the head. If any lambda throws, the walk stops
            // and later nodes miss that value.
            val nexter = next
            nexter?.let {
                var node: LinkedLambdaObserver<T>? = nexter
                while (node != null) {
                    node.onNext.invoke(t)
                    node = node.next
                }
            }

        } catch (ex: Throwable) {
            // After the fatal check, the upstream stored in this reference is disposed, and the
            // error goes through onError to every node.
            Exceptions.throwIfFatal(ex)
            get().dispose()
            onError(ex)
        }
    }

    /**
     * 向链表后追加方案
     */
    fun append(next: LinkedLambdaObserver<T>) {
        // Walks to the last node reachable from this one and links the new node there, so nodes
        // appended later run later.
        var node: LinkedLambdaObserver<T>? = this
        while (node?.next != null) {
            node = node.next
        }
        node!!.next = next
    }

    /**
     * 链表处理异常
     */
    override fun onError(e: Throwable) {
        if (!isDisposed()) {
            // lazySet swaps in the DISPOSED marker without disposing the upstream. Because this
            // happens before the lambdas run, any re-entrant signal is ignored.
            lazySet(DisposableHelper.DISPOSED)
            try {
                onError.invoke(e)

                val nexter = next
                nexter?.let {
                    var node: LinkedLambdaObserver<T>? = nexter
                    while (node != null) {
                        node.onError.invoke(e)
                        node = node.next
                    }
                }
            } catch (ex: Throwable) {
                Exceptions.throwIfFatal(ex)
                // A throwing lambda stops the walk, and both the original and the new exception go
                // to the global RxJava handler.
                RxJavaPlugins.onError(CompositeException(e, ex))
            }
        }
    }

    /**
     * 链表主动调用complete方法
     */
    override fun onComplete() {
        if (isDisposed()) {
            return
        }

        // Marked disposed before the callbacks run, so a second onComplete or a later onError
        // returns early.
        lazySet(DisposableHelper.DISPOSED)
        try {
            // The head's onComplete runs first, then each appended node's in append order.
            onComplete.invoke()

            var node: LinkedLambdaObserver<T>? = next
            while (node != null) {
                node.onComplete.invoke()
                node = node.next
            }
        } catch (ex: Throwable) {
            Exceptions.throwIfFatal(ex)
            // A throwing onComplete lambda skips the remaining nodes, and its exception goes to
            // the global RxJava handler.
            RxJavaPlugins.onError(ex)
        }
    }


}
