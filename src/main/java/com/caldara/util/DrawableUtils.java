/*
 * Builds StateListDrawable selectors that switch on press between two colours, two rounded colour
 * shapes or two caller-supplied drawables, and loads bitmap resources set to tile. The
 * two-drawable selector methods add a pressed entry first and an empty state set second as the
 * fallback, while the list variant keeps the caller's order. Bitmap loading uses a context taken
 * from the application instance when the class loads.
 */
package com.caldara.util;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.caldara.MyApplication;

import java.util.List;

public class DrawableUtils
{

	private static Context context = MyApplication.getInstance()
			.getApplicationContext();

	/**
	 * States are added in list order, and the selector uses the first entry whose state set
	 * matches, so more specific states must come first. An empty list gives a selector with no
	 * entries.
	 */
	public static StateListDrawable getSeletor(List<StateDrawable> list)
	{
		StateListDrawable seletor = new StateListDrawable();
		for (StateDrawable selet : list)
		{
			seletor.addState(selet.state, selet.drawable);
		}
		return seletor;
	}

	public static StateListDrawable getSeletor(Drawable notSelted,
			Drawable selected)
	{
		StateListDrawable resultDrawable = new StateListDrawable();
		resultDrawable.addState(new int[] { android.R.attr.state_pressed },
				selected);

		// An empty state array matches every state, so it must be added after the pressed entry or
		// it would hide it.
		resultDrawable.addState(new int[] {}, notSelted);

		return resultDrawable;
	}

	public static StateListDrawable getSeletor(int color_notselected,
			int color_selected)
	{
		ColorDrawable notSelted = new ColorDrawable(color_notselected);
		ColorDrawable seleted = new ColorDrawable(color_selected);
		return getSeletor(notSelted, seleted);
	}

	public static StateListDrawable getRoundSeletor(int color_notselected,
			int color_selected, float radius)
	{
		// The eight values are x and y radii for the four corners, so radius 6 fills
		// {6,6,6,6,6,6,6,6} and rounds all corners evenly.
		float[] conners = new float[8];
		for (int i = 0; i < conners.length; i++)
		{
			conners[i] = radius;
		}
		return getRoundSeletor(color_notselected, color_selected, conners);
	}

	public static StateListDrawable getRoundSeletor(int color_notselected,
			int color_selected, float[] conners)
	{
		GradientDrawable notSelted = new GradientDrawable();
		notSelted.setColor(color_notselected);
		notSelted.setCornerRadii(conners);
		GradientDrawable seleted = new GradientDrawable();
		seleted.setColor(color_selected);
		seleted.setCornerRadii(conners);

		StateListDrawable resultDrawable = new StateListDrawable();
		resultDrawable.addState(new int[] { android.R.attr.state_pressed },
				seleted);

		resultDrawable.addState(new int[] {}, notSelted);

		return resultDrawable;
	}

	@SuppressWarnings("deprecation")
	public static Drawable getRepeatDrawable(int drawableId)
	{
		return getRepeatDrawable(drawableId, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getRepeatDrawable(int drawableId, Shader.TileMode xmode,
			Shader.TileMode ymode)
	{
		// The resource must be a bitmap, since any other drawable type makes this cast throw
		// ClassCastException.
		BitmapDrawable result = (BitmapDrawable) context.getResources()
				.getDrawable(drawableId);
		result.setTileModeXY(xmode, ymode);
		result.setDither(true);
		return result;
	}

	/**
	 * This class is not static, so an instance can only be created through an enclosing
	 * DrawableUtils instance.
	 */
	public class StateDrawable
	{
		int[] state;
		Drawable drawable;

	}
}
