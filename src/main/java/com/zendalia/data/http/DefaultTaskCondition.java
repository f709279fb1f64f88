/*
 * TaskCondition that never blocks a task: shouldRun always returns true.
 */
package com.zendalia.data.http;

/**
 * 默认条件：总是执行
 */
public class DefaultTaskCondition implements TaskCondition {

	@Override
	public boolean shouldRun() {
		return true;
	}
}
