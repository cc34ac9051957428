/*
 * One app listing with name, link, image, developer note, id and favorite and view counts, bound
 * by Jackson from JSON keys named in @JsonProperty. The numeric fields are primitive ints, so
 * absent keys read as 0, while absent string keys leave null. Getters and setters only copy values
 * and validate nothing.
 */
package com.veltaria.model.other_apps;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EntityItem {

	/**
	 * Counter that stays 0 when Fav_Count is missing, so zero may mean either no favorites or no
	 * data.
	 */
	@JsonProperty("Fav_Count")
	private int favCount;

	@JsonProperty("Developer_Note")
	private String developerNote;

	/**
	 * Numeric id; 0 also results when AppInfoId is absent.
	 */
	@JsonProperty("AppInfoId")
	private int appInfoId;

	/**
	 * Kept as received; nothing here checks that it is a well-formed link.
	 */
	@JsonProperty("App_Url")
	private String appUrl;

	@JsonProperty("Image")
	private String image;

	@JsonProperty("App_Name")
	private String appName;

	@JsonProperty("View_Count")
	private int viewCount;

	public void setFavCount(int favCount){
		this.favCount = favCount;
	}

	public int getFavCount(){
		return favCount;
	}

	public void setDeveloperNote(String developerNote){
		this.developerNote = developerNote;
	}

	public String getDeveloperNote(){
		return developerNote;
	}

	public void setAppInfoId(int appInfoId){
		this.appInfoId = appInfoId;
	}

	public int getAppInfoId(){
		return appInfoId;
	}

	public void setAppUrl(String appUrl){
		this.appUrl = appUrl;
	}

	public String getAppUrl(){
		return appUrl;
	}

	public void setImage(String image){
		this.image = image;
	}

	public String getImage(){
		return image;
	}

	public void setAppName(String appName){
		this.appName = appName;
	}

	public String getAppName(){
		return appName;
	}

	public void setViewCount(int viewCount){
		this.viewCount = viewCount;
	}

	public int getViewCount(){
		return viewCount;
	}

	/**
	 * Quotes every value, so an app with no note prints developer_Note = 'null'.
	 */
	@Override
 	public String toString(){
		return 
			"EntityItem{" + 
			"fav_Count = '" + favCount + '\'' + 
			",developer_Note = '" + developerNote + '\'' + 
			",appInfoId = '" + appInfoId + '\'' + 
			",app_Url = '" + appUrl + '\'' + 
			",image = '" + image + '\'' + 
			",app_Name = '" + appName + '\'' + 
			",view_Count = '" + viewCount + '\'' + 
			"}";
		}
}
