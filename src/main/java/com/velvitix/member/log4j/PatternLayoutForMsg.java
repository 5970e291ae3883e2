/*
 * Formats each event with the normal log4j pattern. When InfoSet.ismsg is set, the event's level
 * name equals InfoSet.msg_level and the text contains InfoSet.msg_pattern, it also hands that text
 * to InfoSet.sendMsg. The returned string is the same either way.
 */
package com.velvitix.member.log4j;

import com.velvitix.system.InfoSet;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**<pre>
 * com.velvitix.member.log4j.PatternLayoutForMsg
 * </pre><p>
 */
public class PatternLayoutForMsg extends PatternLayout {
	
	/**
	 * Constructor for PatternLayoutForMsg.
	 */
	public PatternLayoutForMsg() {
		super();
	}

	/**
	 * Constructor for PatternLayoutForMsg.
	 * @param pattern
	 */
	public PatternLayoutForMsg(String pattern) {
		super(pattern);
	}

	/**
	 * main.
	 * @param args
	 */
	public static void main(String[] args) {
	}

	/**
	 * format.
	 * @see org.apache.log4j.Layout#format(LoggingEvent)
	 */
	public String format(LoggingEvent event) {
		String str = super.format(event);
		if(	str !=null && 
			InfoSet.ismsg && 
			InfoSet.msg_level.equals(event.getLevel().toString()) && 
			str.indexOf(InfoSet.msg_pattern)!=-1){
			InfoSet.sendMsg(str);
		}
		return str;
	}
}
