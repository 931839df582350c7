package com.drarolin.android.chs.view;

import android.view.View;

//利用抽象类的思想，在OnClick中封装，防止重复点击。将原OnClick抽象为singleClick方法
public abstract class ClickEvent implements View.OnClickListener {
//要注意的是：onClick 是接口  OnClickListener 中的方法，而singleClick(v);  是属于本类 ClickEvent 的方法
	@Override
	public void onClick(View v) {
		// Runs singleClick only when isSingleClick allows it, so every click inside the 800 ms
		// window is dropped.
		if (isSingleClick()) {
			this.singleClick(v);
		}

	}
	
	public abstract void singleClick(View v);
	
	/**
	 * Static, so one shared timestamp gates every ClickEvent: a click on one listener also blocks
	 * the others for 800 ms.
	 */
	public static long lastTime;
	public boolean isSingleClick(){
		
		boolean flag = false;
		// Returns true when the click is allowed. A click exactly 800 ms after the last one is
		// still rejected.
		if(System.currentTimeMillis() - lastTime > 800)//这里我的判断是一次点击之后必须过800毫秒才能下一次点击，否则不做响应
			flag = true;
		
		// Updated even for rejected clicks, so steady tapping every 500 ms keeps pushing the
		// window forward, and only the first tap runs.
		lastTime = System.currentTimeMillis();
		return flag;
		
		
	}
}
