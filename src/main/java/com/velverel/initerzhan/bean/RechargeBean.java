package com.velverel.initerzhan.bean;

/**
 * 一档充值：价格（元）与所得钻石。
 */
public class RechargeBean {
	private double price;
	private int diamond;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getDiamond() {
		return diamond;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}
}
