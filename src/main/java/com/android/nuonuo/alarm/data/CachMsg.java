/*
 * Keeps one process-wide map from friend or group id to unread count. Every instance method and
 * getInstance are synchronized on their monitors, so increments from the push side and reads from
 * pages do not interleave. An id with no entry counts as 0, and remove returns it to that state.
 */
package com.android.nuonuo.alarm.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 未读消息数缓存，key为好友或群的id，value为未读条数
 * 推送服务写入，页面读取，所以方法都加锁
 */
public class CachMsg {

	private static CachMsg cachMsg;
	private Map<String, Integer> countMap = new HashMap<String, Integer>();

	public static synchronized CachMsg getInstance() {
		if (cachMsg == null) {
			cachMsg = new CachMsg();
		}
		return cachMsg;
	}

	/**
	 * 未读数加一
	 * @param id
	 */
	public synchronized void addCount(String id) {
		// Calling the synchronized getCount while holding the same lock is allowed because Java
		// locks are reentrant; a first message for "g1" stores 0 + 1 = 1.
		countMap.put(id, getCount(id) + 1);
	}

	/**
	 * 某个好友或群的未读数
	 * @param id
	 * @return
	 */
	public synchronized int getCount(String id) {
		Integer count = countMap.get(id);
		return count == null ? 0 : count;
	}

	/**
	 * 已读，清除未读数
	 * @param id
	 */
	public synchronized void remove(String id) {
		countMap.remove(id);
	}

	/**
	 * 所有未读数之和
	 * @return
	 */
	public synchronized int fullCount() {
		int count = 0;
		for (Integer num : countMap.values()) {
			count += num;
		}
		return count;
	}
}
