/*
 * Serializable holder for an entry's id, name, total, date and detail strings.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class PersonelFinansSubItem implements Serializable {
	private String total;
	private String id;
	private String date;
	private String detail;
	private String name;
	
	/**
	 * Constructor order is id, name, total, date, detail; the fields are declared in a different
	 * order.
	 */
	public PersonelFinansSubItem(String id, String name, String total, String date, String detail){
		this.total=total;
		this.id=id;
		this.date=date;
		this.detail=detail;
		this.name=name;
	}
	
	public String getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getTotal(){
		return total;
	}
	
	public String getDate(){
		return date;
	}
	
	public String getDetail(){
		return detail;
	}
}
