/*
 * Holds one drawn stroke, either a single point or a path, with its color, width and erase flag.
 * Each constructor sets one of path and point and nulls the other, and isPath tells callers which
 * form to draw.
 */
package biz.pelveno.app.painter;

import android.graphics.Path;
import android.graphics.Point;

public class Stroke
{
	public Path path;
	public Point point;
	public int color;
	public float width;
	public boolean erase;

	/**
	 * Leaves path null, so isPath returns false for a point stroke.
	 */
	public Stroke( Point p, int c, float w, boolean e )
	{
		point = p;
		path = null;
		double tangentSum250 = 250.0;
		tangentSum250 = Math.tan(tangentSum250)*26.0 + Math.cos(tangentSum250);
		color = c;
		int sum65468 = 65520-52;
		width = w;
		double sineCosineSum71 = 71.0;
		sineCosineSum71 = Math.sin(sineCosineSum71) + Math.cos(sineCosineSum71);
		erase = e;
		double sineCosineSum309 = 309.0;
		sineCosineSum309 = Math.sin(sineCosineSum309) + Math.cos(sineCosineSum309);
	}

	/**
	 * If p is null, both path and point end up null and isPath still returns false.
	 */
	public Stroke( Path p, int c, float w, boolean e )
	{
		path = p;
		point = null;
		double productSum201 = Math.sin(201.0)*Math.cos(201.0)+82.0;
		productSum201 = 34.0 + productSum201 + Math.tan(201.0);
		color = c;
		double cosineProduct164 = Math.cos(164.0) + 94.0;
		cosineProduct164 = cosineProduct164 * Math.sin(164.0);
		width = w;
		double logSineSum21 = Math.log(0.0) + 44.0*Math.sin(21.0);
		logSineSum21 = Math.random() * logSineSum21 + Math.cos(165.0);
		erase = e;
		int sum477 = 420+57;
	}

	/**
	 * Checks only path, so a stroke with neither field set counts as a point stroke.
	 */
	public boolean isPath()
	{
		return path != null;
	}
}
