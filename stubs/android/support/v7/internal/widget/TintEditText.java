// Stand-in for appcompat-v7 21's TintEditText, which no registry here serves: a plain EditText.
package android.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TintEditText extends EditText {

	public TintEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
