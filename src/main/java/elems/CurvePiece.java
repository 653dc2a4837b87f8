/*
 * Holds four corner vectors set to the origin; release clears them and their array.
 */
package elems;

import com.Vector3;

class CurvePiece {
	Vector3[] corners = {new Vector3(0f,0f,0f), new Vector3(0f,0f,0f), new Vector3(0f,0f,0f), new Vector3(0f,0f,0f)}; 
	public int count; 
	CurvePiece() {
		 count = 4; 
	} 
	public void release() {
		for(int i = 0; i< count; i++) {
			corners[i] = null;
		}
		corners = null; 
	}
}
