/*
 * Produces a rounded-corner, bevel-shaded copy of an icon bitmap. A mutable copy's pixels are
 * adjusted in one pass: the left, right and bottom strips and a curved band near the top-left
 * corner are darkened in steps of 16, and the top strip is lightened. Channels are clamped while
 * alpha is kept. The shaded copy is then drawn through a rounded-rectangle mask into a new
 * ARGB_8888 bitmap, which is returned, and the input is only read.
 */
package net.lorvotec.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class UtilBitmap {

    /**
     * The output has the input's width and height. Corners are cut with a fixed 12-pixel radius
     * whatever the size, so small icons lose proportionally more.
     */
    public static Bitmap getRoundedCornerBitmap(final Bitmap bitmap){
          Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);                
          Canvas canvas=new Canvas(output);
          float roundPx = 12;
          Paint paint=new Paint();
          Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
          RectF rectF = new RectF(rect);                
          paint.setAntiAlias(true);
          // Clearing to alpha 0 leaves everything outside the rounded rectangle transparent.
          canvas.drawARGB(0,255,255,255);
          // The opaque rounded rectangle serves only as a mask. With SRC_IN set next, the later
          // bitmap draw keeps its pixels only where this shape has alpha.
          canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
          paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
          
          int w = bitmap.getWidth();
          int h = bitmap.getHeight();
          int[] pixels = new int[w * h];
          // Shading works on a mutable copy with the input's config, because setPixels needs a
          // mutable bitmap.
          Bitmap mutableCopy = bitmap.copy(bitmap.getConfig(), true);
           
          // pixels is row-major with stride w, so index y * w + x addresses column x of row y; a
          // 48-by-48 icon uses 2,304 ints.
          mutableCopy.getPixels(pixels, 0, w, 0, 0, w, h);
           
          // The branches form one else-if chain, checked in the order corner band, left, right,
          // top, bottom, so each pixel gets at most one adjustment. For example, (0,0) is darkened
          // by 80 as left edge rather than lightened as top edge.
          for (int y = 0;y < h;y++) {
              for (int x = 0;x < w;x++) {
                          
                  int index = y * w + x;
                  int pixel = pixels[index];
                  int r = Color.red(pixel);
                  int g = Color.green(pixel);
                  int b = Color.blue(pixel);
                  // top-left corner: darken along the rounded edge
                  if((x >= 5) && (x < 12) && (y < 10))
                  {
                	  // In the box x 5 to 11, y 0 to 9, only the listed cells change, tracing a
                	  // curve inward. For example, (5,3) loses 80 per channel and (6,2) loses 64.
                	  // The other cells pass through clamping unchanged.
                	  if(x == 5)
	                  {
                		  switch(y)
                		  {
                		  case 3: 
                			  r -=80;
                			  g -=80;
                			  b -=80; 
                			  break; 
                		  case 4: 
                			  r -=64;
                			  g -=64;
                			  b -=64; break; 
                		  case 5: 
                			  r -=48;
                			  g -=48;
                			  b -=48; break; 
                		  case 6: 
                		  r -=32;
      	                  g -=32;
      	                  b -=32;  break;
                		  case 7: 
                		  r -=16;
        	              g -=16;
        	              b -=16; break; 
        	              default:;
        	              }
	                  }
                	  else if(x == 6)
                	  {
                		  switch(y)
                		  {
                		  case 2: 
                			  r -=64;
                			  g -=64;
                			  b -=64; 
                			  break; 
                		  case 3: 
                			  r -=48;
                			  g -=48;
                			  b -=48; break; 
                		  case 4: 
                			  r -=32;
      	                      g -=32;
      	                      b -=32; break; 
                		  case 5: 
      	                    r -=16;
          	                g -=16;
          	                b -=16; break; 
        	              default:;
        	              }
	                  }
                	  else if(x == 7)
                	  {
                		  // Columns 7 to 11 darken only rows 1 to 3 or 1 to 2, by 48 down to 16.
                		  // Row 0 and lower rows keep their colour.
                		  switch(y)
                		  {
                		  case 1: r -=48;
                			  g -=48;
                			  b -=48; break; 
                		  case 2: r -=32;
                				  g -=32;
                				  b -=32; break; 
                		  case 3: r -=32;
                				  g -=32;
                				  b -=32; break; 
                		  }	
                	  }
                	  else if(x == 8)
                	  {
                		  switch(y)
                		  {
                		  case 1: r -=48;
                		  		  g -=48;
                		  		  b -=48; break; 
                		  case 2: r -=32;
                				  g -=32;
                				  b -=32; break; 
                		  }
	                  }
                	  else if(x == 9)
                	  {
                		  switch(y)
                		  {
                		  case 1: r -=32;
                		  		  g -=32;
                		  		  b -=32; break; 
                		  case 2: r -=16;
                				  g -=16;
                				  b -=16; break; 
                		  }
	                  }
                	  else if(x == 10)
                	  {
                		  switch(y)
                		  {
                		  case 1: r -=32;
                		  		  g -=32;
                		  		  b -=32; break; 
                		  case 2: r -=16;
                				  g -=16;
                				  b -=16; break; 
                		  }
	                  }
                	  else if(x == 11)
                	  {
                		  switch(y)
                		  {
                		  case 1: r -=32;
                		  		  g -=32;
                		  		  b -=32; break; 
                		  case 2: r -=16;
                				  g -=16;
                				  b -=16; break;
                		  }
	                  }
                   
                     // Channels can only have dropped in this box, so clamping at 0 is enough.
                     pixel = getPixel0( pixel, r, g, b);
                     pixels[index] = pixel;  
                  }
                  // left edge: darken, strongest at x = 0
                  else if(x < 5)
                  {
                  		 // Columns 0 to 4 darken from 80 at x = 0 to 16 at x = 4 over the full
                  		 // height, top and bottom strips included. For example, r = 50 at x = 0
                  		 // becomes -30 and is clamped to 0.
                  		 switch(x)
                  		 {
                  		 case 0: 
                  			 r -= 80;
                  			 g -= 80;
                  			 b -= 80;  break; 
                  		 case 1: 
                  			 r -= 64;
                  			 g -= 64;
                  			 b -= 64; break; 
                  		 case 2: 
                  			 r -= 48;
                  			 g -= 48;
                  			 b -= 48; break;
                  		 case 3: 
                  			 r -= 32;
                  			 g -= 32;
                  			 b -= 32;  break;
                  		 case 4: 
                  			 r -= 16;
                  			 g -= 16;
                  			 b -= 16;  break;
                  		 }
                  		 pixel = getPixel0( pixel, r, g, b);
                  		 pixels[index] = pixel;
                 }
                 // right edge: darken, strongest at x = w - 1
                 else if(x > (w - 8) )
                 {

	                     // The branch covers x from w - 7 up, but only the last five columns
	                     // change. For w = 48, columns 41 and 42 pass unchanged, 43 loses 16 and
	                     // 47 loses 80.
	                     if(x == (w - 5))
	                     {
	                   	   	   r -= 16;
	                           g -= 16;
	                           b -= 16;
	                   }
	                   else if(x == (w - 4))
	                   {
	                  	   	   r -= 32;
	                           g -= 32;
	                           b -= 32;
	                   }
	                   else if(x == (w - 3))
	                   {
	                	   	   r -= 48;
	                           g -= 48;
	                           b -= 48;
	                   }
	                   else if(x == (w - 2))
	                   {
	                	   	   r -= 64;
	                           g -= 64;
	                           b -= 64;
	                   } 
	                   else if(x == (w - 1))
	                   {
	                	   	   r -= 80;
	                           g -= 80;
	                           b -= 80;
	                   }
	                      		  pixel = getPixel0( pixel, r, g, b);
	                              pixels[index] = pixel;
                 }
                  
                 // top edge: lighten, strongest at y = 0
                else if(y < 5)
                {
                 		 // Reached only for x from 12 to w - 8, because other columns took earlier
                 		 // branches. Rows 0 to 4 gain 80 down to 16. For example, r = 200 at y = 0
                 		 // gives 280, which is stored as 255.
                 		 switch(y)
                 		 {
                 		 case 0: 
                  			 r += 80;
                  			 g += 80;
                  			 b += 80;  break; 
                  		 case 1: 
                  			 r += 64;
                  			 g += 64;
                  			 b += 64; break; 
                  		 case 2: 
                  			 r += 48;
                  			 g += 48;
                  			 b += 48; break;
                  		 case 3: 
                  			 r += 32;
                  			 g += 32;
                  			 b += 32;  break;
                  		 case 4: 
                  			 r += 16;
                  			 g += 16;
                  			 b += 16;  break;
                  		 }
                 		 pixel = getPixel255( pixel, r, g, b);
                 		 pixels[index] = pixel;
                }
                // bottom edge: darken towards the last row
                else if(y > (h - 5) )
                {
	                     // Rows h - 4 to h - 1 lose 16 to 64 per channel; for h = 48 these are
	                     // rows 44 to 47.
	                     if(y == (h - 4))
	                     {
	                   	   	   r -= 16;
	                           g -= 16;
	                           b -= 16;
	                   }
	                     else if(y == (h - 3))
	                     {
	                  	   	   r -= 32;
	                           g -= 32;
	                           b -= 32;
	                     }
	                     else if(y == (h - 2))
	                     {
	                	   	   r -= 48;
	                           g -= 48;
	                           b -= 48;
	                     }
	                     else if(y == (h - 1))
	                     {
	                	   	   r -= 64;
	                           g -= 64;
	                           b -= 64;
	                     } 
	                     else if(y == ( h ))
	                     {
	                	   	   r -= 80;
	                           g -= 80;
	                           b -= 80;
	                     }
	                    	 pixel = getPixel0( pixel, r, g, b);
	                         pixels[index] = pixel;                	 
                     }                  
              }
          }
          // The shaded pixels are written back before the masked draw, so the rounded shape is
          // applied to the shaded image.
          mutableCopy.setPixels(pixels, 0, w, 0, 0, w, h);                
          canvas.drawBitmap(mutableCopy,rect,rect,paint);
          return output;
     }

	// clamps the channels to at most 255, keeping the alpha
	private static int getPixel255(int pixel, int r, int g, int b) {
		r = (r > 255 ? 255 : r);
		g = (g > 255 ? 255 : g);
		b = (b > 255 ? 255 : b);
		// Only the top-edge branch calls this, after adding to channels that start in 0 to 255, so
		// no lower bound is needed.
		return Color.argb(Color.alpha(pixel), r, g, b);
	}

	// clamps the channels to at least 0, keeping the alpha
	private static int getPixel0(int pixel, int r, int g, int b) {
		r = (r < 0 ? 0 : r);
		g = (g < 0 ? 0 : g);
		b = (b < 0 ? 0 : b);
		// Every other branch subtracts, so values below 0 are the only overflow possible here.
		return Color.argb(Color.alpha(pixel), r, g, b);
	}
}
