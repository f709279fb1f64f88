/*
 * Read by HttpTask.execute: Post builds an HttpPost with an entity, and any other value builds an
 * HttpGet.
 */
package com.zendalia.data.http;

/**
 * 请求方式
 */
public enum HttpMethod {
	Get, Post
}
