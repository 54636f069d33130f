/*
 * Shows a dialog with two buttons and reports the choice to a DialogCallBackListener as type_wifi
 * or type_retry, or type_cancel when it is backed out of. The static dlgDialog holds the most
 * recently shown dialog so closeDialog can dismiss it from elsewhere. Each call builds a new
 * dialog; an earlier one left open stays on screen with its own listener.
 */
package com.obletec.dream.ble.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.obletec.dream.ble.R;

public class NetDialog {
	
	  /**
	   * Points at the last dialog built, or null before the first showNetDialog call.
	   */
	  static Dialog dlgDialog = null;
	@SuppressLint("NewApi")
	public static void showNetDialog(Activity ctx,final DialogCallBackListener callBackListener)
	  {
	    // Nothing is shown and the listener is not called when the activity is finishing, since
	    // its window is going away.
	    if(ctx.isFinishing()){
	      return ;
	    }
        
	    // The buttons dismiss the dialog they belong to, even after a newer one took dlgDialog.
	    final Dialog dialog = new Dialog(ctx,R.style.dialog_full);
	    dlgDialog = dialog;
	    
	    View v = View.inflate(ctx, R.layout.dialog_auto_search, null);
	    
        
        v.findViewById(R.id.buttonSelectWifi).setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            if(callBackListener != null)
              callBackListener.onresult(DialogCallBackListener.type_wifi);
          }
        });
        
        v.findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            if(callBackListener != null)
              callBackListener.onresult(DialogCallBackListener.type_retry);
          }
        });
        
        dlgDialog.setContentView(v);
        dlgDialog.setTitle(R.string.error_retry);
        // Back or outside touch reports type_cancel; the two buttons dismiss without cancelling,
        // so this listener does not fire for them.
        dlgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          
          @Override
          public void onCancel(DialogInterface dialog) {
            // This dialog is the listener's own parameter, the one that was cancelled.
            dialog.dismiss();
            if(callBackListener != null)
              callBackListener.onresult(DialogCallBackListener.type_cancel);
          }
        });
        
        dlgDialog.show();
	    
	  }
	
	  /**
	   * Dismisses only the most recent dialog and only while it is showing; a plain dismiss does
	   * not trigger the cancel listener, so no callback is made.
	   */
	  public static void closeDialog()
	  {
	    if(dlgDialog != null && dlgDialog.isShowing())
	    {
	      dlgDialog.dismiss();
	     
	    }
	  }
}
