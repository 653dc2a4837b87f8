package elems;

import com.ParticleEffect;
import com.Vector3;
import core.GameCanvas;

/**
 * Pivoted paddle that turns a point inside its triangle into an impulse; only call its methods
 * between setup and release.
 */
public class Flipper {
    public Vector3 position; // position of flipper pivot
    public Vector3 direction;    // direction of movement
    float altWidth = 70.0f, altHeight = 40.0f;
    float normalWidth= 70.0f, normalHeight = 40.0f;
    float power;
    float strength;
    public boolean hit;
    public boolean enabled;
    public boolean onSurface;
    public ParticleEffect particles;
    /**
     * Allocates its own position and direction vectors, so the caller's vectors are not shared.
     */
    public void setup(Vector3 pos, Vector3 direction, boolean enabled, float power, float strength){
        this.position = new Vector3(0.0f, 0.0f, 0.0f);
        this.position.assign(pos);
        this.direction = new Vector3(0.0f, 0.0f, 0.0f);
        this.enabled = false;
        this.hit = false;
        onSurface = false;
        this.direction.assign(direction);
        this.enabled = enabled;
        this.power = power;
        this.strength = strength;
    }
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
    public boolean isEnabled(){ return this.enabled; }

    /**
     * Returns a zero vector unless the flipper is enabled and the point hits it; hit keeps its old
     * value otherwise.
     */
    public Vector3 resolveCollision(Vector3 point, boolean extra){
        Vector3 impulse = new Vector3(0.0f, 0.0f, 0.0f);
        // Squared distance, compared against the squared diagonal to skip the triangle test
        // cheaply.
        float distSq = (point.x - this.position.x) * (point.x - this.position.x);
        distSq += (point.y - this.position.y)*(point.y - this.position.y);
        distSq += (point.z - this.position.z)*(point.z - this.position.z);
        float radiusSq = 0.0f;
        if (!extra){
            // With 70 and 40 this is 6500, so only points within about 80.6 units are tested.
            radiusSq = (normalWidth * normalWidth + normalHeight * normalHeight);
        }else{
            radiusSq = (altWidth * altWidth + altHeight * altHeight);   
        }
        if (distSq < radiusSq){
            try{
            float peak;
            Vector3 pointCopy = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3[] triangle = new Vector3[3];
			triangle[0] = new Vector3(0.0f, 0.0f, 0.0f);  triangle[1] = new Vector3(0.0f, 0.0f, 0.0f);  triangle[2] = new Vector3(0.0f, 0.0f, 0.0f);
			Vector3 planeNormal = new Vector3(0.0f, 0.0f, 0.0f);
			Vector3 planeNormalBot = new Vector3(0.0f, 0.0f, 0.0f);
			float w = 0.0f, h = 0.0f;
            // When several direction components are nonzero, later branches overwrite the vertices,
            // and the y branch always wins for onSurface. With an all-zero direction, onSurface keeps
            // its previous value.
            if (!extra){
                // extends along x, lying in the x/z plane
                if (direction.x != 0){
					triangle[0].assign(position);
					triangle[1].x = position.x + normalWidth * (direction.x/1);  triangle[1].y = position.y;  triangle[1].z = position.z - normalHeight;
					triangle[2].x = position.x + normalWidth * (direction.x/1);  triangle[2].y = position.y;  triangle[2].z = position.z + normalHeight;
					planeNormal.set(0,1,0);
					onSurface = true;
                }
                // parallel to surface x/z plane
                if (direction.z != 0){
					triangle[0].assign(position);
					triangle[1].x = position.x - normalHeight;  triangle[1].y = position.y;  triangle[1].z = position.z + normalWidth * (direction.z/1);
					triangle[2].x = position.x + normalHeight;  triangle[2].y = position.y;  triangle[2].z = position.z + normalWidth * (direction.z/1);
					planeNormal.set(0,1,0);
					onSurface = true;
                }
                // parallel to gravity x/y plane
                if (direction.y != 0){
					triangle[0].x = position.x;  triangle[0].y = position.y - 10;  triangle[0].z = position.z;
					triangle[1].x = position.x + normalHeight;  triangle[1].y = position.y + normalWidth * (direction.y/1);  triangle[1].z = position.z;
					triangle[2].x = position.x - normalHeight;  triangle[2].y = position.y + normalWidth * (direction.y/1);  triangle[2].z = position.z;
					planeNormal.set(0,0,-1);
					planeNormalBot.set(0,0,1);
                    this.onSurface = false;
                }
                // Without extra, the normal size and strength are used; with extra, the alt size
                // and power.
                peak = strength;
				w = normalWidth;
				h = normalHeight;
            }else{
                // extends along x, lying in the x/z plane
                if (direction.x != 0){
					triangle[0].assign(position);
					triangle[1].x = position.x + altWidth * (direction.x/1);  triangle[1].y = position.y ;  triangle[1].z = position.z - altHeight;
					triangle[2].x = position.x + altWidth * (direction.x/1);  triangle[2].y = position.y ;  triangle[2].z = position.z + altHeight;
					planeNormal.set(0,1,0);
					onSurface = true;
                }
                // parallel to surface x/z plane
                if (direction.z != 0){
					triangle[0].assign(position);
					triangle[1].x = position.x - altHeight;  triangle[1].y = position.y;  triangle[1].z = position.z + altWidth * (direction.z/1);
					triangle[2].x = position.x + altHeight;  triangle[2].y = position.y;  triangle[2].z = position.z + altWidth * (direction.z/1);
					planeNormal.set(0,1,0);
					onSurface = true;
                }
                // parallel to gravity x/y plane
                if (direction.y != 0){
                    triangle[0].x = position.x;
                    triangle[0].y = position.y-10; 
					triangle[0].z = position.z;
                    triangle[1].x = position.x + altHeight;
                    triangle[1].y = position.y + altWidth * (direction.y/1);
					triangle[1].z = position.z;
                    triangle[2].x = position.x - altHeight;  triangle[2].y = position.y + altWidth * (direction.y/1);
					triangle[2].z = position.z;
                    planeNormal.set(0, 0, -1);
					planeNormalBot.set(0,0,1);
                    this.onSurface = false;
                }
                peak = power;
				w = altWidth;
				h = altHeight;
            }
            
            // do detection
			pointCopy.assign(point);
            if (enabled){
                if (onSurface){
                    // Only points within 5 units of the pivot height count as touching the flat
                    // paddle.
                    if (Math.abs(position.y - point.y) < 5){
                        // move the triangle to the ball's height so a ball close to the plane is tested against it
                        triangle[0].y = point.y;
                        triangle[1].y = point.y;
                        triangle[2].y = point.y;
                    }
                    this.hit = Math.abs(position.y - point.y) < 5 && GameCanvas.isPointInTriangle(pointCopy, triangle, planeNormal);
                    if (this.hit){
                        if (direction.x != 0){
                            // Impulse falls linearly from peak at the pivot to zero at width w. For
                            // example, peak 10, w 70, 35 units out gives 10*35/70 = 5.
                            impulse.x = peak * (direction.x/1) * (w - Math.abs(pointCopy.x-triangle[0].x)) / w;
                        }
                        if (direction.z != 0){
                            impulse.z = peak * (direction.z/1) * (w - Math.abs(pointCopy.z-triangle[0].z)) / w;						
                        }
                    }
                }
                if (!onSurface){
                    // A vertical paddle is hit only within 27 units in z.
                    hit = Math.abs(pointCopy.z-triangle[0].z) < 27 && GameCanvas.isPointInTriangle(pointCopy, triangle, planeNormalBot);
                    if (hit){
                        // Height is measured from the base vertex 10 below the pivot. With w 70
                        // and the point 25 above the pivot, the result is peak*35/70.
                        impulse.y = peak * (direction.y/1) * (w - (pointCopy.y - triangle[0].y)) / w;
                    }
                }				
            }
		   for (int i = 0; i < 3; i++){
				triangle[i] = null;
		   }
		    triangle = null;
			point = null;
			pointCopy = null;
			planeNormal = null;
			planeNormalBot = null; 
            }catch (Exception e){
                System.out.println("jets error" + e); 
            }
        }
        return impulse;
    }
    
    /**
     * After this, resolveCollision fails on the null position.
     */
    public void release(){
        this.position = null;
        this.direction = null;
    }
    
    /**
     * w and h set the normal size; altW and altH set the alt size.
     */
    public void setDimensions(float w, float h, float altW, float altH){
        this.altWidth = altW;
        this.altHeight = altH;
        this.normalWidth = w;
        this.normalHeight = h;
    }
    
}
