/*
 * Shows a bottom-anchored, full-width dialog holding a wheel picker with cancel and submit
 * actions. Callers supply items through setDatas, an optional scroll listener, and a MyInter
 * callback. The callback receives cancel, or the wheel's selectedIndex on submit, and the dialog
 * is dismissed before either is called.
 */
package com.ry.tlogistics.app.ui.widgets.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ry.tlogistics.R;

import java.util.List;

public class ScrollItemDialog extends BaseDialog implements OnClickListener {

	private TextView mCancelAction;
	private List<String>datas;
	private int index;
	private MyInter mInter;
	private WheelView wv;
	private WheelView.OnWheelViewListener listener;

	public List<String> getDatas() {
		return datas;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
		// wv is bound in onViewCreated during construction, so setDatas can be called right after
		// the dialog is created.
		wv.setItems(datas);
	}

	public ScrollItemDialog(Context context) {
		super(context);
	}

	public ScrollItemDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onViewCreated(View view) {
		setGravity(Gravity.BOTTOM);
		setLayoutParams(MATCH_PARENT, WRAP_CONTENT);
		setWindowAnimations(R.style.umeng_socialize_dialog_animations);
		mCancelAction= (TextView) findViewById(R.id.xi_cancel);
		mCancelAction.setOnClickListener(this);
		TextView mSubmitAction= (TextView) findViewById(R.id.xi_submit);
		mSubmitAction.setOnClickListener(this);

		wv = (WheelView) findViewById(R.id.wv);
	}

	public void setCancelActionEnabled(boolean enabled) {
		if (enabled) {
			mCancelAction.setVisibility(View.VISIBLE);
		} else {
			mCancelAction.setVisibility(View.GONE);
		}
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
		// BaseDialog passes a null parent, so the layout root's own size is not applied;
		// onViewCreated sizes the window instead.
		return inflater.inflate(R.layout.wheelview_dialog_item, viewGroup);
	}

	@Override
	public void onClick(View v) {
		if( v.getId()==R.id.xi_cancel ){
			// The isShowing check stops a second tap after dismissal from firing the callback
			// again; mInter must be set before either button is tapped.
			if( isShowing() ){
				dismiss();
				mInter.cancel();
			}
		}else if( v.getId()==R.id.xi_submit ){
			if( isShowing() ){
				dismiss();

				mInter.submit(wv.selectedIndex);


			}
		}
	}

	public MyInter getmInter() {
		return mInter;
	}

	public void setmInter(MyInter inter) {
		this.mInter = inter;
	}

	public WheelView.OnWheelViewListener getListener() {
		return listener;
	}

	public void setListener(WheelView.OnWheelViewListener listener) {
		this.listener = listener;
		wv.setOnWheelViewListener(listener);
	}

	/**
	 * Receives the chosen action; submit gets the wheel position at the moment of the tap.
	 */
	public interface MyInter{
		void submit(int position);
		void cancel();

	}
}
