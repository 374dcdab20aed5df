package com.mm.listener;

/**
 * 监听消息条数变化
 */
public interface ChangeMsgNumListener {

	/**
	 * 改变消息条数
	 */
	public void changeMsgNum(int msgCount);
}
