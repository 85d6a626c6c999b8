package com.caltevan.shuttle.service.interfaces;

import android.support.annotation.LayoutRes;
import android.view.View;

import java.util.List;

/**
 * Adapter item contract: a layout id, view binding, view setup and a data hook.
 */
public interface AdapterItem<T> {
    /**
     * @return 对应的item布局
     */
    @LayoutRes
    int getLayoutResId();

    /**
     * 初始化item对应的View
     *
     * @param view
     */
    void bindViews(View view);

    /**
     * 设置控件
     */
    void setViews();

    /**
     * 处理数据
     *
     * @param model 数据源
     * @param position 位置
     */
    void handleData(T model, int position);

    /**
     * This overload receives the whole list with a position instead of a single model.
     */
    void handleData(List<T> model, int position);
}
