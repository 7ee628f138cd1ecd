/*
 * Lets native code place up to ten single-line text fields over the activity and drive them by
 * slot index. addEditText reserves the first free slot on the calling thread and returns its index
 * at once, while the field is built, stored and added to the window on the UI thread; every other
 * call takes that index. onCreate must supply the activity first. Pressing Done sends the field's
 * index back to native code through mGLSurfaceView.queueEvent, and removeEditText frees the slot
 * for reuse.
 */
package com.callalin.red.jni;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.red.AppMain;
import com.callalin.red.DebugLog;

public class NativeUtilEditText {

	private static Activity 							s_MainActivity = null;
	private static final int 							EDIT_TEXT_MAX = 10; 
	private static final int  							INVALID_ID = -1;

	/**
	 * Field per slot. It stays null until the UI-thread runnable in addEditText stores it, and
	 * again after removal, so reads right after adding may find null.
	 */
	private static SFEditText[]						s_arrSFEditText = new SFEditText[EDIT_TEXT_MAX];
	/**
	 * True once a slot is reserved; addEditText picks the first false entry and removeEditText
	 * clears it.
	 */
	private static boolean[]						s_arrFlagEditText = new boolean[EDIT_TEXT_MAX];
	
	/**
	 * Implemented natively; it is told the field id when the user presses Done.
	 */
	private static native void NativeEditTextEndEditing(int id); 
	
	
	private static TextView.OnEditorActionListener s_EditorActionListener = new TextView.OnEditorActionListener(){
		public boolean onEditorAction(final TextView v, final int actionId, KeyEvent event){
			DebugLog.d("EDITTEXT", "onEditorAction: " + actionId + " (" + v.getId() + ") ");
			switch(actionId)
			{
				case EditorInfo.IME_ACTION_DONE:
					// Queued onto mGLSurfaceView rather than called here, so the native callback
					// runs from that view's queue instead of the UI thread. v.getId() is the slot
					// index, because addEditText sets it.
					AppMain.s_gltest2.mGLSurfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							NativeEditTextEndEditing(v.getId());
						}
					} );
					break;
				default:
					break;
			}
			// Returning false leaves the action unconsumed, so the default IME handling still
			// runs.
			return false;
		}
	};
	
	public static void onCreate(Activity m_activity){
		s_MainActivity = m_activity;
		
		// Clears both arrays; views from any earlier fields are not removed from the window here.
		for (int i=0; i<EDIT_TEXT_MAX; ++i) {
			s_arrSFEditText[i] = null;
			s_arrFlagEditText[i] = false;
		}
	}
	
	/**
	 * After this, calls that check s_MainActivity do nothing and addEditText returns INVALID_ID;
	 * existing fields stay in the window.
	 */
	public static void onDestroy(){
		s_MainActivity = null;
		
		for (int i=0; i<EDIT_TEXT_MAX; ++i) {
			s_arrSFEditText[i] = null;
			s_arrFlagEditText[i] = false;
		}
	}
	
	/**
	 * Logs the tree depth-first, adding "L " per level: a grandchild of the root is logged as "-L
	 * L " followed by its class name and id.
	 */
	private static void logContentView(View child, String prefix)
	{
		DebugLog.d("EDITTEXT", prefix + child.getClass().getName() + " " + child.getId());
		
		if( child instanceof ViewGroup )
		{
			ViewGroup group = (ViewGroup)child;
			String strPrefix;
			
			for(int i = 0; i < group.getChildCount(); ++i)
			{
				strPrefix = prefix + "L ";
				View childView = group.getChildAt(i);
				logContentView(childView, strPrefix);
			}
		}
	}
	
	public static int addEditText(int x, int y, int w, int h, int a, boolean visible, int maxLength) {
		if( s_MainActivity != null ) {
			
			int i = INVALID_ID;
			final int finalLeftMargin = x;
			final int finalTopMargin = y;
			final int finalWidth = w;
			final int finalHeight = h;
			final int finalAlpha = a;
			final boolean finalVisible = visible;
			final int finalMaxLength = maxLength;
			
			// Picks the lowest free slot: with slots 0 and 1 taken it returns 2. With all ten
			// taken the loop leaves i at 10, and INVALID_ID is returned.
			for (i=0; i<EDIT_TEXT_MAX; ++i) {
				if (s_arrFlagEditText[i] == false) {
					// reserve the slot right away so a second call before the UI thread runs cannot take it
					s_arrFlagEditText[i] = true;
					break;
				}
			}
			
			if (i == EDIT_TEXT_MAX) {
				return INVALID_ID;
			}
			
			final int finalId = i;
			DebugLog.d("EDITTEXT", "runOnUiThread 등록");
			s_MainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if( s_MainActivity != null ) {
						try
						{
							LinearLayout editTextLayout = new LinearLayout( s_MainActivity );
							editTextLayout.setGravity( Gravity.TOP );
							SFEditText editText = new SFEditText( s_MainActivity );
							
							editText.setId(finalId);
							editText.setWidth( finalWidth );
							editText.setHeight( finalHeight );
							// a is the background alpha over black, from 0 (transparent) to 255
							// (opaque).
							editText.setBackgroundColor(Color.argb( finalAlpha, 0, 0, 0));
							editText.setTextColor( Color.WHITE );
							editText.setTextSize( 20.0f );
							editText.setPadding( 10, 10, 2, 2 ); 
							editText.setFocusable( true );
							editText.setFocusableInTouchMode( true );
							// A maxLength of 0 or less sets no length filter.
							if ( finalMaxLength > 0 )
								editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(finalMaxLength) });
							// Done triggers s_EditorActionListener; NO_EXTRACT_UI keeps the
							// keyboard from opening a full-screen editor.
							editText.setImeOptions( EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI  );
							editText.setSingleLine();
							if (finalVisible)
								editText.setVisibility(View.VISIBLE);
							else
								editText.setVisibility(View.INVISIBLE);
							
							editText.setOnEditorActionListener(s_EditorActionListener);
							
							LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
							editText.setLayoutParams( editTextLayoutParams );
							
							s_arrSFEditText[finalId] = editText;
							s_arrFlagEditText[finalId] = true;
							
							editTextLayout.addView(editText);
							
							LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
							// The x, y margins sit on the field's own params and offset it inside
							// its wrapper; the wrapper itself is added with plain wrap-content
							// params.
							editTextLayoutParams.setMargins( finalLeftMargin , finalTopMargin, 0, 0);
							// addContentView lays the wrapper over the existing content instead of
							// replacing it.
							s_MainActivity.addContentView(editTextLayout, parentLayoutParams);

							logContentView(s_MainActivity.getWindow().getDecorView(), "-");
						}
						catch (Exception e)
						{
							DebugLog.d("EDITTEXT", "addEditText: " + e.getMessage() + ", " + e.getCause());
						}
					}
				}
			});
			DebugLog.d("EDITTEXT", "끝!! " + i);
			// The index is returned before the runnable has run, so the field may not exist yet.
			return i;
		}
		
		return INVALID_ID;
	}
	
	public static void removeEditText(final int id) {
		if( s_MainActivity != null ) {
			final int finalId = id;
			s_MainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try
					{
						// Undoes addEditText in two steps: the field leaves its wrapper, then the
						// wrapper leaves its FrameLayout parent. Clearing the flag lets the next
						// addEditText reuse this index; an empty slot does nothing.
						if ( s_arrSFEditText[finalId] != null ) {
							LinearLayout vgParentLayout = (LinearLayout)s_arrSFEditText[finalId].getParent();
							vgParentLayout.removeView(s_arrSFEditText[finalId]);
							s_arrSFEditText[finalId] = null;
							s_arrFlagEditText[finalId] = false;
							
							FrameLayout vgParentRoot = (FrameLayout)vgParentLayout.getParent();
							vgParentRoot.removeView(vgParentLayout);
							
							logContentView(s_MainActivity.getWindow().getDecorView(), "-");
							
							DebugLog.d("EDITTEXT","EditText 지웠습니다. id: " + finalId);
						}
					}
					catch (Exception e)
					{
						DebugLog.d("EDITTEXT", "removeEditText: " + e.getMessage() +  ", " +e.getCause());
					}
				}
			});
			DebugLog.d("EDITTEXT","EditText를 지워보겠음. " + id);
		}
	}
	
	public static String getText(int id)
	{
		DebugLog.d("EDITTEXT", "getText 진입 ");
		String strResult = "";
		// Read on the caller's thread, not posted. An empty slot, including one whose field is
		// still being built, yields an empty string.
		if ( s_arrSFEditText[id] == null ) {
			DebugLog.d("EDITTEXT", "getText 진입 return null");
		} else strResult = s_arrSFEditText[id].getText().toString();
		
		return strResult;
	}
	
	public static void setText(final int id, final String text) {
		DebugLog.d("EDITTEXT", "setText 진입 " + text);
		if( s_MainActivity != null ) {
			final String finalText = text;
			final int finalId = id;
			s_MainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try
					{
						DebugLog.d("EDITTEXT", "setText runOnUiThread 진입 ");
						// Ignored if the slot has no field when the runnable runs.
						if( s_arrSFEditText[finalId] != null ) {
							s_arrSFEditText[finalId].setText(finalText);
						}
					}
					catch (Exception e)
					{
						DebugLog.d("EDITTEXT", "setText: " + e.getMessage() + ", " +e.getCause());
					}
				}
			});
		}
	}
	
	public static void setTextSize(final int id, final int fontSize) {
		DebugLog.d("EDITTEXT", "setTextSize 진입 " + id);
		if( s_MainActivity != null ) {
			final int finalFontSize = fontSize;
			final int finalId = id;
			s_MainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try
					{
						DebugLog.d("EDITTEXT", "setTextSize runOnUiThread 진입 ");
						if( s_arrSFEditText[finalId] != null ) {
							s_arrSFEditText[finalId].setTextSize(finalFontSize);
						}
					}
					catch (Exception e)
					{
						DebugLog.d("EDITTEXT", "setTextSize: " + e.getMessage() + ", " +e.getCause());
					}
				}
			});
		}
	}
	
	public static boolean isVisible(int id) {
		// An empty slot or an INVISIBLE field counts as not visible.
		return ((s_arrSFEditText[id] != null) && (s_arrSFEditText[id].getVisibility() == View.VISIBLE));
	}
	
	public static void setVisible(final int id, final boolean visible) {
		if( s_MainActivity != null ) {
			final boolean finalVisible = visible;
			final  int finalId = id;
			s_MainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if( s_arrSFEditText[finalId] != null ) {
						try
						{
							// INVISIBLE rather than GONE keeps the field's space in the layout.
							if (finalVisible)
								s_arrSFEditText[finalId].setVisibility(View.VISIBLE);
							else
								s_arrSFEditText[finalId].setVisibility(View.INVISIBLE);
						}
						catch (Exception e)
						{
							DebugLog.d("EDITTEXT", "setVisible: " + e.getMessage() +  ", " +e.getCause());
						}
					}
				}
			});
			DebugLog.d("EDITTEXT","켜거나 끄거나. id: " + id + ", visible: " + visible);
		}
	}
	
	/**
	 * Both branches act 100 ms later; hiding posts through the window, as the slot may have no
	 * field. Showing the keyboard first requests focus on the field, and a slot with no field
	 * shows none.
	 */
	public static void setSoftInputMode(final int id, final boolean visible) {
		if( s_MainActivity != null ) {
			
			final boolean finalVisible = visible;
			final  int finalId = id;
			
			s_MainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DebugLog.d("EDITTEXT", "setSoftInputMode runOnUiThread 진입 ");
					if (finalVisible) {
						if (s_arrSFEditText[finalId] == null) return;
						s_arrSFEditText[finalId].requestFocus();
						s_arrSFEditText[finalId].postDelayed(new Runnable(){
		    				public void run(){
		    					try
		        				{
		    						DebugLog.d("EDITTEXT", "Visible postDelayed");
		        					InputMethodManager keyboard = (InputMethodManager)s_MainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    							// Checked again because the field may be removed during the
	    							// 100 ms wait.
	    							if ( s_arrSFEditText[finalId] != null )	{
	    								keyboard.showSoftInput(s_arrSFEditText[finalId], 0);
	    							}
		        				}
		        				catch (Exception e)
		        				{
		        					DebugLog.d("EDITTEXT", "setSoftInputMode: " + e.getMessage() +  ", " +e.getCause());
		        				}
		    				}
		    			},100);
					} else {

						s_MainActivity.getWindow().getDecorView().postDelayed(new Runnable(){
		    				public void run(){
		    					try
		        				{
		    						DebugLog.d("EDITTEXT", "Hide postDelayed");
		        					InputMethodManager keyboard = (InputMethodManager)s_MainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
									if ( s_arrSFEditText[finalId] != null ) {
										keyboard.hideSoftInputFromWindow(s_arrSFEditText[finalId].getWindowToken(), 0);
				    				}
									else
									{
										DebugLog.d("EDITTEXT", "s_arrSFEditText[" + finalId +"] == null");
										// With no field in the slot, the keyboard is hidden from
										// whichever view holds focus.
										View v = s_MainActivity.getCurrentFocus();
										if ( v != null )
											keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
										else
											DebugLog.d("EDITTEXT", "v == null !!!!!!!!");
									}
		        				}
		        				catch (Exception e)
		        				{
		        					DebugLog.d("EDITTEXT", "setSoftInputMode: " + e.getMessage() +  ", " +e.getCause());
		        				}
							}
		    			},100);
					}
				}
			});
		}
	}
}
