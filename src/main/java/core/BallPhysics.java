/*
 * Moves a physics body one step and resolves its contact with the ground of an M3G scene. stepBall
 * integrates the body, then collide casts a ray straight down into the world group. It records the
 * hit node, its user ID, the surface normal and the distance, lifts the body out of the surface
 * and, in a contact state, reflects the velocity about the normal. setWorld must be called before
 * the first step. The scratch vectors, ray result, transform and buffers are shared between calls
 * on one instance, and after release no other method can be used.
 */
package core;

import com.Vector3;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Transform;

public class BallPhysics
{	
    private RayIntersection rayHit;
	public float restitution = 1.3f;
	public final float radius = 0.4f;
	/**
	 * Scratch vectors reused by the reflect methods, so no allocation happens per step.
	 */
	Vector3 normal = new Vector3(0,0,0), velocity = new Vector3(0,0,0), delta = new Vector3(0,0,0);
    float []rayBuf;
    float []orientation;
    float []rotatedNormal;
	Transform rotation;
	Group world;
    
    BallPhysics()
    {
        rotatedNormal = new float[4];
        rotation = new Transform();
        rayBuf    = new float[6]; 
        orientation = new float[4];
        rayHit = new RayIntersection();
    }

    public void setWorld(Group w)
    {
    	world = w;
    }
	/**
	 * Returns the body's own position object, not a copy.
	 */
	public Vector3 stepBall(PhysicsBody body, float timeStep)
	{
		body.integrate(timeStep);
		collide (body);
		body.update();
		return body.position;
	}
	
	/**
	 * A dirty body skips the ray test and only has its vertical velocity flipped. Otherwise the
	 * ray test sets state to 0, 1 or 2. The -35 test reads velocity.y before reflection, so
	 * collided marks a fast downward arrival.
	 */
	public void collide(PhysicsBody body)
	{
        if(!body.dirty)
        {
            checkIntersection(body);
            if( (body.state == 2) || ((body.state == 1) && !body.collisionPending) )
            {
                if(body.velocity.y < -35.0f)
                    body.collided = true;

                reflectVelocity(body);
            }
        }
        else
        {
            body.dirty = false;
            reflectFloor(body);
        }
	}
	
	public void checkIntersection(PhysicsBody body)
	{
	    float rayLen = 0.0f;
	    // The ray direction is (0, -1.5*rideHeight, 0). When y is exactly 0, no pick is made and
	    // landed keeps its previous value.
	    rayLen = -body.rideHeight * 1.5f;
	    // Cleared on every call, so a miss leaves state 0 and collide does no reflection.
	    body.state = 0;
	    body.flags = 0;
		try
		{
			// Casts from the body position with direction (0, rayLen, 0) against nodes in scope
			// 0x1, storing the result in rayHit for handleHit.
			if(body.position.y != 0)
	            body.landed = world.pick(0x1,body.position.x, body.position.y, body.position.z, 0, rayLen,0,rayHit);
		}
		catch (Exception e)
		{
			System.out.println("PhyEnv.CheckIntersection"+e);
			body.position.print(rayLen+" POsition ");
		}
		if(body.landed)
		{
	        handleHit(body);
		}
		else
		{
	        if (body.mode == 1)
	        {
	        	body.groundDistance = 1000.F;
	        }
	       	
	       	// groundId 100 marks that there is no ground under the ball.
	       	body.groundId = 100;
		}
	}
	/**
	 * Reflecting about the fixed normal (0,-1,0) only negates y, so (1,-5,2) becomes (1,5,2). No
	 * bounce factor is applied.
	 */
	public void reflectFloor(PhysicsBody body)
	{
		float normalScale = 0.0f;

        velocity.x = body.velocity.x;
        velocity.y = body.velocity.y;
        velocity.z = body.velocity.z;
        
        normal.x = 0;
        normal.y = -1;
        normal.z = 0;
		
		normalScale = -2.0f * (velocity.x*normal.x + velocity.y*normal.y + velocity.z*normal.z);
        delta.x = normalScale * normal.x;
        delta.y = normalScale * normal.y;
        delta.z = normalScale * normal.z;
        
		velocity.x += delta.x;
		velocity.y += delta.y;
		velocity.z += delta.z;
		
		body.velocity.x = velocity.x;
		body.velocity.y = velocity.y;
		body.velocity.z = velocity.z;
	}		
	
	/**
	 * Computes v += -2*bounce*(v·n)*n with n being body.up normalised. With n=(0,1,0) and
	 * v=(0,-4,0), a bounce of 1 gives (0,4,0) and a bounce of 0.5 gives (0,0,0). A zero up vector
	 * leaves the velocity unchanged.
	 */
	public void reflectVelocity(PhysicsBody body)
	{
        float normalScale = 0.0f,len=0.0f;

        velocity.x = body.velocity.x;
        velocity.y = body.velocity.y;
        velocity.z = body.velocity.z;

        normal.x = body.up.x;
        normal.y = body.up.y;
        normal.z = body.up.z;

        float coeffOfRestitution = body.bounce;        		
		
		len = normal.x * normal.x + normal.y * normal.y + normal.z * normal.z;
        if (len > 0)
            len = (float)Math.sqrt(len);
        if (len != 0)
        {
            normal.x /= len;
            normal.y /= len;
            normal.z /= len;
        }

		delta.y = 0.0f;
		normalScale = -2.0f* coeffOfRestitution * (velocity.x*normal.x + velocity.y*normal.y + velocity.z*normal.z);
        delta.x = normalScale * normal.x;
        delta.y = normalScale * normal.y;
        delta.z = normalScale * normal.z;
		
		velocity.x += delta.x;
		velocity.y += delta.y;
		velocity.z += delta.z;
		
		body.velocity.x = velocity.x;
		body.velocity.y = velocity.y;
		body.velocity.z = velocity.z;
	}		
	
	/**
	 * Must run right after a successful pick, because it reads rayHit. It pushes the body up by
	 * depth: with rideHeight 1 and a hit at 1.2, depth is 0.2, state becomes 2 and y rises by 0.2.
	 * A hit beyond rideHeight+radius leaves position and state unchanged.
	 */
	public void handleHit(PhysicsBody body)
	{		          
        float rideHeight = 0.f, depth = 0.0f;
        rideHeight = body.rideHeight;
        // rayBuf receives the ray origin in slots 0..2 and its direction in slots 3..5.
        rayHit.getRay(rayBuf);
        float rayLen = rayHit.getDistance();

		body.groundNode = rayHit.getIntersected();
        // orientation receives the angle, then axis x, y, z; rotateNormal reads it afterwards.
        body.groundNode.getOrientation(orientation);
        // The groundId comes from the user ID of the node that was hit.
        body.groundId = body.groundNode.getUserID();

		body.up.x = rayHit.getNormalX();
		body.up.y = rayHit.getNormalY();
		body.up.z = rayHit.getNormalZ();		  
		
        if(body.mode == 1)
        {
        	body.groundAngle = orientation[0];
        	body.groundDistance = rayLen;
			// point where the ray hit the surface
			float px = rayBuf[0]+rayBuf[3]*rayLen;
			float py = rayBuf[1]+rayBuf[4]*rayLen;
			float pz = rayBuf[2]+rayBuf[5]*rayLen;
					
			body.lastGroundId = body.groundId;
			// axis here holds the hit point, not a direction.
			body.axis.set(px,py,pz);
        }
        
    	if(orientation[0] != 0.0f)
        	rotateNormal(body); 
        
        // This is the depth by which the surface lies inside rideHeight + radius. It is added to y
        // to lift the ball out.
        depth = rideHeight + radius - rayLen;
        
        if(rayLen < ( (2.75f)*rideHeight))
            body.groundId = body.groundNode.getUserID();

		if(rayLen < rideHeight + radius)
		{
			body.state = 2;
            body.position.y += depth;
		}
		else if(rayLen < rideHeight)
		{			
            depth += (0.1f);
			body.state = 1;
			body.position.y += depth;
		}
		else if(rayLen > (3.0f)*rideHeight)
		{
			// Hits farther than 3*rideHeight count as no ground, the same as a miss.
			body.groundId = 100;
		}
	}
	
	/**
	 * Turns body.up by the ground node's rotation, using the angle and axis that handleHit stored
	 * in orientation. The fourth component is 0, so the vector is treated as a direction and
	 * translation does not apply.
	 */
	public void rotateNormal(PhysicsBody body)
	{
	    rotation.setIdentity();
	    rotation.postRotate( orientation[0],orientation[1],orientation[2],orientation[3] );
		
		for(int i = 0;i < 4;i++)
		{
	    	    rotatedNormal[0] = body.up.x;
	        	rotatedNormal[1] = body.up.y;
	        	rotatedNormal[2] = body.up.z;
	       	    rotatedNormal[3] = 0.0f;
		}
		    
		rotation.transform(rotatedNormal);
	    body.up.x = rotatedNormal[0];
        body.up.y = rotatedNormal[1];
        body.up.z = rotatedNormal[2];
	}
	
	public void release()
	{
		rayHit = null;
		world = null;
		normal = null;
		velocity = null;
		delta = null;
		rotatedNormal = null;
		rotation = null;
		rayBuf = null;
        orientation = null;
        System.gc();
        Runtime.getRuntime().gc();
	}
	
}
