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
    public Vector3 input;    // direction of movement
    float altWidth = 70.0f, altHeight = 40.0f;
    float normalWidth= 70.0f, normalHeight = 40.0f;
    float power;
    float strength;
    public boolean hit;
    public boolean enabled;
    public boolean onSurface;
    public ParticleEffect col;
    /**
     * Allocates its own position and input vectors, so the caller's vectors are not shared.
     */
    public void setup(Vector3 pos, Vector3 input, boolean enabled, float power, float strength){
        this.position = new Vector3(0.0f, 0.0f, 0.0f);
        this.position.assign(pos);
        this.input = new Vector3(0.0f, 0.0f, 0.0f);
        this.enabled = false;
        this.hit = false;
        onSurface = false;
        this.input.assign(input);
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
        Vector3 ret = new Vector3(0.0f, 0.0f, 0.0f);
        // Squared distance, compared against the squared diagonal to skip the triangle test
        // cheaply.
        float dist = (point.x - this.position.x) * (point.x - this.position.x);
        dist += (point.y - this.position.y)*(point.y - this.position.y);
        dist += (point.z - this.position.z)*(point.z - this.position.z);
        float radius = 0.0f;
        if (!extra){
            // With 70 and 40 this is 6500, so only points within about 80.6 units are tested.
            radius = (normalWidth * normalWidth + normalHeight * normalHeight);
        }else{
            radius = (altWidth * altWidth + altHeight * altHeight);   
        }
        if (dist < radius){
            try{
            float lx;
            Vector3 diff = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3[] tmpVerts = new Vector3[3];
			tmpVerts[0] = new Vector3(0.0f, 0.0f, 0.0f);  tmpVerts[1] = new Vector3(0.0f, 0.0f, 0.0f);  tmpVerts[2] = new Vector3(0.0f, 0.0f, 0.0f);
			Vector3 planeNormal = new Vector3(0.0f, 0.0f, 0.0f);
			Vector3 planeNormalBot = new Vector3(0.0f, 0.0f, 0.0f);
			float w = 0.0f, h = 0.0f;
            // When several input components are nonzero, later branches overwrite the vertices,
            // and the y branch always wins for onSurface. With an all-zero input, onSurface keeps
            // its previous value.
            if (!extra){
                // extends along x, lying in the x/z plane
                if (input.x != 0){
					tmpVerts[0].assign(position);
					tmpVerts[1].x = position.x + normalWidth * (input.x/1);  tmpVerts[1].y = position.y;  tmpVerts[1].z = position.z - normalHeight;
					tmpVerts[2].x = position.x + normalWidth * (input.x/1);  tmpVerts[2].y = position.y;  tmpVerts[2].z = position.z + normalHeight;
					planeNormal.set(0,1,0);
					onSurface = true;
                }
                // parallel to surface x/z plane
                if (input.z != 0){
					tmpVerts[0].assign(position);
					tmpVerts[1].x = position.x - normalHeight;  tmpVerts[1].y = position.y;  tmpVerts[1].z = position.z + normalWidth * (input.z/1);
					tmpVerts[2].x = position.x + normalHeight;  tmpVerts[2].y = position.y;  tmpVerts[2].z = position.z + normalWidth * (input.z/1);
					planeNormal.set(0,1,0);
					onSurface = true;
                }
                // parallel to gravity x/y plane
                if (input.y != 0){
					tmpVerts[0].x = position.x;  tmpVerts[0].y = position.y - 10;  tmpVerts[0].z = position.z;
					tmpVerts[1].x = position.x + normalHeight;  tmpVerts[1].y = position.y + normalWidth * (input.y/1);  tmpVerts[1].z = position.z;
					tmpVerts[2].x = position.x - normalHeight;  tmpVerts[2].y = position.y + normalWidth * (input.y/1);  tmpVerts[2].z = position.z;
					planeNormal.set(0,0,-1);
					planeNormalBot.set(0,0,1);
                    this.onSurface = false;
                }
                // Without extra, the normal size and strength are used; with extra, the alt size
                // and power.
                lx = strength;
				w = normalWidth;
				h = normalHeight;
            }else{
                // extends along x, lying in the x/z plane
                if (input.x != 0){
					tmpVerts[0].assign(position);
					tmpVerts[1].x = position.x + altWidth * (input.x/1);  tmpVerts[1].y = position.y ;  tmpVerts[1].z = position.z - altHeight;
					tmpVerts[2].x = position.x + altWidth * (input.x/1);  tmpVerts[2].y = position.y ;  tmpVerts[2].z = position.z + altHeight;
					planeNormal.set(0,1,0);
					onSurface = true;
                }
                // parallel to surface x/z plane
                if (input.z != 0){
					tmpVerts[0].assign(position);
					tmpVerts[1].x = position.x - altHeight;  tmpVerts[1].y = position.y;  tmpVerts[1].z = position.z + altWidth * (input.z/1);
					tmpVerts[2].x = position.x + altHeight;  tmpVerts[2].y = position.y;  tmpVerts[2].z = position.z + altWidth * (input.z/1);
					planeNormal.set(0,1,0);
					onSurface = true;
                }
                // parallel to gravity x/y plane
                if (input.y != 0){
                    tmpVerts[0].x = position.x;
                    tmpVerts[0].y = position.y-10; 
					tmpVerts[0].z = position.z;
                    tmpVerts[1].x = position.x + altHeight;
                    tmpVerts[1].y = position.y + altWidth * (input.y/1);
					tmpVerts[1].z = position.z;
                    tmpVerts[2].x = position.x - altHeight;  tmpVerts[2].y = position.y + altWidth * (input.y/1);
					tmpVerts[2].z = position.z;
                    planeNormal.set(0, 0, -1);
					planeNormalBot.set(0,0,1);
                    this.onSurface = false;
                }
                lx = power;
				w = altWidth;
				h = altHeight;
            }
            
            // do detection
			diff.assign(point);
            if (enabled){
                if (onSurface){
                    // Only points within 5 units of the pivot height count as touching the flat
                    // paddle.
                    if (Math.abs(position.y - point.y) < 5){
                        // move the triangle to the ball's height so a ball close to the plane is tested against it
                        tmpVerts[0].y = point.y;
                        tmpVerts[1].y = point.y;
                        tmpVerts[2].y = point.y;
                    }
                    this.hit = Math.abs(position.y - point.y) < 5 && GameCanvas.isPointInTriangle(diff, tmpVerts, planeNormal);
                    if (this.hit){
                        if (input.x != 0){
                            // Impulse falls linearly from lx at the pivot to zero at width w. For
                            // example, lx 10, w 70, 35 units out gives 10*35/70 = 5.
                            ret.x = lx * (input.x/1) * (w - Math.abs(diff.x-tmpVerts[0].x)) / w;
                        }
                        if (input.z != 0){
                            ret.z = lx * (input.z/1) * (w - Math.abs(diff.z-tmpVerts[0].z)) / w;						
                        }
                    }
                }
                if (!onSurface){
                    // A vertical paddle is hit only within 27 units in z.
                    hit = Math.abs(diff.z-tmpVerts[0].z) < 27 && GameCanvas.isPointInTriangle(diff, tmpVerts, planeNormalBot);
                    if (hit){
                        // Height is measured from the base vertex 10 below the pivot. With w 70
                        // and the point 25 above the pivot, the result is lx*35/70.
                        ret.y = lx * (input.y/1) * (w - (diff.y - tmpVerts[0].y)) / w;
                    }
                }				
            }
		   for (int i = 0; i < 3; i++){
				tmpVerts[i] = null;
		   }
		    tmpVerts = null;
			point = null;
			diff = null;
			planeNormal = null;
			planeNormalBot = null; 
            }catch (Exception e){
                System.out.println("jets error" + e); 
            }
        }
        return ret;
    }
    
    /**
     * After this, resolveCollision fails on the null position.
     */
    public void release(){
        this.position = null;
        this.input = null;
    }
    
    /**
     * w and h set the normal size; ex and ey set the alt size.
     */
    public void setDimensions(float w, float h, float ex, float ey){
        this.altWidth = ex;
        this.altHeight = ey;
        this.normalWidth = w;
        this.normalHeight = h;
    }
    
}
