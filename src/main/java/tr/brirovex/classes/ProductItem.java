/*
 * Holds one product's data as fourteen strings, including price, unit, quantity, ISBN, stock text,
 * min/max limits, a message image URL and a favourite flag. Everything is set in the constructor;
 * only the quantity can be changed later, through its setter. No value is parsed or validated, so
 * numeric fields such as price, quantity, min and max stay text until a caller converts them.
 */
package tr.brirovex.classes;

public class ProductItem {
	private String product_id;
	private String product_name;
	private String product_description;
	private String product_price;
	private String product_image;
	private String product_model;
	private String product_unit;
	private String product_quantity;
	private String product_isbn;
	private String product_stock_status_text;
	private String product_min;
	private String product_max;
	private String message_image_url;
	/**
	 * The favourite marker is a string rather than a boolean, so callers decide how to compare its
	 * value.
	 */
	private String checkForFav;
		
	/**
	 * The only mutator; it replaces the quantity without checking it against product_min or
	 * product_max.
	 */
	public void setProduct_quantity(String product_quantity) {
		this.product_quantity=product_quantity;
	}
	
	/**
	 * Fourteen positional string parameters: a swapped pair, such as min and max, compiles and is
	 * stored silently under the wrong fields.
	 */
	public ProductItem(String product_id,
					   String product_name,
					   String product_description,
					   String product_price,
					   String product_image,
					   String product_model,
					   String product_unit,
					   String product_quantity,
					   String product_isbn,
			           String product_stock_status_text,
					   String product_min,
					   String product_max,
					   String message_image_url,
					   String checkForFav){
		this.product_id=product_id;
		this.product_name=product_name;
		this.product_description=product_description;
		this.product_price=product_price;
		this.product_image=product_image;
		this.product_model=product_model;
		this.product_unit=product_unit;
		this.product_quantity=product_quantity;
		this.product_isbn=product_isbn;
		this.product_stock_status_text=product_stock_status_text;
		// The limits are stored as given; nothing here checks that min is no greater than max or
		// that quantity falls between them.
		this.product_min=product_min;
		this.product_max=product_max;
		this.message_image_url=message_image_url;
		this.checkForFav=checkForFav;
	}
	
	public String getProduct_id() {
		return product_id;
	}
	
	public String getProduct_name() {
		return product_name;
	}
	
	public String getProduct_description() {
		return product_description;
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
	
	public String getProduct_isbn() {
		return product_isbn;
	}
	
	public String getProduct_stock_status_text() {
		return product_stock_status_text;
	}
	
	public String getProduct_min() {
		return product_min;
	}
	
	public String getProduct_max() {
		return product_max;
	}

	public String getMessage_image_url() {
		return message_image_url;
	}

	public String getCheckForFav() {
		return checkForFav;
	}
		
}
