/*
 * Reports pressing back while the keyboard is up as an editor DONE action.
 * setOnEditorActionListener keeps its own copy of the listener, and onKeyPreIme posts a call to
 * that listener when the back key is released.
 */
package com.callalin.red.jni;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.red.DebugLog;

public class SFEditText extends EditText{

    private TextView.OnEditorActionListener m_listener;

    public SFEditText(Context context){
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // back키를 누른뒤에 바로 실행
        DebugLog.d("EDITTEXT", "onKeyPreIme keyCode : " + keyCode +  ", event : " + event);

        // Only ACTION_UP triggers this, so one press gives one DONE. The call is posted through a
        // Handler on the current thread so it runs after this key event, and super still handles
        // back normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Handler handler = new Handler();

            if( m_listener != null )
            {
                handler.post(new Runnable() {
                    public void run() {
                        m_listener.onEditorAction(SFEditText.this, EditorInfo.IME_ACTION_DONE, null);
                    }
                });
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        m_listener = l;
        super.setOnEditorActionListener(l);

    }
}
