/*
 * Holds one MainOdemeItem record as eight strings: its id, contact, site and flat ids with names,
 * and an image. Instances are serializable and cannot be changed after construction.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class MainOdemeItem implements Serializable {
	private String id;
	private String contact_id;
	private String contact_name;
	private String site_id;
	private String site_name;
	private String flat_id;
	private String flat_name;
	private String image;
	
	/**
	 * The id/name pairs must be passed in the order contact, site, flat; every argument is a
	 * string, so a swapped pair still compiles.
	 */
	public MainOdemeItem(String id, String contact_id, String contact_name, String site_id, String site_name, String flat_id, String flat_name, String image){
		this.id=id;
		this.contact_id=contact_id;
		this.contact_name=contact_name;
		this.site_id=site_id;
		this.site_name=site_name;
		this.flat_id=flat_id;
		this.flat_name=flat_name;
		this.image=image;
	}
	
	public String getId(){
		return id;
	}
	
	public String getContact_id(){
		return contact_id;
	}
	
	public String getContact_name(){
		return contact_name;
	}

	public String getSite_id(){
		return site_id;
	}

	public String getSite_name(){
		return site_name;
	}

	public String getFlat_id(){
		return flat_id;
	}
	
	public String getFlat_name(){
		return flat_name;
	}

	public String getImage(){
		return image;
	}
}
