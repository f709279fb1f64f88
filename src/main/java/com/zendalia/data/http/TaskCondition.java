/*
 * Gate consulted before a task runs; DefaultTaskCondition always allows it.
 */
package com.zendalia.data.http;

/**
 * 任务是否该执行
 */
public interface TaskCondition {
	boolean shouldRun();
}
