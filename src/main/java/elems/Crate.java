/*
 * Pairs a PhysicsBody with an Agent that track the crate's position. resolve gets steering from
 * the Agent and feeds the Agent's velocity into the body as an impulse. sync copies the body's
 * position and velocity back into the Agent after the body has stepped. init must run first, since
 * it creates body and constraint.
 */
package elems;

import com.Agent;
import com.Vector3;
import core.PhysicsBody;

public class Crate {
	public Vector3 position, pullForce;
	public PhysicsBody body; 
	public Agent constraint; 
	public boolean flipped;	
	public boolean settled; 
	
	/**
	 * Both branches use gravity -23, rideHeight 2.5 and bounce 0.5. Flipped crates get damping
	 * 0.84 and Agent flag 1, others 0.83 and 0. Exceptions are printed and swallowed.
	 */
	public void init(Vector3 location, boolean defaultToFlipped, Vector3 size, byte behaviorMode) {
		try {
			position = new Vector3(0f, 0f, 0f);
			pullForce = new Vector3 (0f, 0f, 0f);
			Vector3 extent = new Vector3(size); 
			
			position.x = location.x; 
			position.y = location.y; 
			position.z = location.z; 
			if(defaultToFlipped) {
				if(behaviorMode == 2){
					constraint = new Agent(position, extent, 1, true); } 
				else {
					constraint = new Agent(position, extent, 1, false);
				}
				
				body = new PhysicsBody(-23, 2.5f, position, behaviorMode);
				body.setBounce(0.50f); 
				body.setDamping(0.84f);	
				body.wake();										
				flipped = true; 
			      }
			else {
				body = new PhysicsBody(-23, 2.5f, position, behaviorMode);
				body.setBounce(0.50f); 
				if(behaviorMode == 2) 
				
				{ constraint = new Agent(position, extent, 0, true);
				} 
				else 
				{
					constraint = new Agent(position, extent, 0, false);
				}
				
				body.setDamping(0.83f);
				body.wake();
				flipped = false;
				 } 
			settled = false;
		} catch (Exception ex) {
	    	System.out.println(" Crate Init " + ex);
	    	}
	}
	
	public void resetTo(Vector3 location) {
		// A flipped crate comes back unfrozen and an unflipped one frozen, which picks its damping
		// branch when in mode 1.
		body.reset(location, !flipped);
		position.x =constraint.position.x  = location.x; 
		position.y = constraint.position.y = location.y; 
		position.z = constraint.position.z = location.z; 	
		
	} 
	public Vector3 resolve(Agent subject, Vector3 target, int mode, boolean ducking, boolean flip) 
	{
		Vector3 steering;
		
		// Chase steering is used only when flip is requested for a crate that is not flipped.
		if(flip && !flipped) 
			{
			steering = constraint.computeChaseSteering(subject, target,mode, ducking);
			} 
		else 
			{
				steering = constraint.computeSteering(subject, target, mode, ducking);
			}
		
		pullForce = constraint.getVelocity(); 
		body.addImpulse(pullForce);
		
		return steering; 
	}
	
	public void sync() {
		
		// position now refers to the body's own vector, so it follows later body steps even
		// without another sync.
		position = body.getPosition();
		constraint.position.x = position.x; 
		constraint.position.y = position.y;
		constraint.position.z = position.z;
		constraint.velocity.x = body.velocity.x;
		constraint.velocity.y = body.velocity.y; 
		constraint.velocity.z = body.velocity.z;
		pullForce.x = constraint.velocity.x; 
		pullForce.y = constraint.velocity.y; 
		pullForce.z = constraint.velocity.z; 
	}
	
	/**
	 * Leaves the crate unusable until init builds new objects.
	 */
	public void dispose() {
		position = null; 
		 constraint.dispose();
		 constraint = null; 
		 pullForce = null; 
		  body.dispose();
		  body = null; 
	}
}
