/*
 * Holds the header fields shared by each reply these requesters parse: code, message, messageCn
 * and prompt, all copied from the JSON "response" object. Success depends on the code alone.
 */
package com.fenrelia.platform.core.internal.response;

import com.fenrelia.framework.http.HttpResponse;

public class ApiResponse extends HttpResponse {

    private static final long serialVersionUID = 172606519126072704L;
    
    private String code;
	
	private String message;
	
	private String messageCn;
	
	private String prompt;

    /**
     * 0=成功
     */
	public String getCode() {
		return code;
	}

    /**
     * 0=成功
     */
	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageCn(String messageCn) {
		this.messageCn = messageCn;
	}

    /**
     * 提示信息
     */
	public String getPrompt() {
		return prompt;
	}

    /**
     * 提示信息
     */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

    /**
     * 调用接口是否成功——code="0"即成功，否则失败
     * @return true:成功 false:失败
     */
    public boolean isSuccess() {
        // The comparison handles a null code, so a code never set or cleared to null counts as
        // failure. Values such as "00" or " 0" also count as failure.
        return "0".equals(code);
    }

}
