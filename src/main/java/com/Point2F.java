/*
 * Mutable pair of float coordinates, both starting at zero.
 */
package com;

public class Point2F 
{
	public float x = 0;
	public float y = 0;
}
