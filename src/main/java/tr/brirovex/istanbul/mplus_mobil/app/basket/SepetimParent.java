/*
 * An empty subclass of ActivityGroup that adds no behaviour.
 */
package tr.brirovex.istanbul.mplus_mobil.app.basket;

import android.app.ActivityGroup;

public class SepetimParent extends ActivityGroup {
}
