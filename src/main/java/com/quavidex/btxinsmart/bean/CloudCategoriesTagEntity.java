/*
 * Carries one cloud tag category: a name plus small and large cover URLs, set and read one to one.
 * It is Serializable with no declared serialVersionUID, so Java derives one from the class shape,
 * and adding or renaming a field changes it so older serialized copies no longer load.
 */
package com.quavidex.btxinsmart.bean;

import java.io.Serializable;

/**
 * 云端标签分类
 */
public class CloudCategoriesTagEntity implements Serializable {
	/**
	 * 标签名字
	 */
	private String name;
	/**
	 * 小封面
	 */
	private String  cover_url_small;
	
	/**
	 * 大封面
	 */
	private String  cover_url_large;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	


	public String getCover_url_small() {
		return cover_url_small;
	}

	public void setCover_url_small(String cover_url_small) {
		this.cover_url_small = cover_url_small;
	}

	public String getCover_url_large() {
		return cover_url_large;
	}

	public void setCover_url_large(String cover_url_large) {
		this.cover_url_large = cover_url_large;
	}

	@Override
	public String toString() {
		return "CloudCategoriesTagEntity [name=" + name + ", cover_url_small=" + cover_url_small 
				+ ", cover_url_large=" + cover_url_large + "]";
	}
	
	
    
    
}
