/*
 * Serializable holder for a flat id and name, a contact name and an id.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class PersonelFinansItem implements Serializable {
	private String id;
	private String contact_name;
	private String flat_id;
	private String flat_name;
	
	/**
	 * The id is the last constructor parameter even though it is the first field, so callers pass
	 * the flat values first.
	 */
	public PersonelFinansItem(String flat_id, String flat_name, String contact_name, String id){
		this.id=id;
		this.contact_name=contact_name;
		this.flat_id=flat_id;
		this.flat_name=flat_name;
	}
			
	public String getId(){
		return id;
	}
	
	public String getContact_name(){
		return contact_name;
	}
	
	public String getFlat_id(){
		return flat_id;
	}
	
	public String getFlat_name(){
		return flat_name;
	}
	
}
