/*
 * Holds one book record bound by Jackson, each field matched to a JSON key through its
 * @JsonProperty name and exposed by plain getters and setters. The String fields keep text as
 * sent, the single int field defaults to 0, and the Object fields take whatever JSON value
 * arrives, so callers must check their runtime type before use.
 */
package com.veltaria.model.NIHBook;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NIHBooksItem {

	@JsonProperty("NIHPDFBook")
	private String nIHPDFBook;

	/**
	 * Declared as Object, so Jackson supplies a String, a number wrapper, a LinkedHashMap for a
	 * JSON object, an ArrayList for an array, or null; the same holds for every Object field
	 * below.
	 */
	@JsonProperty("Description")
	private Object description;

	@JsonProperty("Fav_Count")
	private Object favCount;

	/**
	 * Primitive int, so a record without NIHPDFId reads as 0, which cannot be told apart from a
	 * real id of 0.
	 */
	@JsonProperty("NIHPDFId")
	private int nIHPDFId;

	@JsonProperty("OtherImages")
	private Object otherImages;

	@JsonProperty("BookTitle")
	private String bookTitle;

	/**
	 * Held as text, so a price sent as 9.99 is stored as "9.99" and any arithmetic needs the
	 * caller to parse it.
	 */
	@JsonProperty("Cost")
	private String cost;

	@JsonProperty("Date")
	private Object date;

	@JsonProperty("View_Count")
	private Object viewCount;

	@JsonProperty("NIHBookID")
	private String nIHBookID;

	@JsonProperty("QRCode")
	private Object qRCode;

	@JsonProperty("ISBN")
	private String iSBN;

	@JsonProperty("FeaturedImage")
	private Object featuredImage;

	public void setNIHPDFBook(String nIHPDFBook){
		this.nIHPDFBook = nIHPDFBook;
	}

	public String getNIHPDFBook(){
		return nIHPDFBook;
	}

	public void setDescription(Object description){
		this.description = description;
	}

	public Object getDescription(){
		return description;
	}

	public void setFavCount(Object favCount){
		this.favCount = favCount;
	}

	public Object getFavCount(){
		return favCount;
	}

	public void setNIHPDFId(int nIHPDFId){
		this.nIHPDFId = nIHPDFId;
	}

	public int getNIHPDFId(){
		return nIHPDFId;
	}

	public void setOtherImages(Object otherImages){
		this.otherImages = otherImages;
	}

	public Object getOtherImages(){
		return otherImages;
	}

	public void setBookTitle(String bookTitle){
		this.bookTitle = bookTitle;
	}

	public String getBookTitle(){
		return bookTitle;
	}

	public void setCost(String cost){
		this.cost = cost;
	}

	public String getCost(){
		return cost;
	}

	public void setDate(Object date){
		this.date = date;
	}

	public Object getDate(){
		return date;
	}

	public void setViewCount(Object viewCount){
		this.viewCount = viewCount;
	}

	public Object getViewCount(){
		return viewCount;
	}

	public void setNIHBookID(String nIHBookID){
		this.nIHBookID = nIHBookID;
	}

	public String getNIHBookID(){
		return nIHBookID;
	}

	public void setQRCode(Object qRCode){
		this.qRCode = qRCode;
	}

	public Object getQRCode(){
		return qRCode;
	}

	public void setISBN(String iSBN){
		this.iSBN = iSBN;
	}

	public String getISBN(){
		return iSBN;
	}

	public void setFeaturedImage(Object featuredImage){
		this.featuredImage = featuredImage;
	}

	public Object getFeaturedImage(){
		return featuredImage;
	}

	/**
	 * Wraps each value in single quotes, so a null field shows as 'null' and an Object field shows
	 * its own toString, for example a map as {k=v}.
	 */
	@Override
 	public String toString(){
		return
			"EntityItem{" +
			"nIHPDFBook = '" + nIHPDFBook + '\'' + 
			",description = '" + description + '\'' + 
			",fav_Count = '" + favCount + '\'' + 
			",nIHPDFId = '" + nIHPDFId + '\'' + 
			",otherImages = '" + otherImages + '\'' + 
			",bookTitle = '" + bookTitle + '\'' + 
			",cost = '" + cost + '\'' + 
			",date = '" + date + '\'' + 
			",view_Count = '" + viewCount + '\'' + 
			",nIHBookID = '" + nIHBookID + '\'' + 
			",qRCode = '" + qRCode + '\'' + 
			",iSBN = '" + iSBN + '\'' + 
			",featuredImage = '" + featuredImage + '\'' + 
			"}";
		}
}
