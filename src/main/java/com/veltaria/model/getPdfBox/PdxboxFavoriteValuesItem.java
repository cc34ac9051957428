/*
 * One favorite entry with its value, file name, upload path and upload id as strings, filled only
 * by Jackson since there are no setters.
 */
package com.veltaria.model.getPdfBox;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PdxboxFavoriteValuesItem {

	/**
	 * Untyped, so Jackson stores a map for a JSON object, a list for an array, a scalar wrapper,
	 * or null.
	 */
	@JsonProperty("Details")
	private Object details;

	@JsonProperty("FavoriteValue")
	private String favoriteValue;

	@JsonProperty("FileName")
	private String fileName;

	@JsonProperty("UploadPath")
	private String uploadPath;

	@JsonProperty("UploadId")
	private String uploadId;

	public Object getDetails(){
		return details;
	}

	public String getUploadPath(){
		return uploadPath;
	}

	public String getFavoriteValue(){
		return favoriteValue;
	}

	public String getFileName(){
		return fileName;
	}

	public String getUploadId(){
		return uploadId;
	}
}
