/*
 * Callback with a single method, invoked when an animation ends.
 */
package tr.mivazo;

interface OnAnimationEndListener {
    void onAnimationEnd();
}
