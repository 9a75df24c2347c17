package com.selrivex.cityes;

/**
 * 观察轮子变化的接口。当当前的项目改变了，它会调用onChanged件
 */
public interface OnWheelChangedListener { /**
 * Callback方法调用车轮在新的值改变
 * @param wheel
 * 被改变的WheelView
 * @param oldValue
 * 旧的值
 * @param newValue
 * 新值
 */
public void onChanged(WheelView wheel, int oldValue, int newValue);
}
