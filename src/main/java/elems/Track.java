/*
 * Holds one animation path: points and their times, the interpolated current position, and
 * progress along the segment starting at index.
 */
package elems;

import com.Vector3;

public class Track {	
	public byte type, pointCount;
	public Vector3[] points;
	public int index;
	public Vector3 current = new Vector3(0f, 0f, 0f); 
	float progress;
	public int[] times;
	boolean active;
	public Track() {
		 type = 1;  
		 index = 0;
		 progress = 0;
		 active = false;
	}
}
