// Stand-in for com.faradaj.blurbehind.OnBlurCompleteListener: told when BlurBehind has taken the screen.
package com.faradaj.blurbehind;

public interface OnBlurCompleteListener {
	void onBlurComplete();
}
