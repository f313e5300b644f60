/*
 * Keeps progress dialogs in a static map keyed by string id so callers can fetch or dismiss one by
 * id from anywhere. create reuses the dialog already registered for an id, or builds and registers
 * a new one. The dialog keeps the map current itself: onStart registers it, dismiss and onStop
 * remove it, and the map is dropped once it becomes empty.
 */
package com.fendabex.comlib.help;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.fendabex.frame.P;

import java.util.HashMap;
import java.util.Map;

public class ProgressDialogHelp extends ProgressDialog {

	
	private static Map<String,ProgressDialogHelp> dialogManage;
	private static Map<String,ProgressDialogHelp> holdDialogManage(){
		// Creates the map lazily; getDialog and create read the field directly so that lookups do
		// not recreate it.
		if(dialogManage==null){
			dialogManage = new HashMap<String, ProgressDialogHelp>();
		}
		P.p("=======dialogManage "+dialogManage.size());
		return dialogManage;
	}
	public static ProgressDialogHelp getDialog(String id){
		return dialogManage==null?null:dialogManage.get(id);
	}
	public static Dialog Dismiss(String id){
		Dialog d=getDialog(id);
		if(d!=null){
			d.dismiss();
		}
		return d;
	}
	public static ProgressDialogHelp create(Context context,String id){
		// An existing dialog for the id is returned as is, and the context passed in is then
		// unused.
		ProgressDialogHelp dialog = dialogManage==null?null:dialogManage.get(id);
		if(dialog==null){
			dialog=new ProgressDialogHelp(context);
			holdDialogManage().put(id, dialog);		
			dialog.setId(id);
		}
		return  dialog;
	}
	public ProgressDialogHelp(Context context, int theme) {
		super(context, theme);
	}
	public ProgressDialogHelp(Context context) {
		super(context);	
	}

	private String id;
	public void setId(String id){
		this.id=id;
	}
	@Override
	public void dismiss() {
		holdDialogManage().remove(id);
		super.dismiss();
	}
	@Override
	public void onStart() {
		// Re-registers on every show, so a dialog shown again after dismiss can be found by id.
		holdDialogManage().put(id, this);
		super.onStart();
	}
	@Override
	protected void onStop() {
		holdDialogManage().remove(id);
		if(holdDialogManage().isEmpty()){
			// Setting the map to null when it empties releases it until the next dialog registers.
			dialogManage=null;
		}
		super.onStop();
	}
	
}
