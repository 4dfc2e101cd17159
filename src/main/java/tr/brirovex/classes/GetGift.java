/*
 * Holds one gift record as twelve strings: id, detail, code, image, status, registration date,
 * type, three platform links, and an action title and type. Values are set only through the
 * constructor.
 */
package tr.brirovex.classes;

public class GetGift {
	/**
	 * These fields have package access, so other classes in tr.brirovex.classes can read or change
	 * them directly without the getters.
	 */
	String id;
	String gift_detail;
	String gift_code;
	String gift_image;
	String gift_status;
	String reg_date;
	String gift_type;
	String android_link;
	String ios_link;
	String web_link;
	String action_title;
	String action_type;
	
	/**
	 * All parameters are strings and are matched by position, so swapping two arguments compiles
	 * but stores values under the wrong fields.
	 */
	public GetGift(String id1, String gift_detail1, String gift_code1, String gift_image1, String gift_status1, String reg_date1, String gift_type1, String android_link1, String ios_link1, String web_link1, String action_title1, String action_type1){
		id=id1;
		gift_detail=gift_detail1;
		gift_code=gift_code1;
		gift_image=gift_image1;
		gift_status=gift_status1;
		reg_date=reg_date1;
		gift_type=gift_type1;
		android_link=android_link1;
		ios_link=ios_link1;
		web_link=web_link1;
		action_title=action_title1;
		action_type=action_type1;
	}

	public String getId() {
		return id;
	}

	public String getGift_detail() {
		return gift_detail;
	}

	public String getGift_code() {
		return gift_code;
	}

	public String getGift_image() {
		return gift_image;
	}

	public String getGift_status() {
		return gift_status;
	}

	public String getReg_date() {
		return reg_date;
	}

	public String getGift_type() {
		return gift_type;
	}
	
	public String getAndroid_link(){
		return android_link;
	}
	
	public String getIos_link(){
		return ios_link;
	}
	
	public String getWeb_link(){
		return web_link;
	}
	
	public String getAction_title(){
		return action_title;
	}
	
	public String getAction_type(){
		return action_type;
	}
}
