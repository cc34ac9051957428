/*
 * Favorite and view counters for a book, bound from Fav_Count and View_Count as ints that stay 0
 * when a key is missing.
 */
package com.veltaria.model.NIHBook;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NihBookFVEntityItem {

	@JsonProperty("Fav_Count")
	private int favCount;

	@JsonProperty("View_Count")
	private int viewCount;

	public void setFavCount(int favCount){
		this.favCount = favCount;
	}

	/**
	 * Returns the int boxed as an Integer, so callers compare with equals or unbox it.
	 */
	public Object getFavCount(){
		return favCount;
	}

	public void setViewCount(int viewCount){
		this.viewCount = viewCount;
	}

	public int getViewCount(){
		return viewCount;
	}

	@Override
 	public String toString(){
		return 
			"EntityItem{" + 
			"fav_Count = '" + favCount + '\'' + 
			",view_Count = '" + viewCount + '\'' + 
			"}";
		}
}
