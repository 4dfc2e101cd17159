/*
 * Holds one product's data as fifteen strings. These include id, name, description, old and new
 * price, image, stock status, cargo image, option data and minimum/maximum values. Everything is
 * set once through the constructor and read back through getters, and none of the values are
 * parsed or checked here.
 */
package tr.brirovex.classes;

public class GetProduct {
	/**
	 * Fields have package access, so same-package classes can modify them even though no setters
	 * exist.
	 */
	String product_id;
	String product_name;
	String product_desc;
	/**
	 * Both prices are stored as raw strings, so formatting and numeric comparison are left to the
	 * caller.
	 */
	String product_oldprice;
	String product_newprice;
	String product_image;
	String product_quantity;
	String product_brand;
	String product_stok_status;
	String product_stok_status_desc;
	String product_cargoimage;
	String product_option_exit;
	String product_options;
	String product_minimum;
	String product_maximum;
	
	/**
	 * Parameter order differs from field order: brand comes before quantity here, while the fields
	 * declare quantity first. Each parameter is assigned to its matching field by name, so callers
	 * must follow this signature's order, not the field list.
	 */
	public GetProduct(String id,String name,String desc,String oprice,String nprice,String image,String brand,String quantity,String stokstatus,String stokstatus_desc,String cargoimage,String optionexit,String options,String minimum,String maximum){
		product_id=id;
		product_name=name;
		product_desc=desc;
		product_oldprice=oprice;
		product_newprice=nprice;
		product_image=image;
		product_quantity=quantity;
		product_brand=brand;
		product_stok_status=stokstatus;
		product_stok_status_desc=stokstatus_desc;
		product_cargoimage=cargoimage;
		product_option_exit=optionexit;
		product_options=options;
		product_minimum=minimum;
		product_maximum=maximum;
	}

	public String getProduct_minimum() {
		return product_minimum;
	}

	public String getProduct_maximum() {
		return product_maximum;
	}

	public String getProduct_option_exit() {
		return product_option_exit;
	}

	public String getProduct_options() {
		return product_options;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_desc() {
		return product_desc;
	}

	public String getProduct_oldprice() {
		return product_oldprice;
	}

	public String getProduct_newprice() {
		return product_newprice;
	}

	public String getProduct_image() {
		return product_image;
	}

	public String getProduct_brand() {
		return product_brand;
	}

	public String getProduct_quantity() {
		return product_quantity;
	}

	public String getProduct_stok_status() {
		return product_stok_status;
	}

	public String getProduct_stok_status_desc() {
		return product_stok_status_desc;
	}

	public String getProduct_cargoimage() {
		return product_cargoimage;
	}
}
