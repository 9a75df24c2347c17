package com.selrivex.cityes;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the wheel View objects rather than the strings WheelAdapter returns. Data changes reach
 * the wheel only through the DataSetObserver registered here.
 */
public interface WheelViewAdapter {
    /**
     * 注册一个数据集观测结果的适配器。
     * This方法是适配器需要在发生变化时能够通过观测者向视图通知数据集合。
     * 此注册以后，该观测对象的onChanged（）方法，并调用
     * 当适配器改变数据由于调用方式就会被激活的回调。
     *  参数观察与新注册的DataSetObserver 。
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 一旦未注册当unregisterDataSetObserver（见DataSetObserver) 调用适配器的observer 将不在接收适配器改变调用
     * @param observer 不再注册
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * 什么时候视图想知道空项返回这个方法 只留下来的数据项将被实例化的轮子时滚动的时候 使用
     * until wheel is not stopped.
     * This View的大小与商品大小相应的大小  <code>getItem</code> returns
     * «测试»和«的充满活力的»可能的空项
     *  空项布局
     * @param parent 视图的父代生成结果
     * 
     * 使一个空项视图。视图必须有宽度参数LayoutParams.MATCH_PARENT和高度LayoutParams.MATCH_PARENT 参数 返回empty view的缓存视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 什么时候视图想知道数据项返回方法
     * @param index 返回项的索引
     * @param convertView 项的布局。
     * @param parent 使用父项的视图
     * 
     * 树项目视图。视图要指定宽度参数和LayoutParams.MATCH_PARENT高度LayoutParams.MATCH_PARENT
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * @return 项目轮数，或该数字<0，如果无限列表
     */
    int getItemsCount();
}
