package tr.brirovex.istanbul.crowndeluxe;

/**
 * The logged-in user, stored with Gson under "USER"; the field names are the JSON keys.
 */
public class USER {
	/**
	 * Gson matches these names to JSON keys. Renaming one changes the stored key, and saved data
	 * will not fill it.
	 */
	public String id, tc, pass, email, name, surname, phone, site, block, flat;

	public USER() {
	}

	/**
	 * The parameter order differs from the field order: pass comes last.
	 */
	public USER(String id, String tc, String name, String surname, String email, String phone,
			String site, String block, String flat, String pass) {
		this.id = id;
		this.tc = tc;
		this.name = name;
		this.surname = surname;
		this.email = email;
		this.phone = phone;
		this.site = site;
		this.block = block;
		this.flat = flat;
		this.pass = pass;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

}
