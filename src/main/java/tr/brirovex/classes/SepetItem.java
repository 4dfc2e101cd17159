/*
 * Holds one product line as eleven strings: product id, name, item count, line total, unit price,
 * image, unit, quantity, min/max limits and model. Values are fixed at construction and no getter
 * changes them.
 */
package tr.brirovex.classes;

public class SepetItem {
	private String product_id;
	private String product_name;
	private String product_item_count;
	/**
	 * Stored as given; the class never computes it from product_item_count and product_price, so a
	 * caller that changes the count must build a new item with a matching total.
	 */
	private String product_total_price;
	private String product_price;
	private String product_image;
	private String product_unit;
	private String product_quantity;
	private String product_min;
	private String product_max;
	private String product_model;
	
	/**
	 * Model is the last parameter while the getters list it earlier; every argument is a string,
	 * so positional mistakes compile without error.
	 */
	public SepetItem(String product_id,
					   String product_name,
					   String product_item_count,
					   String product_total_price,
					   String product_price,
					   String product_image,
					   String product_unit,
					   String product_quantity,
					   String product_min,
					   String product_max,
					   String product_model){
		this.product_id=product_id;
		this.product_name=product_name;
		this.product_item_count=product_item_count;
		this.product_total_price=product_total_price;
		this.product_price=product_price;
		this.product_image=product_image;
		this.product_unit=product_unit;
		this.product_quantity=product_quantity;
		this.product_min=product_min;
		this.product_max=product_max;
		this.product_model=product_model;
	}
	
	public String getProduct_id() {
		return product_id;
	}
	
	public String getProduct_name() {
		return product_name;
	}
	
	public String getProduct_price() {
		return product_price;
	}
	
	public String getProduct_image() {
		return product_image;
	}
	
	public String getProduct_model() {
		return product_model;
	}
	
	public String getProduct_unit() {
		return product_unit;
	}

	public String getProduct_quantity() {
		return product_quantity;
	}
	
	public String getProduct_min() {
		return product_min;
	}
	
	public String getProduct_max() {
		return product_max;
	}

	public String getProduct_item_count() {
		return product_item_count;
	}
	
	public String getProduct_total_price() {
		return product_total_price;
	}
}
