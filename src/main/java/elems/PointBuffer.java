/*
 * Holds two zero vectors with a count in size; clear nulls each counted entry, then drops the
 * array.
 */
package elems;

import com.Vector3;

class PointBuffer {
    
    Vector3[] points;
    public int size;
    PointBuffer(){
        points = new Vector3[]{
            new Vector3(0.0f, 0.0f, 0.0f),
            new Vector3(0.0f, 0.0f, 0.0f)
        };
        // clear indexes up to size, so size must not exceed points.length.
        size = 2;
    }
	public void clear(){
		for (int i = 0; i < this.size; i++){
				points[i] = null;
		}
		this.points = null;
	}
    
}
