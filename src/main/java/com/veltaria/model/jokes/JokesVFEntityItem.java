/*
 * Favorite and view counters for a joke, bound from Fav_Count and View_Count; both are primitive
 * ints, so an absent key reads as 0.
 */
package com.veltaria.model.jokes;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JokesVFEntityItem {

	@JsonProperty("Fav_Count")
	private int favCount;

	@JsonProperty("View_Count")
	private int viewCount;

	public void setFavCount(int favCount){
		this.favCount = favCount;
	}

	public int getFavCount(){
		return favCount;
	}

	public void setViewCount(int viewCount){
		this.viewCount = viewCount;
	}

	public int getViewCount(){
		return viewCount;
	}

	/**
	 * Quotes each count, for example fav_Count = '3'.
	 */
	@Override
 	public String toString(){
		return 
			"EntityItem{" + 
			"fav_Count = '" + favCount + '\'' + 
			",view_Count = '" + viewCount + '\'' + 
			"}";
		}
}
