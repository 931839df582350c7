/*
 * Base activity for the app's screens. On creation it records itself as the context and logs its
 * class name and task id. It hides the soft keyboard when a touch reaches the activity's own touch
 * handler. It also applies enter and exit animations, shows a list dialog that writes the picked
 * item into a TextView, and counts text length with every non-ASCII character counted as two.
 */
package com.drarolin.android.chs.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.view.MyAlertDialogView;

import java.util.List;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {
	public Context mContext;
	/**
	 * Hold the last enter and exit animation resource ids given to setInAndOutAnimations; 0 means
	 * no animation.
	 */
	private int mEnterAnim = 0;
	private int mExitAnim = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		Log.e("class", getClass().getSimpleName() + " ||  栈taskId <> " + getTaskId());
	}

	/**
	 * 点击空白区域键盘收回
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Android calls onTouchEvent only for touches that no view consumed, so a tap on blank
		// space lands here.
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		View mView = this.getCurrentFocus();
		// Hide the keyboard only when some view has focus and is attached to a window; otherwise
		// there is no token to pass.
		if (mView != null){
			IBinder windowToken = mView.getWindowToken();
			if (windowToken != null) {
				inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置Activity 进入、退出效果,0为无动画
	 */
	public void setInAndOutAnimations(int i, int j) {
		mEnterAnim = i;
		mExitAnim = j;
		// overridePendingTransition affects the transition just requested, so call these helpers
		// right after startActivity or finish.
		overridePendingTransition(i, j);
	}
	
	public void startZoomAnimation(){
		setInAndOutAnimations(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
		
	}
	
	public void startLeftAnimation(){
		setInAndOutAnimations(R.anim.activity_left_in, R.anim.activity_right_out);
		
	}
	
	public void startRightAnimation(){
		setInAndOutAnimations(R.anim.activity_right_in, R.anim.activity_left_out);
		
	}
	
	public void showBaseDialog(List<String> Datas,MyAlertDialogView myAlertDialogView,  final TextView textView) {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

		// Fill the list view first and give it a listener, so a tap writes the chosen text into
		// textView and then closes the dialog.
		myAlertDialogView.setData(Datas);
		myAlertDialogView.setOnMyAlertDialogClickListener(new MyAlertDialogView.MyAlertDialogItemClickListener() {
			@Override
			public void onItemClickListener(int position, String content) {
				textView.setText(content);
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(myAlertDialogView, 0, 0, 0, 0);
		alertDialog.show();
	}
	
	/**
	 * 获取EditText的有效长度:中文为两个字符
	 */
	public int getLength(String s) {
		// A null string counts as length 0.
		if(s == null) {
			return 0;
		}		
		char[] c = s.toCharArray();	
		int len = 0;
		// Each char adds 1, plus 1 more if it is outside ASCII; for example "ab中" gives 1 + 1 + 2
		// = 4.
		for ( int i = 0; i < c.length; i ++ ) {
			len ++;
			if ( !isLetter( c[i] ) ){
				len ++;
			}	
		}
		return len;
	}	

	public boolean isLetter( char c ) {
		// Any char value from 0 to 127 counts as a letter, so digits, spaces and punctuation count
		// as well, not just letters.
		return c / 128 == 0  ?  true  :  false;
	}
}
