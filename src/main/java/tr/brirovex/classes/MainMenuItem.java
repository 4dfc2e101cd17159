/*
 * Holds one menu entry's id, title, image, pref, badge, status and message as strings.
 * Implementing Serializable lets instances go through Java serialization.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class MainMenuItem implements Serializable {
	private String status;
	private String message;
	private String image;
	private String title;
	private String id;
	private String pref;
	private String badge;
	
	/**
	 * The constructor takes id first and status and message last, unlike the field order.
	 * Arguments are positional strings, so order mistakes go unnoticed.
	 */
	public MainMenuItem(String id, String title, String image, String pref, String badge, String status, String message){
		this.status=status;
		this.message=message;
		this.image=image;
		this.title=title;
		this.id=id;
		this.pref=pref;
		this.badge=badge;
	}
	
	public String getStatus(){
		return status;
	}
	
	public String getMessage(){
		return message;
	}
	
	public String getPref(){
		return pref;
	}
	
	public String getBadge(){
		return badge;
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
}
