/*
 * Serializable holder of four string values, ffje, dfyh, ny and code, with plain getters and
 * setters only; every value, numeric or not, stays as text and is never parsed.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class RetireBillItem implements Serializable
{

	private static final long serialVersionUID = 1721244874791428068L;

	private String ffje;

	private String dfyh;

	private String ny;

	private String code;
	
	public String getNy()
	{
		return ny;
	}

	public void setNy(String ny)
	{
		this.ny = ny;
	}

	public String getDfyh()
	{
		return dfyh;
	}

	public void setDfyh(String dfyh)
	{
		this.dfyh = dfyh;
	}
	
	public String getFfje()
	{
		return ffje;
	}

	public void setFfje(String ffje)
	{
		this.ffje = ffje;
	}
	
	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}


}
