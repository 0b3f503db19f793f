/*
 * Holder for the result of a network call: a status code, a message and an untyped payload, with
 * getters and setters only.
 */
package com.calvadex.net;

/**
 * 网络接口调用结果：status "0" 成功，"1" 失败；others 保存 response 数组的 JSON 字符串
 */
public class NetInterfaceStatusDataStruct {
	/**
	 * Empty strings by default, so an unfilled result's status and message are never null unless
	 * set to null.
	 */
	private String status = "";
	private String message = "";
	/**
	 * Untyped and null until set; callers cast it, and DateWidget reads it as a JSON array string.
	 */
	private Object others;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getOthers() {
		return others;
	}

	public void setOthers(Object others) {
		this.others = others;
	}
}
