package com.bralario.jiu.base

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserver<T> : Observer<BaseResponse<T>> {
    override fun onSubscribe(d: Disposable) {

    }

    /**
     * Only code 200 counts as success.
     */
    override fun onNext(info: BaseResponse<T>) {
        if (info.code == 200) {
            onSuccess(info.data, info.msg)
        } else {
            onFailed(info.msg, info.code)
        }
    }

    override fun onComplete() {

    }

    /**
     * Transport and parse errors end in onFailed with the error's message and no code.
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()
        onFailed(e.message ?: e.toString(), null)

    }

    protected abstract fun onSuccess(t: T?, msg: String?)
    protected abstract fun onFailed(error: String?, errorCode: Int?)

}
