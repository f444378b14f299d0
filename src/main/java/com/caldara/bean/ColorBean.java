/*
 * Holds a colour value paired with a rounded-corner drawable reference.
 */
package com.caldara.bean;

public class ColorBean
{
	public int color;
	public int drawable_corner_round;
	
	public ColorBean(int color, int drawable_corner_round)
	{
		this.color = color;
		this.drawable_corner_round = drawable_corner_round;
	}
}
