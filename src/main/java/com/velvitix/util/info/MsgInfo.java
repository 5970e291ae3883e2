package com.velvitix.util.info;

/**
 * SendMail 로 보낼 메일 정보
 */
public class MsgInfo {
	public String server = null;
	public int port = 25;
	public String from = null;
	public String to = null;
	public String subject = null;
	public String content = null;
}
