/*
 * Wraps the reply to a cloud category request: a ret code, the list of categories and an error
 * message, each with a getter and setter, and toString prints all three.
 */
package com.quavidex.btxinsmart.bean;

import java.util.ArrayList;
import java.util.List;

public class CloudCategoryResult {

	/**
	 * 返回0则云分类访问成功
	 */
	private int ret;
	
	/**
	 * 云端标签分类实体
	 */
	private List<CloudCategoriesEntity> categories;
	
	/**
	 * 错误信息
	 */
	private String errmsg;

	public CloudCategoryResult() {
		super();
		// Starting with an empty list means getCategories returns a non-null list unless
		// setCategories is later given null.
		categories=new ArrayList<CloudCategoriesEntity>();
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public List<CloudCategoriesEntity> getCategories() {
		return categories;
	}
	
	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setCategories(List<CloudCategoriesEntity> categories) {
		this.categories = categories;
	}

	@Override
	public String toString() {
		return "CloudCategoryResult [ret=" + ret + ", categories="
				+ categories + ", errmsg=" + errmsg + "]";
	}
	
}
