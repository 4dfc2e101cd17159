package tr.brirovex.istanbul.mplus_mobil.app.odeme;

/**
 * The instalment payment's 3-D Secure page; it works as P3D_Garanti with its own page and fields.
 */
public class P3D_Nkolay extends P3D_Garanti {

	@Override
	protected String page() {
		return "/vpos/nkolay_3d.php";
	}

	@Override
	protected String postData() {
		// Adds three more extras after "params", each percent-encoded the same way.
		return super.postData() + "&amount=" + enc("amount") + "&request_id=" + enc("request_id") + "&customer_id=" + enc("customer_id");
	}
}
