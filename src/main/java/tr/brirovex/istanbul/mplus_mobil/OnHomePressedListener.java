/*
 * Callbacks for a short and a long home press, for implementers.
 */
package tr.brirovex.istanbul.mplus_mobil;

public interface OnHomePressedListener {
    public void onHomeLongPressed();
    public void onHomePressed();
}
