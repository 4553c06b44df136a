// Stand-in for appcompat-v7 21's TintRadioButton, which no registry here serves: a plain RadioButton.
package android.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TintRadioButton extends RadioButton {

	public TintRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
