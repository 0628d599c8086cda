/*
 * Serves as the base for dialogs that build their own content view. The constructor inflates that
 * view through the subclass's onCreateView, captures the window and the screen size, hides the
 * soft keyboard, and then calls onViewCreated. Window helpers let subclasses set gravity,
 * animation and size, with MATCH_PARENT converted to screen pixels.
 */
package com.ry.tlogistics.app.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ry.tlogistics.R;

public abstract class BaseDialog extends Dialog {

	public static final int MATCH_PARENT= ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WRAP_CONTENT= ViewGroup.LayoutParams.WRAP_CONTENT;
	
	private DisplayMetrics mDisplayMetrics;
	
	private LayoutInflater mLayoutInflater;
	
	private Window mWindow;
	
	private View mContentView;
	
	
	public BaseDialog(Context context) {
		// Without an explicit theme, the borderless dialog style is used.
		this(context,R.style.Theme_NoBorder_Dialog);
	}
	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		initialize();
	}
	
	/**
	 * Runs inside the constructor, so the subclass hooks execute before the subclass's own field
	 * initializers; a field set in onViewCreated must have no initializer, or that initializer
	 * would overwrite it.
	 */
	void initialize(){
		mLayoutInflater= LayoutInflater.from(getContext());
		mContentView= onCreateView(mLayoutInflater, null);
		setContentView(mContentView);
		mWindow= getWindow();
		mDisplayMetrics=new DisplayMetrics();
		WindowManager windowManager= (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The screen size is read only once, so later rotations are not reflected in
		// getScreenWidth or getScreenHeight.
		windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		onViewCreated(mContentView);
	}

	/**
	 * 当视图加载之后会被调用
	 */
	protected void onViewCreated(View view){}
	/**
	 * 界面的布局
	 */
	protected abstract View onCreateView(LayoutInflater inflater,ViewGroup viewGroup);
	
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}
	
	public void setSoftInputMode(int mode){
		mWindow.setSoftInputMode(mode);
	}
	
	public void setGravity(int gravity){
		mWindow.setGravity(gravity);
	}
	
	public void setWindowAnimations(int animations){
		mWindow.setWindowAnimations(animations);
	}
	
	protected int getScreenWidth(){
		return mDisplayMetrics.widthPixels;
	}
	
	protected int getScreenHeight(){
		return mDisplayMetrics.heightPixels;
	}
	/**
	 * Layout Params
	 */
	public void setLayoutParams(int width,int height){
		// MATCH_PARENT becomes the screen size measured at construction, and 0 keeps the current
		// window value; for example, (MATCH_PARENT, WRAP_CONTENT) on a 1080-pixel-wide screen
		// gives width 1080 and height WRAP_CONTENT (-2).
		int w= width;
		int h= height;
		if( width==BaseDialog.MATCH_PARENT ){
			w= getScreenWidth();
		}
		
		if(height==BaseDialog.MATCH_PARENT){
			h= getScreenHeight();
		}
		
		WindowManager.LayoutParams params= mWindow.getAttributes();
		if( w!=0 ){
			params.width= w;
		}
		
		if( h!=0 ){
			params.height= h;
		}
		
		mWindow.setAttributes(params);
	}

}
