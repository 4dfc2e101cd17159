/*
 * Holds the ten text fields describing one store, set once through the constructor and read only
 * through getters, so an instance never changes after it is built. Coordinates, phone and email
 * are kept exactly as the text passed in, with no parsing or checks.
 */
package tr.brirovex.classes;

public class StoreItem {
	// All variables
	private String store_id;
	private String store_name;
	private String store_city;
	private String store_address;
	private String store_phone;
	private String store_email;
	private String store_image;
	/**
	 * Latitude and longitude stay strings, so callers must convert them before doing any math.
	 */
	private String store_lat;
	private String store_lng;
	private String store_desc;
	
	// Constructor
	public StoreItem(String store_id, String store_name, String store_image, String store_address, String store_city, String store_phone,
			String store_email, String store_desc, String store_lat, String store_lng) {
		// The constructor's parameter order (id, name, image, address, city, phone, email, desc,
		// lat, lng) differs from the field order, so callers must pass values in the parameter
		// order.
		this.store_id = store_id;
		this.store_name = store_name;
		this.store_city = store_city;
		this.store_address = store_address;
		this.store_phone = store_phone;
		this.store_email = store_email;
		this.store_image = store_image;
		this.store_lat = store_lat;
		this.store_lng = store_lng;
		this.store_desc = store_desc;
	}

	public String getStore_id() {
		return store_id;
	}

	public String getStore_name() {
		return store_name;
	}
	
	public String getStore_desc() {
		return store_desc;
	}

	public String getStore_city() {
		return store_city;
	}

	public String getStore_address() {
		return store_address;
	}

	public String getStore_phone() {
		return store_phone;
	}

	public String getStore_email() {
		return store_email;
	}

	public String getStore_image() {
		return store_image;
	}

	public String getStore_lat() {
		return store_lat;
	}

	public String getStore_lng() {
		return store_lng;
	}
}
