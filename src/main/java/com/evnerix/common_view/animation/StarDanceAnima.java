/*
 * Draws a particle effect in a custom View. Each Flake is one copy of a single bitmap with its own
 * position, size, rotation, alpha and lifetime. Every update of a repeating ValueAnimator steps
 * all flakes and then repaints them. The mode passed to the constructor picks the step function:
 * drops that fall and are removed on leaving the view, flakes that spread and reset to their
 * start, or flakes removed after a short life or distance. addDefFlakes and addYangguangFlakes
 * fill the list, and numFlakes must not exceed its size. The animator starts when the view gets
 * its size; resume and the cancelling overrides start or stop it later.
 */
package com.evnerix.common_view.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 粒子动画视图（雨滴、阳光、灰星）

public class StarDanceAnima extends View {
	private View mView;
	
	//是否显示状态信息
	public static final boolean mIsShowFrameInfo = false;

    // 上下文
    private Context mContext;
	
	int getNumFlakes() {
	      return numFlakes;
	  }

	  private void setNumFlakes(int quantity) {
	      numFlakes = quantity;
	  }
	  
	  /**
	   * Values for mMode, fixed in the constructor. Each one selects the step function that runs
	   * on every animator update.
	   */
	  public static final int MODE_YUDI = 1;
	  public static final int MODE_YANGGUANG = 2;
	  public static final int MODE_HUIXING = 3;
	  
	  int mMode;
	  
	  Bitmap itemBm;
	  Paint bmPaint;
	  /**
	   * Number of flakes that onDraw and the step functions visit; it must never exceed
	   * flakes.size().
	   */
	  int numFlakes = 0;

	  ArrayList<Flake> flakes = new ArrayList<Flake>();
	  /**
	   * Runs forever in 2000 ms cycles. Its value is never read: each update only steps the flakes
	   * and redraws.
	   */
	  ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
	  // Time/fps information
	  long startTime;
	  /**
	   * Time of the previous step in milliseconds. Each step function measures its elapsed time
	   * from here and then moves it to now.
	   */
	  long prevTime;
	  int frames = 0;
	  float fps = 0;
	  /**
	   * Reused for every flake in onDraw, so no matrix is allocated while drawing.
	   */
	  Matrix m = new Matrix();
	  Paint textPaint;

	  String fpsString = "";
	  String numFlakesString = "";
		@SuppressLint("NewApi")
		public StarDanceAnima(Context context, Bitmap bm, int mode) {
			super(context);
			itemBm = bm;
			bmPaint = new Paint();
			bmPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mMode = mode;
				
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Any other mode steps nothing but still redraws.
					switch(mMode)
					{
						case MODE_YUDI: //雨滴
							f_yudi();
							break;
						case MODE_YANGGUANG: //阳光
							f_yangguang();
							break;
						case MODE_HUIXING: //灰星
							f_huixing();
							break;
					}
					invalidate();
				}
			});
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setDuration(2000);
			// Build.VERSION.SDK holds the API level as a string; that level picks the layer type.
			if(Integer.parseInt(Build.VERSION.SDK)>=11) 
				setLayerType(View.LAYER_TYPE_NONE, null);  
			else 
				setLayerType (View.LAYER_TYPE_SOFTWARE, null);  
		}
	
	  /**
	   * Creates drops at random spots across a 300 px range above the top edge. Each is 5 to 54 px
	   * wide and moves at 120 to 240 px per second, the setup that f_yudi steps.
	   */
	  public void addDefFlakes(int quantity) {
	      for (int i = 0; i < quantity; ++i) {
	          Flake flake = new Flake();
	          flakes.add(flake.createFlake(300f, itemBm, -1, -1, -1, -1, 0, 1, -1, -1, -1, -1, -1, -1, 120, true, -1));
	      }
	      setNumFlakes(numFlakes + quantity);
	  }
	  
	  ////yangguang
		private int g_alpha = 20; //初始灰度级别
	  /**
	   * Spreads quantity flakes evenly around a full circle from beginX, beginY. Each starts
	   * beginWidth wide, with its height kept to the bitmap's ratio, and gets a speed between
	   * speed and twice speed.
	   */
	  public void addYangguangFlakes(int quantity, int beginX, int beginY, int beginWidth, int endWidth, int speed) {
		  
	      int direX, direY;
	      for (int i = 0; i < quantity; ++i) {
	          Flake flake = new Flake();
	          double jiaodu;
	          // Integer division happens before widening to double. With quantity 8 the angles are
	          // 0, 45, 90 up to 315; with quantity 7 the second angle is 360/7 = 51.
	          jiaodu = i*360/quantity;
	          direX = direY = 0;
	          // Screen y grows downward, so angles below 180 give a negative y step and move the
	          // flake up. Each sector maps to a unit direction; for example, 45 gives (1, -1).
	          if(0 == jiaodu || 360.0 == jiaodu) 			  //0度
	        	  direX = 1;
	          else if(jiaodu>0 &&jiaodu< 90) 			//1-89度
	          {
	        	  direX = 1;
	        	  direY = -1;
	          }
	          else if(90.0 == jiaodu) 					//90度
	          {
	        	  direX = 0;
	        	  direY = -1;
	          }
	          else if(jiaodu>90 &&jiaodu< 180) 			//91-179度
	          {
	        	  direX = -1;
	        	  direY = -1;
	          }
	          else if(180.0 == jiaodu) 					//180度
	          {
	        	  direX = -1;
	        	  direY = 0;
	          }
	          else if(jiaodu>180 &&jiaodu< 270) 		// 181-269度  
	          {
	        	  direX = -1;
	        	  direY = 1;
	          }
	          else if(270.0 == jiaodu) 					//270度
	          {
	        	  direX = 0;
	        	  direY = 1;
	          }
	          else if(jiaodu>270 && jiaodu< 360)		//271-359度
	          {
	        	  direX = 1;
	        	  direY = 1;
	          }
	          
	          // Scales each unit direction by a random factor below 5 and truncates it, so each
	          // component ends as 0 to 4 with its sign kept. A 0 leaves that axis still, and both
	          // components can be 0.
	          direX = (int) (direX*(Math.random()*5));
	          direY = (int) (direY*(Math.random()*5));
	      	  
	          // endX and endY stay -1, so the end-point tests in checkOutView never fire for these
	          // flakes.
	          flakes.add(flake.createFlake(this.getWidth(), itemBm, beginX, beginY, -1, -1, 
	          			direX, direY,
	          			beginWidth, -1, 
	          			endWidth, -1, 
	          			-1, -1, 
	          			speed, true, -1));

	      }
	      setNumFlakes(numFlakes + quantity);
	  }

	  // 从列表末尾移除指定数量的图标
	  void subtractFlakes(int quantity) {
	      // quantity must be at most numFlakes. Removing the last index each time keeps earlier
	      // entries in place; for example, numFlakes 5 and quantity 2 removes index 4, then index
	      // 3.
	      for (int i = 0; i < quantity; ++i) {
	          int index = numFlakes - 1 - i;
	          flakes.remove(index);
	      }
	      setNumFlakes(numFlakes - quantity);
	  }
	  
	  
	  
	  /**
	   * Runs once the view has a size, which starts the loop. Resetting prevTime here keeps the
	   * first step from seeing a large elapsed time.
	   */
	  @Override
	  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	      super.onSizeChanged(w, h, oldw, oldh);
	      animator.cancel();
	      startTime = System.currentTimeMillis();
	      prevTime = startTime;
	      frames = 0; // reset FPS stats
	      animator.start();
	  }

	  @Override
	  protected void onDraw(Canvas canvas) {
	      super.onDraw(canvas);
	      // Draws only the first numFlakes entries, all with one shared paint whose alpha is set
	      // per flake.
	      for (int i = 0; i < numFlakes; ++i) {
	          Flake flake = flakes.get(i);
	          m.setTranslate(-flake.width / 2, -flake.height / 2);
	          m.setScale(flake.scale, flake.scale);
	          // The bitmap ends up scaled, then rotated by flake.rotation degrees about the
	          // origin, then moved to its position plus half the flake size.
	          m.postRotate(flake.rotation);
	          m.postTranslate(flake.width / 2 + flake.x,
	                  flake.height / 2 + flake.y);
	          bmPaint.setAlpha(flake.alpha);
	          canvas.drawBitmap(flake.bitmap, m, bmPaint);
	      }
	  }

	  /**
	   * One particle. createFlake fills its start state and returns the same instance, the step
	   * functions move it, and reset puts it back at that start.
	   */
	  public class Flake {
	      
		  //以宽度 按比例缩放高度
	      float height;
	      float width;
		  float rotation;
		  float rotationSpeed;
		  Bitmap bitmap;
		  /**
		   * Ratio of the drawn width to the bitmap's width; f_yangguang and f_huixing set it from
		   * width.
		   */
		  public float scale = 1f;
		  
		  //开始x坐标
		  float begin_x;
		  //开始y坐标
		  float begin_y;
		  
		  float x;
		  float y;  
		  
		  //结束x坐标
		  float end_x;
		  //结束y坐标
		  float end_y;
		  //移动速度
		  // Pixels per second
		  float speed;
		  //x方向值
		  // 1, 则+x方向， -1，则-x方向， 0，则无x方向
		  float xDirection;
		  //y方向值
		  // 1, 则+y方向， -1，则-y方向， 0，则无y方向
		  float yDirection;
		  
		  //初始图标宽度
		  float b_width;
		  //初始图标高度
		  float b_height;
		  //结束图标宽度 结束宽度点之后 结束宽度不关闭 若需扩散图像 初始宽度与结束宽度既不相等
		  float e_width;
		  //结束图标高度
		  float e_height;
		  
		  //初始透明度
		  int b_alpha;
		  //结束透明度
		  int e_alpha;
		  
	      int alpha = 255;
	      //生命周期 开始时间点
	      long now_life;
	      //生命周期 到期结束点
	      long end_life;

	      HashMap<Float, Bitmap> bitmapMap = new HashMap<Float, Bitmap>();

	      //x y x坐标方向（正负方向）  y坐标方向（正负方向）  开始宽度  开始高度 结束宽度（超过之后开始消失） 结束高度 移动速度  是否旋转 旋转速度
	      Flake createFlake(float xRange, Bitmap originalBitmap, 
	    		  			int beginX, int beginY, 
	    		  			int endX, int endY,
	    		  			int direX, int direY, 
	    		  			int beginWidth, int beginHeight, 
	    		  			int endWidth, int endHeight, 
	    		  			int beginAlpha, int endAlpha, 
	    		  			int speed, boolean isRotation, int rotationSpeed) {
	    	  
	    	  // beginHeight wins over beginWidth when both are given. With neither, a random whole
	    	  // width of 5 to 54 px is used. The other side follows the bitmap's ratio; for
	    	  // example, a 20x40 bitmap with beginWidth 10 gives height 20.
	    	  float hwRatio;
	    	  //宽高比例
	    	  if(	-1 == beginWidth && 
	    		  	-1 == beginHeight)
	    	  {
	              b_width = (int) (5 + (float) Math.random() * 50f);
	              hwRatio = (float) originalBitmap.getHeight() / originalBitmap.getWidth();
	              b_height = (int)(b_width * hwRatio);
	    	  }
	    	  else if(-1 != beginHeight)
	    	  {
	              b_height = beginHeight;
	              hwRatio = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
	              b_width = (int)(b_height * hwRatio);
	    	  }
	    	  else //-1 != beginWidth
	    	  {
	              b_width = beginWidth;
	              hwRatio = (float) originalBitmap.getHeight() / originalBitmap.getWidth();
	              b_height = (int)(b_width * hwRatio);
	    	  }
	    	  
	    	  e_width = endWidth;
	    	  e_height = endHeight;
	    	  
	    	  xDirection = direX;
	    	  yDirection = direY;
	    	  
	    	  // Only when both are -1 does the flake start at a random x within the range minus
	    	  // its width, and one to two of its heights above the top edge.
	    	  if(	-1 == beginX && 
	      		  	-1 == beginY)
	      	  {
	    		    //顶部上方起始位置
		            begin_x = (float) Math.random() * (xRange - b_width);
		            begin_y = 0 - (b_height + (float) Math.random() * b_height);
	      	  }
	      	  else
	      	  {
	      		  begin_x = beginX;
	      		  begin_y = beginY;
	      	  }
	    	  
	    	  x = begin_x;
	    	  y = begin_y;
	    	  
	    	  end_x = endX;
	    	  end_y = endY;
	    	  
	    	  
	          
	          //移动速度
	          this.speed = speed+(float) Math.random() * speed;
	          //初始旋转角度
	          // -90~90度
	          rotation = (float) Math.random() * 180 - 90;
	          // -45 to 45 degrees per unit of the step's elapsed time; the step functions add it
	          // multiplied by that time.
	          this.rotationSpeed = (float) Math.random() * 90 - 45;
	          
	          bitmap = originalBitmap;
	          
	          width = b_width;
	          height = b_height;
	          return this;
	      }

	      /**
	       * Returns the flake to its start with its first size and flips both directions, so the
	       * next pass moves it the other way. Setting now_life to 0 makes f_yangguang begin a new
	       * lifetime and reset alpha.
	       */
	      public void reset() {
	          x = begin_x;
	          y = begin_y;
	          now_life = 0;
	          
	          width = b_width;
	          height = b_height;
	          scale = 1;
	          
	          xDirection *= -1;
	          yDirection *= -1;
	      }
	      
	      //检测是否超出界面 true表示超出界面
	      public boolean checkOutView()
	      {	
	    	  //阳光特殊处理 阳光需要移动x y
	    	  return (y > getHeight() || x > getWidth() ||												//默认：超界面 消失
	    			  (end_x>0 && ((x-begin_x) >(end_x - begin_x)) && (Math.abs(x-begin_x)<100)) ||		//结束坐标点，反弹处理
	    			  (end_y>0 && ((y-begin_y) >(end_y - begin_y)) && (Math.abs(y-begin_y)<150)) ||
	    			  (now_life > end_life)); 														//超出周期 消失
	      }

	  }
	  
	  //参数
	  public class Prameters {
		  //开始x坐标
		  float begin_x = -1;
		  //开始y坐标
		  float begin_y = -1;
		  
		  float x = -1;
		  float y = -1;  
		  
		  //x方向值
		  // 1, 则+x方向， -1，则-x方向， 0，则无x方向
		  float xDirection = 0;
		  //y方向值
		  // 1, 则+y方向， -1，则-y方向， 0，则无y方向
		  float yDirection = 0;
		  
		  //结束x坐标
		  float end_x = -1;
		  //结束y坐标
		  float end_y = -1;
		  //移动速度 Pixels per second
		  float speed = 0;
		  //起始旋转角度
		  float rotation = 0;
		  float rotationSpeed = 0;
		  
		  List<Bitmap> bitmaps;
		  
		  public float scale = 1f;
		  
		  //x渐变距离
		  int valid_x = -1;
		  //y渐变距离
		  int valid_y = -1;
		  
		  //初始图标宽度
		  float b_width = 0;
		  //初始图标高度
		  float b_height = 0;
		  //结束图标宽度 结束宽度点之后 结束宽度不关闭 若需扩散图像 初始宽度与结束宽度既不相等
		  float e_width = 0;
		  //结束图标高度
		  float e_height = 0;
		  
		  //以宽度 按比例缩放高度
		  float height = 0;
		  float width = 0;
		  
	      int alpha = 255;
	      //生命周期 开始时间点
	      long now_life = 0;
	      //生命周期 到期结束点
	      long end_life = 0;
	  }
	  
	  /**
	   * Starts the animator again, for example after clearFocus or destroyDrawingCache cancelled
	   * it.
	   */
	  public void resume() {
		  animator.start();
	  }
	  
	  @Override
	  @SuppressLint("NewApi")
      public void clearAnimation() {
		  // Besides cancelling, this hides the view. resume restarts stepping but does not restore
		  // alpha or visibility.
		  animator.cancel();
		  this.setAlpha(0);
		  this.setVisibility(View.GONE); 
      }
	  
	  @Override
	  public void clearFocus() {
	      super.clearFocus();
	      // The null check covers calls the View superclass may make while constructing, before
	      // field initializers have run.
	      if(null != animator)
	    	  animator.cancel();
	  }
	  
	  @Override
	  public void destroyDrawingCache() {
	      super.destroyDrawingCache();
	      if(null != animator)
	    	  animator.cancel();
	  }
	  
	  @Override
	  protected void finalize() throws Throwable {
	      super.finalize();
	      if(null != animator)
	    	  animator.cancel();
	  }
	  
	private void f_yangguang() {
		long nowTime = System.currentTimeMillis();
		// Elapsed milliseconds are divided by 2000, so here a flake moves speed pixels per two
		// seconds.
		float secs = (float) (nowTime - prevTime) / 2000f;
		prevTime = nowTime;

		Flake flake;
		
		for (int i = 0; i < numFlakes; ++i) {
			flake = flakes.get(i);
			// On the first step of a lifetime, the flake starts at alpha 50 and is set to end 1 to
			// 3 seconds later. After that, now_life tracks the current time so checkOutView can
			// compare it with end_life.
			if ((0 == flake.now_life)) {
				flake.alpha = 50;
				flake.now_life = prevTime;
				flake.end_life = (long) (1000 + Math.random()*2000 + flake.now_life);
			} else {
				flake.now_life = nowTime;
			}
			
			if(0 != flake.xDirection)
				flake.x += (flake.speed * flake.xDirection) * secs;
			if(0 != flake.yDirection)
				flake.y += (flake.speed * flake.yDirection) * secs;

			// A flake that is past its life, out of view, or more than 300 px from its start on
			// either axis goes back to its start instead of being removed, so the count stays
			// fixed.
			if (flake.checkOutView() || Math.abs(flake.x-flake.begin_x)>300 || Math.abs(flake.y-flake.begin_y)>300) {
				flakes.get(i).reset();
			}
			
			flake.rotation += flake.rotationSpeed * secs;
			
		    // Width grows by 1 px per tick up to 80. Alpha rises, capped at 200, while width is at
		    // most 50, then falls by 5 per tick down to 0.
		    flake.width = flake.width+1;
			if(flake.width <= 80)
				flake. height = flake.height+1;
			else
				flake. width = 80;
			
			if(flake.width <= 50) {
				flake.alpha += 10;
				if(flake.alpha>200)
					flake.alpha = 200;
			}
			else
				flake.alpha = Math.max(flake.alpha - 5, 0);
			
			// For example, width 60 on a bitmap 40 px wide draws at scale 1.5.
			flake.scale = flake.width / flake.bitmap.getWidth();
		}
	}


	  		//yudi ， 雨滴 +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		protected void f_yudi() {
		    long nowTime = System.currentTimeMillis();
		    // Elapsed time is in seconds, so speed is in pixels per second here.
		    float secs = (float) (nowTime - prevTime) / 1000f;
		    prevTime = nowTime;
		    for (int i = 0; i < numFlakes; ++i) {
		        Flake flake = flakes.get(i);
		        
		        // Only y changes; the direction fields play no part in this mode.
		        flake.y += flake.speed * secs;
				if (flake.checkOutView()) {
					// Removed drops are not replaced. numFlakes follows the list size, so onDraw
					// never reads past the end.
					flakes.remove(i);
					numFlakes = flakes.size();
					--i; // need to process new flake that was just swapped into
				}else {
					flake.rotation += flake.rotationSpeed * secs;
				}
		    }
		}
		
				
				//huixing 灰暗星
		private void f_huixing() {
			long nowTime = System.currentTimeMillis();
			float secs = (float) (nowTime - prevTime) / 2000f;
			prevTime = nowTime;

			Flake flake;
			for (int i = 0; i < numFlakes; ++i) {
				flake = flakes.get(i);
				
				if ((0 == flake.now_life)) {
					flake.alpha = g_alpha;
					flake.now_life = prevTime;
					// A lifetime of 1 to 2.5 seconds, shorter than in f_yangguang.
					flake.end_life = (long) (1000 + Math.random()*1500 + flake.now_life);
				} else {
					flake.now_life = nowTime;
				}
				
				if(0 != flake.xDirection)
					flake.x += (flake.speed * flake.xDirection) * secs;
				if(0 != flake.yDirection)
					flake.y += (flake.speed * flake.yDirection) * secs;

				// Unlike f_yangguang, a flake that has expired or moved more than 100 px is
				// removed for good, and continue skips its rotation and growth.
				if (flake.checkOutView() || Math.abs(flake.x-flake.begin_x)>100 || Math.abs(flake.y-flake.begin_y)>100) {
					flakes.remove(i);
			        numFlakes = flakes.size();
			        --i; // need to process new flake that was just swapped into
			        	continue;
				}

				flake.rotation += flake.rotationSpeed * secs;
				
				{
					// Grows by 1 px per step while it is at most 40 px wide, so it stops at 41 px,
					// or at its start width if that is larger. Alpha climbs by 10 per step up to
					// 255.
					if(flake.width <= 40) {
						flake.width = flake.width+1;
						flake. height = flake.height+1;
					}
					flake.alpha = Math.min(flake.alpha + 10, 255);
					// g_alpha is shared and rises by 10 per flake per tick, up to full, so flakes
					// whose lifetime starts later begin brighter.
					g_alpha = Math.min(g_alpha + 10, 255);
					
					flake.scale = flake.width / flake.bitmap.getWidth();
				}
			}
		}
	
}
