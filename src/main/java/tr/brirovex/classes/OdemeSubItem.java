/*
 * Serializable record for one project's totals: project id and name, total_dept_per_proj, total
 * debit, credit and debt, last payment date and an image. All are strings as supplied by the
 * caller, and no arithmetic relates the totals here.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class OdemeSubItem implements Serializable {
	private String proj_id;
	private String proj_name;
	private String total_dept_per_proj;
	private String total_debit;
	private String total_credit;
	/**
	 * This field is separate from total_dept_per_proj. The two have their own getters, and nothing
	 * here keeps them in step.
	 */
	private String total_debt;
	private String last_payment_date;
	private String image;
	
	public OdemeSubItem(String proj_id, String proj_name, String total_dept_per_proj, String total_debit, String total_credit, String total_debt, String last_payment_date, String image){
		this.proj_id=proj_id;
		this.proj_name=proj_name;
		this.total_dept_per_proj=total_dept_per_proj;
		this.total_debit=total_debit;
		this.total_credit=total_credit;
		this.total_debt=total_debt;
		this.last_payment_date=last_payment_date;
		this.image=image;
	}
	
	public String getProj_id(){
		return proj_id;
	}
	
	public String getProj_name(){
		return proj_name;
	}
	
	public String getTotal_dept_per_proj(){
		return total_dept_per_proj;
	}

	/**
	 * The only setter in the class, so total_dept_per_proj is the one value that can change after
	 * construction.
	 */
	public void setTotal_dept_per_proj(String total_dept_per_proj){
		this.total_dept_per_proj=total_dept_per_proj;
	}
	
	public String getTotal_debit(){
		return total_debit;
	}

	public String getTotal_credit(){
		return total_credit;
	}

	public String getTotal_debt(){
		return total_debt;
	}
	
	public String getLast_payment_date(){
		return last_payment_date;
	}
	
	public String getImage(){
		return image;
	}
}
