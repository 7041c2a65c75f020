/*
 * Lets callers show or dismiss an activity's progress dialog.
 */
package com.tallano.clinic;

public interface AsyncActivity {
	
	public void showProgressDialog(CharSequence text);
	
	public void dismissProgressDialog();
	
	public void showLoadingProgressDialog();
}
