/*
 * Steps one body in two stages. Callers add forces and impulses, then integrate builds velocity
 * from the carried impulse plus acceleration times the step, and moves position from prevPosition.
 * Next, update copies velocity into impulse and position into prevPosition, clears forces, damps
 * horizontal impulse and handles sleep. Calls must alternate integrate then update, because
 * integrate reads the prevPosition and impulse that update refreshes. groundId 100 marks the
 * no-ground state, which changes the vertical drive and triggers a one-time horizontal boost.
 * Modes 1 and 3 carry an axis vector, and mode 1 also carries a contact normal used when pinned.
 */
package core;

import com.Vector3;

import javax.microedition.m3g.Transformable;

public class PhysicsBody
{
	public boolean active;
	public boolean pinned;
	public boolean collided;
	boolean collisionPending;
	boolean frozen;
	boolean pushed;
	boolean dirty;
	boolean landed;
	public byte state;
	float timeStep; 
	public byte mode;
	public byte flags;
	public float bounce;
	float dampingFactor;
	/**
	 * Compared with squared speed in updateSleep, so the sleep countdown runs only while speed is
	 * at most about 3.87, the square root of 15.
	 */
	public final int sleepLimit = 15;
	/**
	 * Grows by timeStep on slow steps. Once it passes 1.0, roughly ten steps of 0.1, updateSleep
	 * puts the body to sleep.
	 */
	public float sleepTimer; 
	int lastGroundId;
	int groundId; 
	/**
	 * groundId as it was at the end of the last integrate. It detects the change to 100 that fires
	 * the takeoff boost.
	 */
	int prevGroundId = 0;
	/**
	 * Used as the vertical acceleration unless the body is pinned or up.y is in the narrow band.
	 */
	int gravity;
	public final byte kindNone = 0;
	public final byte kindPlain = 1;
	/**
	 * integrate compares mode against this to pick the larger takeoff boost.
	 */
	public final byte kindSpring = 2;
	public final byte kindDefault = kindNone;
	float lastHeight;
	public float rideHeight = 1.3f;
	public final float friction = 1.0f;
	float groundAngle; 
	Transformable groundNode;
	byte clampCount = 0;
	float groundDistance; 
	public Vector3	position, velocity;
	/**
	 * Position at the start of the current step. integrate rebuilds position from it, so a change
	 * made only to position is lost on the next step.
	 */
	Vector3	prevPosition;
	public Vector3 up;
	Vector3 delta, acceleration, contactNormal; 
	/**
	 * impulse carries last step's velocity, copied in update, plus any addImpulse, and is the base
	 * velocity for the next integrate.
	 */
	Vector3	impulse, axis, anchor, force;
	//constructor
	public PhysicsBody(int gravityValue, float rideHeightValue, Vector3 initialPos, byte modeFlag)
	{
		sleepTimer = 0f;
		mode = modeFlag;
		
		// Only mode 1 allocates anchor and contactNormal, and only modes 1 and 3 allocate axis.
		// Pinned update, setNormal and the axis code therefore need those modes.
		if (mode == 1) {
			lastGroundId = 0;
			groundDistance = 0;
			groundAngle = 0;
			anchor = new Vector3(0f, 0f, 0f);
			contactNormal = new Vector3 (0f, 0f, 0f);		
		}
		if ( (mode == 1) || (mode == 3) )
		{
			axis = new Vector3 (-0.71f, 0.10f, 0.010f); 
		}
		pinned = false; 
		delta = new Vector3(0f, 0f, 0f);
		lastHeight = 0.0f;
		force = new Vector3 (0f, 0f, 0f);
		gravity = gravityValue;
		acceleration = new Vector3(0f, 0f, 0f);
		velocity = new Vector3(0f, 0f, 0f);
		position = new Vector3(initialPos);
		impulse = new Vector3(0f, 0f, 0f);
		prevPosition = new Vector3(initialPos);
		up = new Vector3(0.0f, 1.0f, 0.0f); 
		rideHeight = rideHeightValue; 
		frozen = false;
		bounce = 0.52f;
		dampingFactor = 0.96f;
		active = true;
		landed = false;
		collisionPending = false;
		timeStep = 0.0f;
		pushed = false;
		collided = false; 
		state = 0;
		dirty = false;
		
	}
	/**
	 * Performs one step: acceleration comes from the drive plus force, velocity = impulse +
	 * acceleration*step, and position = prevPosition + velocity*step. An exception is printed and
	 * leaves the step partly applied.
	 */
	public	void integrate(float dt)
	{
		timeStep = dt; 
		timeStep = 0.1f;
		collided = false;
		
		try {
			
			// Horizontal acceleration is rebuilt every step, and only force feeds it.
			acceleration.x = 0.0f;
			acceleration.z = 0.0f;
			
			// Vertical drive is -65 when pinned or when up.y lies strictly between 0.93 and 0.94,
			// otherwise gravity (Crate passes -23).
			if(((up.y > (0.93) && up.y < (0.94))|| pinned) )
			{
				acceleration.y = -65.0f;
			}
			else
			{
				acceleration.y = gravity;
			}
			
			// reset sets groundId 100. With no ground, unless addImpulse ran since the last integrate,
			// vertical drive is fixed at -30 and horizontal force is halved.
			if(groundId != 100 || pushed) {
				acceleration.x = acceleration.x + force.x; 
				acceleration.y = acceleration.y + force.y; 
				acceleration.z = acceleration.z + force.z; 
			} else {
				if(groundId == 100){
					acceleration.y = -30.0f; 
					acceleration.x = acceleration.x + force.x/2;
					acceleration.z = acceleration.z + force.z/2; 
				}
			}
			
			// Runs only on the first integrate that sees groundId 100 after another groundId, and only
			// when impulse is shorter than 9. Horizontal impulse is scaled by 1.5, or by 1.53 for
			// kindSpring.
			if((prevGroundId != 100) && (groundId == 100) && (impulse.length() < 9)){
				float takeoffBoost = 1.5f; 
				if(mode == kindSpring) {
					impulse.x *= (takeoffBoost + 0.03f);
					impulse.z *= (takeoffBoost + 0.03f); 
				} else { 
					impulse.x *= takeoffBoost; 
					impulse.z *= takeoffBoost; 
				}
			}
			// pushed lasts for this one integrate only.
			pushed = false;
			delta.x = 0.0f; 
			delta.y = 0.0f; 
			delta.z = 0.0f;
			// With timeStep 0.1 and gravity -23, delta.y is -2.3 and velocity.y is impulse.y -
			// 2.3. position.y then moves by a tenth of that.
			delta.x = acceleration.x * timeStep;  
			delta.y = acceleration.y * timeStep;
			delta.z = acceleration.z * timeStep;
			
			// Velocity is recomputed from impulse rather than accumulated, so speed carries across
			// steps only through update copying velocity into impulse.
			velocity.x = impulse.x + delta.x;
			velocity.y = impulse.y + delta.y; 
			velocity.z = impulse.z + delta.z;
			
			delta.x = 0.0f;
			delta.y = 0.0f;
			delta.z = 0.0f; 
			
			delta.x = velocity.x * timeStep;  
			delta.y = velocity.y * timeStep;
			delta.z = velocity.z * timeStep;
			
			position.x = prevPosition.x + delta.x;
			position.y = prevPosition.y + delta.y; 
			position.z = prevPosition.z + delta.z;
			// Recorded after the boost check, so the boost fires once per change to 100 and not on
			// every step there.
			prevGroundId = groundId; 
		}
		catch (Exception ex) {
		    	System.out.println("EX.Phy.PreIntergrate" + ex);
		    	}
		
	}
	
	/**
	 * Finishes a step. A pinned mode 1 body first has its velocity redirected along the contact
	 * normal at 98% of its current speed. For example, speed 10 with normal (0,2,0) gives normal
	 * (0,1,0) and velocity (0,9.8,0). Velocity and position are then committed, forces cleared,
	 * impulse damped, sleep checked and the axis refreshed.
	 */
	public	void update()
	{
		if(pinned && mode == 1){
			float speed = (float)Math.sqrt(velocity.x * velocity.x + velocity.y * velocity.y + velocity.z * velocity.z); 
			float normalLength = (float)Math.sqrt(contactNormal.x * contactNormal.x + contactNormal.y * contactNormal.y + contactNormal.z * contactNormal.z); 
			if(normalLength != 0.0f)
			{
				contactNormal.x = contactNormal.x / normalLength;	//Normalise
				contactNormal.y = contactNormal.y / normalLength; 
				contactNormal.z = contactNormal.z / normalLength; 
			} 
			contactNormal = contactNormal.scale(speed); 
			contactNormal = contactNormal.scale(0.98f);
			
			setVelocity(contactNormal); 
		} 
			
		// lastHeight keeps the height from before this step's move, so updateSleep sees lastHeight
		// - prevPosition.y > 0 when the body went down.
		lastHeight = prevPosition.y;
		collisionPending = false;
		
		impulse.x = velocity.x;//Capture velocity
		impulse.y = velocity.y;
		impulse.z = velocity.z;
		
		prevPosition.x = position.x;//Capture the position
		prevPosition.y = position.y;
		prevPosition.z = position.z;
		
		// Forces last one step, so callers must add them again before each integrate.
		clearForces();
		
		updateSleep(); 
					
		// For speeds under 360 this equals the speed itself.
		float wrappedSpeed = velocity.length() % 360;
		
		if( (mode == 1 || mode == 3) && (wrappedSpeed > 0.7) && (groundId != 100) && (active)) 
		{
			computeTangent();
 		} 
		
	}
	
	/**
	 * Keeps the integer part and cuts the fraction toward zero at hundredths: 2.567 gives 2.56 and
	 * -2.567 gives -2.56.
	 */
	public float roundHundredths(float value)
	{
	    float fraction = value - ((int)value);
		return  (value - fraction) + (((int)(fraction * 100)) / 100f); // Round to two decimals
	}
	/**
	 * Sets axis to the unit cross product of up and the direction of travel. For example, up
	 * (0,1,0) and velocity (3,0,4) give direction (0.6,0,0.8) and tangent (0.8,0,-0.6).
	 */
	public void computeTangent()
	{
		delta.x = 0.f; 
		delta.y = 0.f; 
		delta.z = 0.f; 
		// Update slope base
		Vector3 tangent = new Vector3(0f, 0f, 0f); 	
		delta.x = velocity.x; 
		delta.y = velocity.y; 
		delta.z = velocity.z; 
		
		float speed = (float)Math.sqrt(delta.x * delta.x + delta.y * delta.y + delta.z * delta.z); 
		
		if(speed != 0.0f)
		{
			delta.x = delta.x / speed;	//Normalise
			delta.y  =delta.y / speed; 
			delta.z  =delta.z / speed; 
		} 
		
		// Cross product of the up vector and the velocity direction
		tangent.x = up.y * delta.z - up.z * delta.y; 
		tangent.y = up.z * delta.x - up.x * delta.z; 
		tangent.z = up.x * delta.y - up.y * delta.x; 
		
		
		//Normalise 
		float magnitude = (float)Math.sqrt(tangent.x * tangent.x + tangent.y * tangent.y + tangent.z * tangent.z); 
		if(magnitude != 0.0f){
			
			tangent.x /= magnitude;		//Normalise
			tangent.y /= magnitude; 
			tangent.z /= magnitude; 
		} 
		magnitude = (float)Math.sqrt(tangent.x * tangent.x + tangent.y * tangent.y + tangent.z * tangent.z); 
		if(magnitude != 0.0f){
			
			tangent.x /= magnitude; 
			tangent.y /= magnitude; 
			tangent.z /= magnitude; 
		} 
		
		// A unit vector has every component within [-1,1], so constrainAxis normally accepts it.
		constrainAxis(tangent); 
	}
	public void unfreeze()
	{
		if (frozen)
		{
			frozen = false; 
		}
	}
	/**
	 * frozen picks the damping branch in updateSleep for mode 1 and is set by reset. integrate
	 * does not check it.
	 */
	public void freeze()
	{
		if (!frozen) {
			frozen = true;
		}
	}
	public boolean isFrozen()
	{
		return frozen;  
	}
	public	int	getGroundId()
	{
		return groundId;
	}
	public	void setDamping(float damp)
	{
		dampingFactor = damp;
	}
	public	void setPinned(boolean pin)
	{
		pinned = pin;
	}
	public void clearForces()
	{
		acceleration.x = 0.0f;
		acceleration.y = 0.0f; 
		acceleration.z = 0.0f; 
		force.x = 0.0f; 
		force.y = 0.0f; 
		force.z = 0.0f; 
	}
	/**
	 * The boolean sets frozen, and pinned is always cleared. groundId becomes 100, so the next
	 * integrate uses the groundId-100 drive.
	 */
	public	void	reset(Vector3 initialPos, boolean startFrozen)//Restore object to initial position
	{	
		setPinned(false);
		frozen = startFrozen;
		// Setting both positions makes the next integrate start from initialPos with no carried
		// displacement.
		position.assign(initialPos);
		prevPosition.assign(initialPos);
		collisionPending = false;
		impulse.setAll(0);
		velocity.setAll(0);
		sleepTimer = 0;	
		if ( (mode == 1) || (mode == 3) )
			axis.set(0.01f, 0.01f, 0.01f);
		groundId = 100; 
		clearForces();
		active = true;
	}
	public void wake()
	{
		active = true; 
		sleepTimer = 0.0f; 
	}
	public void setNormal(Vector3 normal)
	{
		contactNormal.x = normal.x; 
		contactNormal.y = normal.y;
		contactNormal.z= normal.z;
	}
	public Vector3 getPosition(){return position;}
	/**
	 * Forces add up until update clears them, so several calls before one integrate combine.
	 * Calling it also wakes a sleeping body.
	 */
	public void addForce(Vector3 f)
	{
		if (!active)
		{
			active = true;
			sleepTimer = 0;
		}
		force.x += f.x; 
		force.y += f.y; 
		force.z += f.z; 
	}
	/**
	 * Moves position and prevPosition together, so the shift survives the next integrate. Calling
	 * it also wakes a sleeping body.
	 */
	public void translate(Vector3 v)
	{
		if (!active)
		{
			active = true;
			sleepTimer = 0;
		}
		prevPosition.x += v.x;
		prevPosition.y += v.y;
		prevPosition.z += v.z;
		
		position.x += v.x;
		position.y += v.y;
		position.z += v.z;
	}
	/**
	 * Sets pushed, so the next integrate applies full force even at groundId 100.
	 */
	public	void	addImpulse(Vector3 a)//Add acceleration
	{
		if (!active)
		{
			active = true;
			sleepTimer = 0;
		}
		pushed = true;
		// impulse is the base velocity of the next integrate, so this changes speed directly
		// rather than acceleration.
		impulse.x += a.x;
		impulse.y += a.y; 
		impulse.z += a.z;
		 
	}
	/**
	 * integrate recomputes velocity, so a value set here carries over only if update copies it
	 * into impulse first.
	 */
	public	void	setVelocity(Vector3 vel)//Set velocity
	{
		velocity.x = vel.x; 
		velocity.y = vel.y;
		velocity.z = vel.z;
	}
	public Vector3 getVelocity() { return velocity;}
	/**
	 * Damps horizontal impulse before the sleep check. In other modes the factor is damping+0.01
	 * when tilted in the band and descending, and damping+0.06 otherwise; with damping 0.84 that
	 * is 0.85 and 0.90 per step. Mode 1 keeps impulse unchanged in the descending cases, and
	 * otherwise uses damping+0.01 when frozen or 0.97 when not.
	 */
	public void updateSleep()
	{
		if (mode == 1)
		{								
			if(frozen)
			{
				if(up.y > (0.93) && up.y < (0.94) && lastHeight - prevPosition.y > 0)
				{
				}
				else
				{
					impulse.x *= (dampingFactor + 0.01f);
					impulse.z *= (dampingFactor + 0.01f);
				}
			}
			else
			{
				if((up.y > (0.93) && up.y < (0.94) && lastHeight - prevPosition.y > 0)
				|| (up.x != 0.0f && up.y != 0.0f && up.z != 0.0f && lastHeight - prevPosition.y > 0))
				{
				}
				else
				{
					impulse.x *= 0.97f;
					impulse.z *= 0.97f;
				}
			}
		}
		else
		{
			if(up.y > (0.93) && up.y < (0.94) && lastHeight - prevPosition.y > 0)
			{
				impulse.x *= (dampingFactor + 0.01f);
				impulse.z *= (dampingFactor + 0.01f);
			}
			else 
			{
			impulse.x *= (dampingFactor + 0.06f);
			impulse.z *= (dampingFactor + 0.06f);
			}	
		}
		// A sleeping body only counts time. It stays asleep until wake, addForce, translate,
		// addImpulse, reset or setActive wakes it.
		if (!active)
		{
			sleepTimer += timeStep; 
			return; 
		}
		

		// A single fast step restarts the countdown, so only an unbroken run of slow steps puts
		// the body to sleep.
		if((velocity.x * velocity.x + velocity.y * velocity.y + velocity.z * velocity.z) > sleepLimit)
		{
			sleepTimer = 0;
			return;
		}
		sleepTimer += timeStep; 
		
		if (sleepTimer > 1.0f)
		{
			// Going to sleep zeroes velocity, impulse and forces, so the next integrate adds only
			// the drive terms.
			active = false;
			velocity.x = 0.0f; 
			velocity.y= 0.0f;
			velocity.z = 0.0f;
			
			impulse.x = 0.0f; 
			impulse.y = 0.0f; 
			impulse.z = 0.0f; 
			
			if((mode == 1) || (mode == 3))
				axis.set(0.01f, 0.01f, 0.01f);
			
			clearForces();
			
		}
	}
	public void setActive(boolean act)
	{
		active = act;
	}
	public boolean isActive() {return active;}
	
	/**
	 * Takes in as the new axis only when every component lies in [-1,1]. Otherwise axis is kept,
	 * in is truncated in place and clampCount counts the rejection.
	 */
	public void constrainAxis(Vector3 in)
	{
		if((in.x > 1) || (in.y > 1)  || (in.z > 1)  
			|| (in.x < -1) || (in.y < -1) || (in.z < -1) ){
			 
			/* Invalid normal */ 
			 in.x = roundHundredths(in.x);
			 in.y = roundHundredths(in.y); 
			 in.z = roundHundredths(in.z); 
			 clampCount++;
		} 
		else 
		{
			axis.x = in.x; 
			axis.y = in.y; 
			axis.z = in.z; 
		}	
	}
	public void setBounce(float restitution)
	{
		bounce = restitution; 
	}
	/**
	 * After this, integrate and update throw, because the vectors they use are null.
	 */
	public void dispose()
	{
		force = null; 
		contactNormal = null;
		axis = null; 
		acceleration = null; 
		velocity = null; 
		position = null; 
		impulse = null; 
		prevPosition = null; 
		up = null; 
	}
}
