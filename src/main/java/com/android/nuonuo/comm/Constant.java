/*
 * Holds shared constants; here the three actions on group members.
 */
package com.android.nuonuo.comm;

/**
 * 常量
 */
public class Constant {

	/**
	 * 群成员操作：移除、取消管理员、设为管理员
	 */
	public enum MemberActionType {
		REMOVE, CANCEL_AUTH, AUTH
	}
}
