/*
 * An EditText whose setText regroups any text into blocks of four characters separated by single
 * spaces, while getTrimText returns the current text with every space removed.
 */
package com.zalmevik.hiphone.payment.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class MyEditText extends EditText{

	
	public MyEditText(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public MyEditText(Context context) {
	    super(context);
	}
	
	public String getTrimText(){
		return this.getText().toString().replace(" ", "");
	}
	
	// 每4个字符插入一个空格
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
        String realText = "";
        String originalText = text.toString().replace(" ", "");
        for (int i = 0; i < originalText.length(); i++) {
            // Existing spaces are stripped first, then one space goes before each index that is a
            // multiple of 4 other than 0. For example, "1234 56789" becomes "123456789" and then
            // "1234 5678 9".
            if ((i != 0) && ((i % 4) == 0)) {
                realText += " ";
            }
            realText += originalText.charAt(i);
        }

        // The type argument is ignored, so the text is always set as EDITABLE.
        super.setText(realText, BufferType.EDITABLE);
    }

}
