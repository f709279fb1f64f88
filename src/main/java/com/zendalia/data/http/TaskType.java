package com.zendalia.data.http;

/**
 * 任务类型：addnew 直接排队；updateold 替换排队中的同名任务
 */
public enum TaskType {
	addnew, updateold
}
