/*
 * Callback contract passed with every API request: a start hook, a success hook with the JSON
 * response, and a failure hook with a message.
 */
package com.ry.tlogistics.app.net;

import android.app.ProgressDialog;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class APICallbackRoot {
	public abstract void onstart(ProgressDialog mProgressDialog);

	public abstract void onSucess(JSONObject response,
			ProgressDialog mProgressDialog, Bundle data);

	public abstract void onFailure(String errmes,
			ProgressDialog mProgressDialog, Bundle data);
}
