/*
 * Holds one electronic medical record entry: its id, the did it belongs to, a file url, a
 * description and the save time.
 */
package com.dortemex.guardiancloud.model;

/**
 * 电子病历
 */
public class EMedicalRecord {
	private long id;
	private int did;
	private String url;
	private String desc;
	private long savedate;
	
	public EMedicalRecord(int did, long id, String url, String desc, long savedate){
		this.did=did;
		this.id=id;
		this.url=url;
		this.desc=desc;
		this.savedate=savedate;
	}
	
	
	public int getDid() {
		return did;
	}
	public void setDid(String memberUid) {
		this.did = Integer.parseInt(memberUid);
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}


	public void setDid(int did) {
		this.did = did;
	}
    
	

	public long getSavedate() {
		return savedate;
	}


	public void setSavedate(long savedate) {
		this.savedate = savedate;
	}
	/**
	 * Returns the url from its last slash onward, slash included, so a/b/c.jpg gives /c.jpg. A
	 * null or empty url gives null.
	 */
	public String getPicFileName(){
		if(this.url!=null && this.url.length()>0){
			return this.url.substring(this.url.lastIndexOf("/"));
		}
		return null;
	}
	
}
