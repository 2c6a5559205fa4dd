/*
 * Turns an installed app's icon, or a supplied drawable, into a bitmap and restyles it with the
 * filterObj entry chosen by position. getBitmap rasterizes the icon through drawableToBitmap and
 * gets the entry from getFilter. It then either paints the bitmap through an Android color filter
 * onto a Canvas that wraps the same bitmap, or replaces it with the output of an effect call
 * picked by enum identity. getDrawable wraps the result for views, and getSize bounds the
 * positions a caller may pass. Nothing is cached, so every call loads, rasterizes and filters
 * anew.
 */
package net.lorvotec.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.google.analytics.tracking.android.EasyTracker;

import net.lorvotec.customize.R;
import net.lorvotec.util.image.BitmapEffector;
import net.lorvotec.util.image.BitmapProcessing;
import net.lorvotec.util.image.ImageProcessor;

public class CustomIcon {
	
	/**
	 * Tags for filter entries that are not plain Android color filters. getBitmap compares them by
	 * identity to pick an effect call, and getFilter turns GRAYSCALE into a color matrix before
	 * that.
	 */
	enum TYPE {
		TRANSPARENCE,
		ORIGINAL,
		GRAYSCALE,
		SEPIA,
		SEPIA_GREEN,
		SEPIA_BLUE,
		SEPIA_PURPLE,
		SEPIA_YELLOW,
		EFFECT_OPAQUE,
		INVERT,
		HIGHLIGHT,
		GAMMA_060606,
		GAMMA_181818,
		DEPTH_32,
		DEPTH_64,
		DEPTH_128,
		CONTRAST_50,
		CONTRAST_100,
		BRIGHTNESS_80,
		BRIGHTNESS_M60,
		GAUSSIANBLUE,
		SHARPEN,
		MEANREMOVAL,
		SMOOTH,
		EMBOSS,
		ENGRAVE,
		TINT,
		FLEAEFFECT,
		BLACKEFFECT,
		SNOWEFFECT,
		SHADING_SKYBLUE,
		SHADING_LAWNGREEN,
		SHADING_VIOLET,
		STATURATION,
		HUE_3,
		HUE_9,
		REFLECTION,
	}

    /**
     * Ordered filter list indexed by position: position 0 is TRANSPARENCE and 8 is the first
     * lighting filter. Each element is either a TYPE or a LightingColorFilter, and getFilter and
     * getBitmap dispatch on exactly those two classes. A LightingColorFilter multiplies each RGB
     * channel by the matching byte of its first argument, with 0xFF meaning 1, then adds the
     * second argument and clamps at 255. The alpha bytes of both arguments are ignored. Reordering
     * entries changes which filter a stored position selects.
     */
    static Object[] filterObj = {
    	TYPE.TRANSPARENCE,
    	TYPE.ORIGINAL,
    	TYPE.GRAYSCALE,
    	TYPE.SEPIA,
    	TYPE.SEPIA_GREEN,
    	TYPE.SEPIA_BLUE,
    	TYPE.SEPIA_PURPLE,
    	TYPE.SEPIA_YELLOW,
    	new LightingColorFilter(0xFF888888, 0x00000000), //gray
        new LightingColorFilter(0xFFFFFFFF, 0x00000000), //white
        new LightingColorFilter(0xFFF7ABA6, 0x00000000), //pink
        new LightingColorFilter(0xFF00FFFF, 0x00000000), //cyan
        new LightingColorFilter(0xFF444444, 0x00000000), //dgray
        new LightingColorFilter(0xFF00FF00, 0x00000000), //green
        new LightingColorFilter(0xFFCCCCCC, 0x00000000), //lgray
        new LightingColorFilter(0xFFFF00FF, 0x00000000), //magenta
        new LightingColorFilter(0xFFFF0000, 0x00000000), //red
        new LightingColorFilter(0xFFFFFF00, 0x00000000), //yellow
        new LightingColorFilter(0x00FFFFFF, 0xFF444444), //dgray
        new LightingColorFilter(0x00FFFFFF, 0xFF00FF00), //green
        new LightingColorFilter(0x00FFFFFF, 0xFFFF00FF), //magenta
        new LightingColorFilter(0x00FFFFFF, 0xFFFF0000), //red
        new LightingColorFilter(0x00FF0000, 0xFF444444), //dgray
        new LightingColorFilter(0x00FF0000, 0xFF00FF00), //green
        new LightingColorFilter(0x0000FF00, 0xFF888888), //gray
        new LightingColorFilter(0x0000FF00, 0xFFF7ABA6), //pink
        new LightingColorFilter(0x0000FF00, 0xFF444444), //dgray
        new LightingColorFilter(0x0000FF00, 0xFFFF00FF), //magenta
        new LightingColorFilter(0x0000FF00, 0xFFFF0000), //red
        TYPE.EFFECT_OPAQUE,
        TYPE.INVERT,
        TYPE.HIGHLIGHT,
        TYPE.GAMMA_060606,
        TYPE.GAMMA_181818,
        TYPE.DEPTH_32,
        TYPE.DEPTH_64,
        TYPE.DEPTH_128,
        TYPE.BRIGHTNESS_80,
        TYPE.BRIGHTNESS_M60,
        TYPE.GAUSSIANBLUE,
        TYPE.SHARPEN,
        TYPE.MEANREMOVAL,
        TYPE.SMOOTH,
        TYPE.EMBOSS,
        TYPE.ENGRAVE,
        TYPE.TINT,
        TYPE.FLEAEFFECT,
        TYPE.BLACKEFFECT,
        TYPE.SNOWEFFECT,
        TYPE.SHADING_SKYBLUE,
        TYPE.SHADING_LAWNGREEN,
        TYPE.SHADING_VIOLET,
        TYPE.STATURATION,
        TYPE.HUE_3,
        TYPE.HUE_9,
        TYPE.REFLECTION,
    	};

    /**
     * Applies the filter at position to the installed icon of packagename. When getBitmap returns
     * null because the package is unknown, that null is passed on to the BitmapDrawable
     * constructor.
     */
    public static Drawable getDrawable(Context context , String packagename ,int position) {
        return new BitmapDrawable(context.getResources(), getBitmap(context ,packagename, position, false, null));
    }
    
    /**
     * With isLine true, the given lineIcon is filtered instead of the package icon, and
     * packagename is not used to load anything.
     */
    public static Drawable getDrawable(Context context , String packagename ,int position, final boolean isLine, final Drawable lineIcon) {
        return new BitmapDrawable(context.getResources(), getBitmap(context ,packagename, position, isLine, lineIcon));
    }

	/**
	 * Rasterizes any drawable at its intrinsic size into a new mutable ARGB_4444 bitmap;
	 * packagename only labels the analytics event. A null drawable throws NullPointerException at
	 * getClass().
	 */
	public static Bitmap drawableToBitmap(final Drawable drawable, final String packagename) {
		
		Drawable temp = drawable;

		// Every branch calls mutate(), and the second test already matches any non-null Drawable,
		// so the later tests never run.
		if (temp instanceof BitmapDrawable) {
			temp = temp.mutate();
		} else if (temp instanceof Drawable) {
			temp = temp.mutate();
		} else if (temp instanceof NinePatchDrawable) {
			temp = temp.mutate();
		} else if (temp instanceof ColorDrawable) {
			temp = temp.mutate();
		} else if (temp instanceof DrawableContainer) {
			temp = temp.mutate();
		} else if (temp instanceof GradientDrawable) {
			temp = temp.mutate();
		} else if (temp instanceof InsetDrawable) {
			temp = temp.mutate();
		} else if (temp instanceof LayerDrawable) {
			temp = temp.mutate();
		} else if (temp instanceof RotateDrawable) {
			temp = temp.mutate();
		} else if (temp instanceof ScaleDrawable) {
			temp = temp.mutate();
		} else if (temp instanceof ShapeDrawable) {
			temp = temp.mutate();
		}
		// Sends this analytics event on every call, not only on failure, carrying the drawable's
		// class and the package.
		EasyTracker.getTracker().trackEvent("Error",
				"CustomIcon:drawableToBitmap()",
				"drawable == " + temp.getClass().getCanonicalName() + "("
						+ packagename + ")", 1L);
		// A drawable with no intrinsic size, for example a ColorDrawable that reports -1, is
		// clamped to 1 pixel because createBitmap rejects sizes below 1. Such a drawable yields a
		// 1x1 bitmap.
		int width = temp.getIntrinsicWidth();
		width = width > 0 ? width : 1;
		int height = temp.getIntrinsicHeight();
		height = height > 0 ? height : 1;

		// ARGB_4444 keeps 4 bits per channel, so each channel holds only 16 levels and smooth
		// gradients band.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw. Otherwise the drawable paints into its default empty
		// bounds and the bitmap stays transparent.
		temp.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		temp.draw(canvas);
		
		return bitmap;
}
    
    /**
     * Returns the filtered bitmap, or null when packagename is not installed. position must lie
     * between 0 and getSize() - 1; any other value throws ArrayIndexOutOfBoundsException inside
     * getFilter. TYPE effects replace returnBitmap with whatever the effect call returns, while
     * the color-filter branches redraw the pixels of returnBitmap itself.
     */
    public static Bitmap getBitmap(Context context ,String packagename, int position, boolean isLine, Drawable lineIcon) {

    	Bitmap returnBitmap = null;
        Canvas canvas = null;
        // Bitmap.createBitmap returns a mutable bitmap, so a Canvas can wrap the line icon's
        // bitmap without a copy.
        if(isLine){
       		returnBitmap = drawableToBitmap(lineIcon, null);
       		canvas = new Canvas(returnBitmap);
       		if(canvas == null){
       			EasyTracker.getTracker().trackEvent("Debug", "CustomIcon:getBitmap()", "canvas == null(" + packagename + ")", 1l);
            }
        }else{
        	try {
        		// getApplicationIcon throws NameNotFoundException for an unknown package, which
        		// the catch below handles.
        		Drawable drawable = context.getPackageManager().getApplicationIcon(packagename);
        		if(drawable == null){
        			EasyTracker.getTracker().trackEvent("Debug", "CustomIcon:getBitmap()", "drawable == null(" + packagename + ")", 1l);
        		}
        		Bitmap bitmap = drawableToBitmap(drawable, packagename);
        		if(bitmap == null) EasyTracker.getTracker().trackEvent("Debug", "CustomIcon:getBitmap()", "bitmap == null(1)(" + packagename + ")", 1l);
        		// Canvas needs a mutable bitmap, hence this mutable copy. The two steps after it
        		// are tried only when copy returns null.
        		returnBitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
        		if(returnBitmap == null){
        			EasyTracker.getTracker().trackEvent("Debug", "CustomIcon:getBitmap()", "returnBitmap == null(2)(" + packagename + ")", 1l);
        			returnBitmap = Bitmap.createBitmap(bitmap);
        			if(returnBitmap == null){
        				EasyTracker.getTracker().trackEvent("Debug", "CustomIcon:getBitmap()", "returnBitmap == null(3)(" + packagename + ")", 1l);
        				returnBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        				if(returnBitmap == null)EasyTracker.getTracker().trackEvent("Debug", "CustomIcon:getBitmap()", "returnBitmap == null(4)(" + packagename + ")", 1l);
        			}
        		}
        		canvas = new Canvas(returnBitmap);
        		if(canvas == null){
        			EasyTracker.getTracker().trackEvent("Debug", "CustomIcon:getBitmap()", "canvas == null(" + packagename + ")", 1l);
                }
        	} catch (PackageManager.NameNotFoundException e) {
        		e.printStackTrace();
        		// Without the app there is no icon to filter.
        		return null;
        	}
        }
        
        // For GRAYSCALE this is a ColorMatrixColorFilter, for other TYPE entries the enum constant
        // itself, and for lighting entries the stored filter.
        Object filter = getFilter(position);
		// The dispatch below matches canonical class names as strings. For the nested enum that
		// name is "net.lorvotec.util.CustomIcon.TYPE", so renaming the package, this class or
		// the enum makes it silently match nothing.
		String className = filter.getClass().getCanonicalName();
        
    	// The canvas wraps returnBitmap, so drawing at 0,0 paints the filtered pixels over the
    	// originals. Example at position 8, where each channel is multiplied by 0x88 (136/255): a
    	// pixel of (255,128,0) becomes about (136,68,0).
    	if(className.equals("android.graphics.LightingColorFilter")){
    		Paint paint = new Paint();
     		paint.setFilterBitmap(true);
     		paint.setColorFilter((LightingColorFilter)filter);//addcolor
     		canvas.drawBitmap(returnBitmap, 0, 0, paint);
    	} else if(className.equals("android.graphics.ColorMatrixColorFilter")){
    		Paint paint = new Paint();
     		paint.setFilterBitmap(true);
     		paint.setColorFilter((ColorMatrixColorFilter)filter);//grayscale
     		canvas.drawBitmap(returnBitmap, 0, 0, paint);
    	} else if (className.equals("net.lorvotec.util.CustomIcon.TYPE")){
    		// Identity comparison works because each enum constant is a single instance.
    		if(filter == TYPE.TRANSPARENCE){//transparence
    			// Drops the icon entirely and returns a bundled resource bitmap, so the result no
    			// longer depends on packagename or lineIcon.
    			returnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_transparence);
        	}else if(filter == TYPE.SEPIA){//Sepia
        		// The five sepia variants call the same method and differ only in the three float
        		// factors, each between 0 and 1.
        		returnBitmap = BitmapProcessing.effectSepiaTone(returnBitmap, 0.9f, 0.7f, 0.4f);
        	}else if(filter == TYPE.SEPIA_GREEN){//SepiaGreeen
        		returnBitmap = BitmapProcessing.effectSepiaTone(returnBitmap, 0.5f, 0.9f, 0.5f);
        	}else if(filter == TYPE.SEPIA_BLUE){//SepiaBlue
        		returnBitmap = BitmapProcessing.effectSepiaTone(returnBitmap, 0.4f, 0.7f, 0.9f);
        	}else if(filter == TYPE.SEPIA_PURPLE){//SepiaPurple
        		returnBitmap = BitmapProcessing.effectSepiaTone(returnBitmap, 0.9f, 0.5f, 0.9f);
        	}else if(filter == TYPE.SEPIA_YELLOW){//SepiaYellow
        		returnBitmap = BitmapProcessing.effectSepiaTone(returnBitmap, 0.9f, 0.9f, 0.5f);
        	}else if(filter == TYPE.ORIGINAL){//default
        	}else if(filter == TYPE.EFFECT_OPAQUE){//myfilter
        		returnBitmap = BitmapEffector.shadeBitmap(returnBitmap);
        	}else if(filter == TYPE.INVERT){//invert
        		returnBitmap = BitmapProcessing.doInvert(returnBitmap);
        	}else if(filter == TYPE.HIGHLIGHT){//highlightimage
        		returnBitmap = BitmapProcessing.doHighlightImage(returnBitmap);
        	}else if(filter == TYPE.GAMMA_060606){//doGamma
        		returnBitmap = BitmapProcessing.doGamma(returnBitmap, 0.6, 0.6, 0.6);
        	}else if(filter == TYPE.GAMMA_181818){//doGamma
        		returnBitmap = BitmapProcessing.doGamma(returnBitmap, 1.8, 1.8, 1.8);
        	}else if(filter == TYPE.DEPTH_32){//32depth
        		returnBitmap = BitmapProcessing.decreaseColorDepth(returnBitmap, 32);
        	}else if(filter == TYPE.DEPTH_64){//64depth
        		returnBitmap = BitmapProcessing.decreaseColorDepth(returnBitmap, 64);
        	}else if(filter == TYPE.DEPTH_128){//128depth
        		returnBitmap = BitmapProcessing.decreaseColorDepth(returnBitmap, 128);
        	}else if(filter == TYPE.CONTRAST_50){//createContrast
        		returnBitmap = BitmapProcessing.createContrast(returnBitmap, 50);
        	}else if(filter == TYPE.CONTRAST_100){//createContrast
        		returnBitmap = BitmapProcessing.createContrast(returnBitmap, 100);
        	}else if(filter == TYPE.BRIGHTNESS_80){//doBrightness
        		returnBitmap = BitmapProcessing.doBrightness(returnBitmap, 80);
        	}else if(filter == TYPE.BRIGHTNESS_M60){//doBrightness
        		returnBitmap = BitmapProcessing.doBrightness(returnBitmap, -60);
        	}else if(filter == TYPE.GAUSSIANBLUE){//GaussianBlur
        		returnBitmap = BitmapProcessing.applyGaussianBlur(returnBitmap);
        	}else if(filter == TYPE.SHARPEN){//sharpen
        		returnBitmap = BitmapProcessing.sharpen(returnBitmap, 3);
        	}else if(filter == TYPE.MEANREMOVAL){//applyMeanRemoval
        		returnBitmap = BitmapProcessing.applyMeanRemoval(returnBitmap);
        	}else if(filter == TYPE.SMOOTH){//smooth
        		returnBitmap = BitmapProcessing.smooth(returnBitmap, 13);
        	}else if(filter == TYPE.EMBOSS){//emboss
        		returnBitmap = BitmapProcessing.emboss(returnBitmap);
        	}else if(filter == TYPE.ENGRAVE){//engrave
        		returnBitmap = BitmapProcessing.engrave(returnBitmap);
        	}else if(filter == TYPE.TINT){//tint
        		returnBitmap = ImageProcessor.tintImage(returnBitmap, 0);
        	}else if(filter == TYPE.FLEAEFFECT){//FleaEffect
        		returnBitmap = BitmapProcessing.applyFleaEffect(returnBitmap);
        	}else if(filter == TYPE.BLACKEFFECT){//BlackEffect
        		returnBitmap = BitmapProcessing.applyBlackFilter(returnBitmap);
        	}else if(filter == TYPE.SNOWEFFECT){//SnowEffect
        		returnBitmap = BitmapProcessing.applySnowEffect(returnBitmap);
        	}else if(filter == TYPE.SHADING_SKYBLUE){//applyShadingFilter
        		// Color.rgb packs full alpha with the given red, green and blue for the shading
        		// color.
        		returnBitmap = BitmapProcessing.applyShadingFilter(returnBitmap, Color.rgb(135, 196, 250));
        	}else if(filter == TYPE.SHADING_LAWNGREEN){//applyShadingFilter
        		returnBitmap = BitmapProcessing.applyShadingFilter(returnBitmap, Color.rgb(124, 252, 0));
        	}else if(filter == TYPE.SHADING_VIOLET){//applyShadingFilter
        		returnBitmap = BitmapProcessing.applyShadingFilter(returnBitmap, Color.rgb(143, 0, 255));
        	}else if(filter == TYPE.STATURATION){//Stature
        		returnBitmap = BitmapProcessing.applySaturationFilter(returnBitmap, 1);
        	}else if(filter == TYPE.HUE_3){//Hue
        		returnBitmap = BitmapProcessing.applyHueFilter(returnBitmap, 3);
        	}else if(filter == TYPE.HUE_9){//Hue
        		returnBitmap = BitmapProcessing.applyHueFilter(returnBitmap, 9);
        	}else if(filter == TYPE.REFLECTION){//applyReflection
        		returnBitmap = BitmapProcessing.applyReflectionIcon(returnBitmap);
        	}
    	}
        return returnBitmap;
    }

	/**
	 * Number of selectable positions; valid positions for getBitmap run from 0 to this value minus
	 * one.
	 */
	public static int getSize(){
    	return filterObj.length;
    }
    
    /**
     * Resolves a position to the object getBitmap dispatches on. Every filterObj element is a TYPE
     * or a LightingColorFilter, so the null branch is not reached for an in-range position. A null
     * there would make getBitmap throw at getClass().
     */
    private static Object getFilter(final int position){
    	final Object obj = filterObj[position];
    	final String className = obj.getClass().getCanonicalName();
    	if(className.equals("net.lorvotec.util.CustomIcon.TYPE")){
    		// grayscale is applied as a desaturating color matrix
    		if(obj == TYPE.GRAYSCALE){
    			ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                return new ColorMatrixColorFilter(cm);
    		}else{
	    		return obj;
    		}
    	}else if(className.equals("android.graphics.LightingColorFilter")){
    		return obj;
    	}else{
    		return null;
    	}
    }
    
}
