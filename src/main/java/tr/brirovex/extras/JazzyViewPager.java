/*
 * A ViewPager subclass that only forwards its two constructors to ViewPager and adds no behaviour
 * of its own.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.view.ViewPager;

public class JazzyViewPager extends ViewPager {

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
