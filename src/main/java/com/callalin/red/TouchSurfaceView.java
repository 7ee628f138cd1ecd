/*
 * A GLSurfaceView that owns a GlTest2Renderer and turns multi-touch events into TouchSet(id, x, y,
 * phase) calls, with phase 1 for down, 2 for move, 3 for up and 4 for cancel. mActiveTouchId,
 * indexed by pointer id, holds the id while that finger is down and -1 when the slot is free, so
 * moves and ups are forwarded only for pointers whose down was seen. All events are dropped while
 * GlTest2Renderer.isEnableTouch() is false or while the static s_touch_set_ok_flag is false, which
 * each new instance resets it to.
 */
package com.callalin.red;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class TouchSurfaceView extends GLSurfaceView {
	public GlTest2Renderer mRenderer;
	
	public static boolean s_touch_set_ok_flag; 
	private int[] mActiveTouchId;

	public TouchSurfaceView(Context context) {
		super(context);

		DebugLog.d("LIFE", " SURFACE!! ");
		mRenderer = new GlTest2Renderer(context);
		// setRenderer may be called only once for a GLSurfaceView, and it starts the render thread
		// that drives mRenderer.
		this.setRenderer(mRenderer);

		s_touch_set_ok_flag = false; 
				
		mActiveTouchId = new int[GlTest2Renderer.TOUCH_ARRAY_MAX];
		for (int i=0; i<mActiveTouchId.length; ++i)
			mActiveTouchId[i] = -1;
	}
	
	/**
	 * Clears every slot without telling the renderer, unlike ACTION_CANCEL, so later ups and moves
	 * for those pointers are ignored.
	 */
	public void ResetTouchId()
	{
		for (int i=0; i<mActiveTouchId.length; ++i)
			mActiveTouchId[i] = -1;
	}
	
//---터치 관련--- 
//	   신버전 터치 이벤트 로직.
//	   DOWN : 눌린 포인트를 배열에 등록 및 등록된 배열 id로 노드를 만든다.(최대 터치가 가능하게 id기반 설계)
//             -> activeTouchId = true;
//	   UP   : 한 배열에 해당되는 id(activeTouchId==true)가 DOWN 이후에 UP오면 배열을 해제한다.  (배열 id[0] down -> id[2] down -> id[0] up )
//	   MOVE : 배열 등록 여부(activeTouchId==true)를 보고 move를 처리한다.
//	   CANCEL : 배열을 전부 비우고, 노드에서도 등록된 객체의 등록해제 처리를 한다.
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {

		// Returning true even when the event is ignored keeps this view receiving the rest of the
		// gesture.
		if(s_touch_set_ok_flag == false) return true;
		if(GlTest2Renderer.isEnableTouch() == false) return true;	

		// get pointer index from the event object
		int pointerIndex = 0;

		float posx = 0;
		float posy = 0;

		final int action = ev.getAction();
		final int point_count = ev.getPointerCount();
		
		try{
			switch (action & MotionEvent.ACTION_MASK) {
			  case MotionEvent.ACTION_DOWN:
			  case MotionEvent.ACTION_POINTER_DOWN:
					// The bits above the action code give the pointer index; e.g. action 0x0105 is
					// a pointer down at index 1, and a plain ACTION_DOWN has those bits zero, so
					// its index is 0.
					pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					int id = ev.getPointerId(pointerIndex);

					if(	id >= 0 && id < GlTest2Renderer.TOUCH_ARRAY_MAX) {
						if(pointerIndex >= 0 && pointerIndex < point_count) {
							mActiveTouchId[id] = id;
							posx = ev.getX(pointerIndex);
							posy = ev.getY(pointerIndex);
							mRenderer.TouchSet(id, posx, posy, 1); 
						}
						else {
							DebugLog.d("TOUCH", "TOUCH DOWN ERROR [pointerIndex >= count] pointerIndex : " + pointerIndex + " id : " + id + " count : " + point_count + " action : " + (action & MotionEvent.ACTION_MASK));
						}
					}
					else {
						DebugLog.d("TOUCH", "TOUCH DOWN ERROR [id >= TOUCH_ARRAY_MAX] pointerIndex : " + pointerIndex + " id : " + id + " count : " + point_count + " action : " + (action & MotionEvent.ACTION_MASK));
					}

				    break;
					
			  case MotionEvent.ACTION_UP:
			  case MotionEvent.ACTION_POINTER_UP:
					pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

					id = ev.getPointerId(pointerIndex);

					if(	id >= 0 && id < GlTest2Renderer.TOUCH_ARRAY_MAX) {
						if(pointerIndex >= 0 && pointerIndex < point_count) {
							// An up is forwarded only if its down was recorded, so pointers
							// cleared by ResetTouchId or a cancel send no phase 3.
							if(id == mActiveTouchId[id]) {
								posx = ev.getX(pointerIndex);
								posy = ev.getY(pointerIndex);
								mRenderer.TouchSet(id, posx, posy, 3); 
								mActiveTouchId[id] = -1;
							}
							else {
								DebugLog.d("TOUCH", "TOUCH UP 처리 못함 pointerIndex["+ pointerIndex+"] id["+ id+"] mActiveTouchId["+ mActiveTouchId[id] +" action[" + (action & MotionEvent.ACTION_MASK) + "] x[" + posx + "] y[" + posy + "]");

							}
						}
						else {
							DebugLog.d("TOUCH", "TOUCH UP ERROR [pointerIndex >= count] pointerIndex : " + pointerIndex + " id : " + id + " count : " + point_count + " action : " + (action & MotionEvent.ACTION_MASK));
						}
					}
					else {
						DebugLog.d("TOUCH", "TOUCH UP ERROR [id >= TOUCH_ARRAY_MAX] pointerIndex : " + pointerIndex + " id : " + id + " count : " + point_count + " action : " + (action & MotionEvent.ACTION_MASK));
					}
				break;
				
			  case MotionEvent.ACTION_MOVE: {
				for(int i=0; i<GlTest2Renderer.TOUCH_ARRAY_MAX; i++) {
					if(mActiveTouchId[i] >= 0) {
						// Pointer indices shift as fingers lift, so each active id is mapped to
						// its current index in this event.
						pointerIndex = ev.findPointerIndex(mActiveTouchId[i]);
						if(pointerIndex >= 0 && pointerIndex < point_count) {
							 posx = ev.getX(pointerIndex);
							 posy = ev.getY(pointerIndex);
							 
							 mRenderer.TouchSet(mActiveTouchId[i], posx, posy, 2); 
						}
						else {
							DebugLog.d("TOUCH", "TOUCH MOVE id[" + mActiveTouchId[i] + "] pointerIndex[" + pointerIndex + "]");
						}
					}
				}
			}
				break;
				
			  case MotionEvent.ACTION_CANCEL: {
				for(int i=0; i<GlTest2Renderer.TOUCH_ARRAY_MAX; i++) {
				    // Phase 4 goes to every slot, active or not, and all slots are freed.
				    mRenderer.TouchSet(i, 0, 0, 4);
				    mActiveTouchId[i] = -1;
				}
            }
				break;
				
			  default:
				DebugLog.d("TOUCH", "TOUCH OTHER action [" + (action & MotionEvent.ACTION_MASK) + "]");
				break;
			}
		}
		catch(Exception e){
			DebugLog.d("TOUCH", "== TOUCH ERROR ERROR == " + e.getMessage());
			e.printStackTrace();	
		}
	
		return true;
	}
}
