/*
 * Limits an EditText to 20 bytes of String.getBytes() output by trimming the characters just
 * typed, starting from their end; the other two callbacks only log.
 */
package com.gallador.rgb.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MyEditTextChangeListener implements TextWatcher {
	EditText edit=null;
	public MyEditTextChangeListener(EditText editText){
		edit=editText;
	}
	public void afterTextChanged(Editable s) {
		System.out.println("MyEditTextChangeListener"+"afterTextChanged---");
	}

	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		System.out.println("MyEditTextChangeListener"+"beforeTextChanged---"+s.toString());
	}

	public void onTextChanged(CharSequence str, int start, int before,int count) {
		//超过20个字节时，从刚输入的文字末尾删起，一次删够
		if(str.toString().getBytes()!=null && str.toString().getBytes().length>20){
			String text=str.toString();
			String temp=text;
			int end=start+count;
			// Drops inserted characters from the end while keeping the text after the insertion;
			// 18 bytes plus "abc" is cut to "ab", giving 20. The end>start check stops the loop
			// before older text is touched.
			while(temp.getBytes().length>20 && end>start){
				end--;
				temp=text.substring(0,end)+text.substring(start+count);
			}
			edit.setText("");
			edit.setText(temp);
			edit.setSelection(end);
		}
		System.out.println("MyEditTextChangeListener"+"onTextChanged---"+str.toString()+" II="+start+"    II1="+before+"  II2="+count);
	}
}
