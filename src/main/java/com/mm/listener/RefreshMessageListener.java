package com.mm.listener;

/**
 * 监听，刷新消息的方法
 */
public interface RefreshMessageListener {
	
	/**
	 * 刷新消息是实现的方法。
	 */
	public void refreshMessage();
}
