/*
 * Describes one downloadable image slot, either one of four ad positions or the logo, and tracks
 * which version of each image is stored. Positions are the strings 1 to 5, and each maps to its
 * own preference key and to its own final and temporary PNG file name. haveNewNum compares the
 * incoming num with the saved one, and saveNum records it. Calling saveNum after haveNewNum
 * returns true therefore makes the next check return false for the same num.
 */
package com.dortemex.guardiancloud.model;

import com.dortemex.guardiancloud.Util;

public class AdLogo {
	public static final String EXTRA_POSTION="EXTRA_POSTION";
    public static final String DEFAULT_NUM="1";
    public static final String POS_ADONE="1";
    public static final String POS_ADTWO="2";
    public static final String POS_ADTHREE="3";
    public static final String POS_ADFOUR="4";
    public static final String POS_LOGO="5";
    
    public static final String ADONE="adone.png";
    public static final String ADTWO="adtwo.png";
    public static final String ADTHREE="adthree.png";
    public static final String ADFOUR="adfour.png";
    public static final String LOGO="mylogo.png";
    public static final String ADONE_TMP="adone_tmp.png";
    public static final String ADTWO_TMP="adtwo_tmp.png";
    public static final String ADTHREE_TMP="adthree_tmp.png";
    public static final String ADFOUR_TMP="adfour_tmp.png";
    public static final String LOGO_TMP="mylogo_tmp.png";
    
	private String pic;
	/**
	 * Version string of the image; compared as text, so 2 and 02 count as different.
	 */
	private String num;
	private String position;
	
	public AdLogo(String position, String pic, String num){
		this.position = position;
		this.pic = pic;
		this.num = num;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}

	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	
	
	public boolean isLogo(){
		return POS_LOGO.equals(this.position) ;
	}
	/**   position  1/2/3/4/5
	 */
	public boolean haveNewNum(){
		// Each position reads its own key, defaulting to 1 when nothing is saved, so a num of 1
		// counts as not new on first run; any other num, or an unknown position, yields true.
		return POS_LOGO.equals(this.position)  ? !Util.getPrefKeyValue("logo_num", DEFAULT_NUM).equals(this.num)  :
			POS_ADONE.equals(this.position) ? !Util.getPrefKeyValue("adone_num", DEFAULT_NUM).equals(this.num) : 
				POS_ADTWO.equals(this.position) ?  !Util.getPrefKeyValue("adtwo_num", DEFAULT_NUM).equals(this.num) :  
					POS_ADTHREE.equals(this.position) ? !Util.getPrefKeyValue("adthree_num", DEFAULT_NUM).equals(this.num) : 
						POS_ADFOUR.equals(this.position) ?  !Util.getPrefKeyValue("adfour_num", DEFAULT_NUM).equals(this.num) : true ;
	}
	
	
	/**
	 * Positions outside 1 to 5 are not saved.
	 */
	public void saveNum(){
		if(POS_LOGO.equals(this.position) ){
			Util.setPrefKeyValue("logo_num", this.num);
		}else if(POS_ADONE.equals(this.position)){
			Util.setPrefKeyValue("adone_num", this.num);
		}else if(POS_ADTWO.equals(this.position) ){
			Util.setPrefKeyValue("adtwo_num", this.num);
		}else if(POS_ADTHREE.equals(this.position)){
			Util.setPrefKeyValue("adthree_num", this.num);
		}else if(POS_ADFOUR.equals(this.position)){
			Util.setPrefKeyValue("adfour_num", this.num);
		}
	}
	public String getTypeName(){
		// Any unknown position falls back to the logo file name.
		return POS_LOGO.equals(this.position) ? LOGO :
			POS_ADONE.equals(this.position) ? ADONE : 
				POS_ADTWO.equals(this.position) ? ADTWO :  
					POS_ADTHREE.equals(this.position) ? ADTHREE : 
						POS_ADFOUR.equals(this.position) ? ADFOUR : LOGO ;
	}
	
	public String getTypeTmpName(){
		return POS_LOGO.equals(this.position) ? LOGO_TMP :
			POS_ADONE.equals(this.position) ? ADONE_TMP : 
				POS_ADTWO.equals(this.position) ? ADTWO_TMP :  
					POS_ADTHREE.equals(this.position) ? ADTHREE_TMP : 
						POS_ADFOUR.equals(this.position) ? ADFOUR_TMP : LOGO ;
	}
	/**
	 * Writes 1 for the given position, which makes a later num of 1 count as not new.
	 */
	public static void saveDefaultNum(String position){
		if(POS_LOGO.equals(position) ){
			Util.setPrefKeyValue("logo_num", DEFAULT_NUM);
		}else if(POS_ADONE.equals(position)){
			Util.setPrefKeyValue("adone_num", DEFAULT_NUM);
		}else if(POS_ADTWO.equals(position) ){
			Util.setPrefKeyValue("adtwo_num", DEFAULT_NUM);
		}else if(POS_ADTHREE.equals(position)){
			Util.setPrefKeyValue("adthree_num", DEFAULT_NUM);
		}else if(POS_ADFOUR.equals(position)){
			Util.setPrefKeyValue("adfour_num", DEFAULT_NUM);
		}
	}

}
