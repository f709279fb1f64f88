/*
 * Filled by ResponseParser.parseErrorResponse; the defaults show until then.
 */
package com.zendalia.data.content.raw;

/**
 * 服务器的错误应答：{"error_code":int,"error_msg":string}
 */
public class HjErrorResponseModel {
	public int errorCode = 0;
	public String errorMessage = "";
}
