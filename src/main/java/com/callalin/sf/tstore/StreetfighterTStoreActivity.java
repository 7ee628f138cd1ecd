/*
 * Hosts the game's main activity. It forwards each lifecycle, configuration, activity-result and
 * key event to an AppMain instance, and it owns a Payment object that is started in onCreate and
 * ended in onDestroy. The public requestPayment, consume, restore and restoreProcess methods pass
 * straight to that Payment and do nothing while it is still null.
 */
package com.callalin.sf.tstore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.igaworks.IgawCommon;
import com.callalin.red.AppMain;
import com.callalin.red.iap.tstore.Payment;

public class StreetfighterTStoreActivity extends Activity 
{
	/**
	 * Created during field initialization, so AppMain receives this activity before onCreate has
	 * run.
	 */
	public AppMain m_appMain = new AppMain(this);
	public Payment payment = null;

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	m_appMain.onConfigurationChanged(newConfig);
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
		m_appMain.onCreate(savedInstanceState);
		payment = new Payment();
		payment.startPayMent(this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_appMain.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	protected void onResume()
	{
    	super.onResume();
    	m_appMain.onResume();
	}

	@Override
	protected void onPause()
	{
		// AppMain is paused before the superclass, the reverse of onResume, where the superclass
		// runs first.
		m_appMain.onPause();
		super.onPause();
		IgawCommon.endSession();
	}
	
	@Override
	protected void onDestroy() {
		// Payment is ended before AppMain is destroyed.
		if(payment != null)
			payment.endPayMent();
		m_appMain.onDestroy();
		super.onDestroy();		
		// Killing the process after the superclass returns ends the whole app whenever this
		// activity is destroyed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final boolean handled = m_appMain.onKeyDown(keyCode, event);
		// Only keys that AppMain leaves unhandled reach the default Activity handling.
		if (true == handled) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void requestPayment(String billingCode, int price, String billingPayLoad) {
		// Payment is assigned in onCreate, so this guard only matters for calls made before
		// onCreate.
		if(payment != null)
			payment.requestPayment(billingCode, price, billingPayLoad);
	}
	
	public void consume(String receipt, int type){
		if(payment != null)
			payment.consume(receipt, type);
	}
	
	public void restore(){
		if(payment != null)
			payment.restore();
	}
	
	public void restoreProcess(){
		if(payment != null)
			payment.restoreProcess();
	}
}
