/*
 * Serializable holder for one water bill row: bill date, old and billed consumption, late fee,
 * bill amount and a code. Every value is a String with a plain getter and setter, so this class
 * does no date parsing, arithmetic or format checks.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class WaterBillItem implements Serializable
{
	private static final long serialVersionUID = -4056096900147667049L;

	private String billDate;
	
	private String oldConsumption;
	
	private String billedConsumption;
	
	private String lateFee;
	
	/**
	 * Stored as given; this class does not work it out from the consumption values or the late
	 * fee.
	 */
	private String billAmount;
	
	private String code;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getBillDate()
	{
		return billDate;
	}

	public void setBillDate(String billDate)
	{
		this.billDate = billDate;
	}

	public String getOldConsumption()
	{
		return oldConsumption;
	}

	public void setOldConsumption(String oldConsumption)
	{
		this.oldConsumption = oldConsumption;
	}

	public String getBilledConsumption()
	{
		return billedConsumption;
	}

	public void setBilledConsumption(String billedConsumption)
	{
		this.billedConsumption = billedConsumption;
	}

	public String getLateFee()
	{
		return lateFee;
	}

	public void setLateFee(String lateFee)
	{
		this.lateFee = lateFee;
	}

	public String getBillAmount()
	{
		return billAmount;
	}

	public void setBillAmount(String billAmount)
	{
		this.billAmount = billAmount;
	}
}
