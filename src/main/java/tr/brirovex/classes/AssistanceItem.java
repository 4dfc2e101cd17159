/*
 * Holds eight string values for one assistance entry: an id, a title, a phone number, an image
 * URL, two colour codes and a latitude/longitude pair. They are set once in the constructor and
 * can only be read back.
 */
package tr.brirovex.classes;

public class AssistanceItem {
	private String emer_id;
	private String emer_title;
	private String emer_phone;
	private String emer_image_url;
	private String color_code_back;
	private String color_code_title;
	/**
	 * Coordinates are kept as text, so any caller that needs numbers must parse them and handle
	 * malformed or null values itself.
	 */
	private String lat;
	private String lon;
	
	public AssistanceItem(String emer_id,
						  String emer_title,
						  String emer_phone,
						  String emer_image_url,
						  String color_code_back,
						  String color_code_title,
						  String lat,
						  String lon){
		this.emer_id=emer_id;
		this.emer_title=emer_title;
		this.emer_phone=emer_phone;
		this.emer_image_url=emer_image_url;
		this.color_code_back=color_code_back;
		this.color_code_title=color_code_title;
		this.lat=lat;
		this.lon=lon;
	}
	
	public String getEmer_id() {
		return emer_id;
	}

	public String getEmer_title() {
		return emer_title;
	}

	public String getEmer_phone() {
		return emer_phone;
	}

	public String getEmer_image_url() {
		return emer_image_url;
	}

	public String getColor_code_back() {
		return color_code_back;
	}

	public String getColor_code_title() {
		return color_code_title;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
	
}
