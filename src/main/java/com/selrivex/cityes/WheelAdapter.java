package com.selrivex.cityes;

/**
 * 适配界面
 */
public interface WheelAdapter {

    /**
     * 获取项的数量
     * @return 项的数量
     */
    public int getItemsCount();

    /**
     * 获取数据项
     * @param index 项的索引
     * @return 所提供的指数数据项
     */
    public String getItem(int index);

    /**
     * 获取条目的最大长度。
     * 长度 - 这是所需的字符串的长度
     * @return 适配器申请垂直滚轮的最大项的长度。
     */
    public int getMaximumLength();
}
