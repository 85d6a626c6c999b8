package com.caltevan.shuttle.service.interfaces;

/**
 * AboutPanda reads results only when code is 1 and shows erro otherwise.
 */
public interface RequestCallBack<T> {

    /**
     * 请求回调
     *
     * @param results
     * @param code
     * @param erro
     */
    void onResult(final T results, int code, String erro);
}
