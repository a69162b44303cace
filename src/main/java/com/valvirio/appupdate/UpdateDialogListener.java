/*
 * Dialog click handler that opens a web page by starting an ACTION_VIEW intent on the
 * RootViewController instance. Button index 0 opens the URL from
 * PurchaseDialogs.getPortal().getUpdateUrl(), and index 1 opens a fixed address.
 */
package com.valvirio.appupdate;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valvirio.config.dialog.PurchaseDialogs;

import jp.co.fentevan.payment.RootViewController;

class UpdateDialogListener implements android.content.DialogInterface.OnClickListener
{
	final TitleView parent;
	
	UpdateDialogListener(TitleView parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Any other which value falls through the switch and does nothing.
		switch(which)
		{
			//0ボタン目
			case 0:
			{
				String uri = PurchaseDialogs.getPortal().getUpdateUrl();
	            // A null update URL makes this button do nothing.
	            if(uri != null) 
	            { 
	                Uri web_uri = Uri.parse(uri);
	                Intent intent_web = new Intent(Intent.ACTION_VIEW, web_uri); 
	                RootViewController.getInstance().startActivity(intent_web);
	            }
			}
			break;
			//1ボタン目
			case 1:
			{
				Uri web_uri = Uri.parse("http://apps.example/apprecommend");
                Intent intent_web = new Intent(Intent.ACTION_VIEW, web_uri); 
                RootViewController.getInstance().startActivity(intent_web);					
			}
			break;
		}		
	}

}
