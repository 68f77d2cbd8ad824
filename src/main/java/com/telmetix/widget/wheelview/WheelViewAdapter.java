package com.telmetix.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter giving the wheel a View per item; the cachedView passed in may be reused to avoid
 * inflating a new one.
 */
public interface WheelViewAdapter {

    /**
     * 获取item条目数量
     * @return item条目数量
     */
    public int getItemsCount();


    /**
     * 获取指定索引条目的view控件
     * @param index 条目索引
     * @param cachedView 缓存view，如果不为空可以重用该view,这么做可以优化slot的显示
     * @param parent 父view
     * @return view控件
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 获取空的控件（item中没有数据时使用的控件）
     * @param cachedView 缓存view
     * @param parent 父view
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册监听器
     * @param observer observer对象
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 反注册监听器
     * @param observer observer对象
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
