/*
 * Empty Serializable base class that the jssdk result items here extend.
 */
package cn.com.evsaria.yun.jssdk.resp;

import java.io.Serializable;

public class ResultItem implements Serializable{
	
	private static final long serialVersionUID = -4368378403187290436L;
	
	
	public ResultItem(){}
}
