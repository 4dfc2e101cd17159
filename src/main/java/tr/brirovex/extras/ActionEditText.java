/*
 * An EditText subclass that only forwards its two constructors to EditText, adding no behaviour of
 * its own.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ActionEditText extends EditText {

	public ActionEditText(Context context) {
		super(context);
	}

	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
