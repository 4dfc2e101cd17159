/*
 * Serializable holder for a MainYonetimItem's id, title, image, detail, type and pref strings.
 * There are no setters.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class MainYonetimItem implements Serializable {
	private String image;
	private String title;
	private String id;
	private String pref;
	private String type;
	private String detail;
	
	/**
	 * Constructor order is id, title, image, detail, type, pref, which differs from the field
	 * order.
	 */
	public MainYonetimItem(String id, String title, String image, String detail, String type, String pref){
		this.image=image;
		this.title=title;
		this.id=id;
		this.pref=pref;
		this.type=type;
		this.detail=detail;
	}
	
	public String getImage(){
		return image;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getId(){
		return id;
	}
	
	public String getDetail(){
		return detail;
	}
	
	public String getPref(){
		return pref;
	}
	
	public String getType(){
		return type;
	}
}
