/*
 * A Gallery whose swipes are governed by its owning product activity. Flings become single left or
 * right D-pad steps, but only when the activity holds more than one URL, and drags are refused
 * outright when it holds one or none. Each fling and each drag also changes activity flags:
 * timeFlag through a delayed timer, and timeTask.timeCondition at once. setImageActivity must
 * therefore run before any touch arrives.
 */
package com.fennetra.tmzs.activity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.fennetra.tmzs.activity.ProductInfoNFCActivity;

import java.util.Timer;
import java.util.TimerTask;

public class GuideGalleryNFC extends Gallery {

	
	private ProductInfoNFCActivity  productInfoNFCActivity;
	
	
	public GuideGalleryNFC(Context context) {
		super(context);
	}

	public GuideGalleryNFC(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGalleryNFC(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
	
	
	 

	 /**
     * 设置Gallery所属的Activity 
     * @param productInfoActivity 
    */ 
	 public void setImageActivity(ProductInfoNFCActivity productInfoActivity) {  
	        this.productInfoNFCActivity = productInfoActivity;  
	    }
	
   @Override  
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
	   // Five seconds after each fling, the timer thread clears timeFlag, off the UI thread, and ends.
	   final Timer timer = new Timer();
		TimerTask task = new TimerTask(){
			public void run() {
				productInfoNFCActivity.timeFlag = false;
				timer.cancel();
			}
		};
		timer.schedule(task, 5000);
	   
       // A rightward finger movement is sent as KEYCODE_DPAD_LEFT, and any other fling as
       // KEYCODE_DPAD_RIGHT; with one URL or none, neither key is sent.
       if (isScrollingLeft(e1, e2)) {  
           //向左滑动  
    	   if(productInfoNFCActivity.urls.size()>1){
    		   onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);  
    	   }
           
       } else { 
    	   if(productInfoNFCActivity.urls.size()>1){
    		   onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);  
    	   }
           //向右滑动  
       } 
       
       // When the selection lands on position 0, it jumps to position urls.size(); for example,
       // with 3 URLs, position 0 becomes 3.
       if(this.getSelectedItemPosition()==0){
    	   this.setSelection(productInfoNFCActivity.urls.size());
       }
       
       return true;  
   }  

   /**
    * True when the finger ended to the right of where it went down; equal X counts as false.
    */
   private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {  
       return e2.getX() > e1.getX();  
   }  

   @Override  
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
           float distanceY) {  
       // Every drag clears the activity's timeCondition first, even when the scroll itself is then
       // refused.
       productInfoNFCActivity.timeTask.timeCondition=false;
	   // Returning false without calling super leaves the Gallery where it is, so a single image
	   // cannot be dragged.
	   if(productInfoNFCActivity.urls.size()>1){
    		   return super.onScroll(e1, e2, distanceX, distanceY);  
    	  }else{
    		  return false;
    	  }
       
   }   
}
