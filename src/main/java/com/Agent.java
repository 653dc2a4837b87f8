/*
 * Models axis-aligned boxes, each a center position plus half-size extent, that take one of
 * several roles chosen by constructor: team vehicles, map walls, separation and barrier boxes,
 * path-finding division boxes, and boxes that move along one axis. Overlap and radius tests
 * compare two agents. The compute methods turn this agent's relation to another agent into a force
 * along x, y or z, using piecewise speed tables. Every compute method clears and refills the one
 * force vector the agent owns and returns that same object, so a caller must read or copy the
 * result before the next compute call on that agent. computeSteering and computeChaseSteering also
 * overwrite this agent's velocity and may set the other agent's arrived flag, which reset clears.
 */
package com;

public class Agent 
{
	/**
	 * Read only by isNearInDirection: true looks for the other box more than 18 past this center
	 * on that axis, false looks more than 18 before it.
	 */
	boolean facingX;
	boolean facingZ;
	/**
	 * True only from the team constructor, the one that allocates directions and scratch; dispose
	 * clears those two only when it is set.
	 */
	boolean ownsArrays;
	/**
	 * Unit (x, z) steps indexed like the faces in the nearest-face search: 0 is +z, 1 is +x, 2 is
	 * -z, 3 is -x.
	 */
	ShortPair[] directions;
	/**
	 * Sample point reused for face and corner distances; every steering call overwrites it.
	 */
	Vector3 scratch;
	/**
	 * Half-sizes: the box spans position minus extent to position plus extent on each axis.
	 */
	Vector3 extent;
	/**
	 * The steering methods read it as this agent's previous velocity and then overwrite its x and
	 * z, so each call compares against what the previous call wrote.
	 */
	public Vector3 velocity;
	public Vector3 position;
	/**
	 * Axis selector for computeMovement: 1 is x, 2 is y, 3 is z; the team constructor sets 3.
	 */
	byte mode;
	public int team;
	/**
	 * Side to slide toward when passing another agent, recomputed by computeSteering only when
	 * lookAhead is on; any value other than 1 takes the negative-side branch.
	 */
	public byte turnSign;
	boolean lookAhead;
	/**
	 * Speed size chosen by computeMovement; kept between calls so a latched penultimate speed
	 * persists.
	 */
	float speed;
	/**
	 * Latch with two uses: computeMovement sets it after fixing a penultimate speed, and the
	 * steering methods set it on the other agent after the one-time downward push; reset clears
	 * it.
	 */
	boolean arrived;
	/**
	 * Single result vector shared by every compute method; each call zeroes and refills it and
	 * returns this same object.
	 */
	Vector3 force;
	boolean horizontal; //if false then the agent is vertical
	int side; //selects which offsets count in intersectsBox

	/**
	 * Builds a steerable team agent; only this constructor allocates scratch, directions and
	 * velocity, which computeSteering and computeChaseSteering need. Center and half-size are
	 * copied, so later changes to the arguments do not move the box.
	 */
	public Agent(Vector3 center, Vector3 halfSize, int teamId, boolean ahead)
	{
		scratch = new Vector3();
		force = new Vector3(0, 0, 0);
		ownsArrays = true;
		//directions for steering behavior
		directions = new ShortPair[4];
		
		lookAhead = ahead;
		
		for(int i = 0; i < 4; i++)
		{
			directions[i] = new ShortPair();
		}
		
		directions[0].first = 0;
		directions[0].second = 1;
		
		directions[1].first = 1;
		directions[1].second = 0;
		
		directions[2].first = 0;
		directions[2].second = -1;
		
		directions[3].first = -1;
		directions[3].second = 0;
		
		//creates an AABB box
		position = new Vector3(center.x, center.y, center.z);
		
			extent = new Vector3(halfSize.x, halfSize.y, halfSize.z);
			velocity = new Vector3(0,0,0);
			team = teamId;
			// Starts turning to the positive side until lookAhead steering recomputes it.
			turnSign = 1;
			mode = 3;

	}
	
	/**
	 * Builds a map boundary for computeBoundaryForce; it has no velocity or directions, so the
	 * steering methods, which need both, do not apply to it.
	 */
	public Agent(Vector3 pos, boolean alongX)
	{	
		//wall agents on the map boundary
		force = new Vector3(0, 0, 0);
		position = new Vector3(pos.x, pos.y, pos.z);
		
		if(alongX)
		{
			// The long side runs along x, 96 long and 4 thick; the two ifs between them cover both
			// flag values.
			extent = new Vector3(48, 10, 2);
		}
		
		if(!alongX)
		{
			extent = new Vector3(2, 10, 48);
		}
		
		horizontal = alongX;
	}
	
	/**
	 * Plain cube 20 wide with no force vector, usable as the other box in overlap and radius tests
	 * but not as the caller of a compute method.
	 */
	public Agent(Vector3 pos)
		{
		//agent to be used in separation steering
			position = new Vector3(pos.x, pos.y, pos.z);
			extent = new Vector3(10, 10, 10);
		
		}
	
	public Agent(Vector3 pos, boolean faceX, boolean faceZ)
	{
		//barriers to be used in separation steering
		position = new Vector3(0, 0, 0);
		extent = new Vector3(25, 25, 25);
		
		force = new Vector3(0, 0, 0);
		
		// Keeps the caller's vector itself rather than a copy, so moving that vector moves the
		// barrier.
		position = pos;
		facingX = faceX;
		facingZ = faceZ;
	}
	
	/**
	 * Tall box, 40 by 500 by 40; position components are copied, so the argument stays independent
	 * of the box.
	 */
	public Agent(Vector3 pos, int s)
	{
		//create division box to be used in path finding
		position = new Vector3(0, 0, 0);
		extent = new Vector3(20, 250, 20);
		
		force = new Vector3(0, 0, 0);
		
		position.x = pos.x;
		position.y = pos.y;
		position.z = pos.z;
		
		side = s;
	}
	
	/**
	 * Builds a box for computeMovement; mode values outside 1 to 3 leave the extent zero.
	 */
	public Agent(Vector3 pos, byte m, boolean narrow)
	{
		//mode 1 moves along x, mode 2 along y, mode 3 along z
		speed = 0.0f;
		force = new Vector3(0, 0, 0);
		position = new Vector3(pos.x, pos.y, pos.z);
		extent = new Vector3(0,0,0);
		
		// Replaces the copy made above, so position now aliases the argument and moves with it.
		position = pos;
	
		mode = m;
		arrived = false;
		
		// Thin in x for mode 1, flat in y for mode 2 and thin in z for mode 3.
		if(mode == 1)
		{
			extent.set(2, 30, 25);
		}
		
		else if(mode == 2)
		{
			extent.set(25, 5, 20);
		}
		
		else if(mode == 3)
		{
			extent.set(25, 30, 2);
		}
		
		// Narrow halves the thin side to 1 for modes 1 and 3; mode 2 is unchanged.
		if(narrow)
		{
		if(mode == 1)
		{
			extent.set(1, 30, 25);
		}
		
		else if(mode == 3)
		{
			extent.set(25, 30, 1);
		}
		}
		
		lookAhead = false;
	}
	
	/**
	 * Inclusive test: the boxes overlap when the intersection of their ranges is non-empty on all
	 * three axes, so boxes that only touch count. Example: centers 20 apart on x with extents of
	 * 10 give intx1 == intx2 and return true.
	 */
	public boolean overlapsBox(Agent b)
	{
		//Boxes are centered; the extent is used
		//on both sides of each agent's center
		float intx1 = this.max(b.position.x - b.extent.x, this.position.x - this.extent.x);
		float intx2 = this.min(b.position.x + b.extent.x, this.position.x + this.extent.x);
		
		float inty1 = this.max(b.position.y - b.extent.y, this.position.y - this.extent.y);
		float inty2 = this.min(b.position.y + b.extent.y, this.position.y + this.extent.y);
		
		float intz1 = this.max(b.position.z - b.extent.z, this.position.z - this.extent.z);
		float intz2 = this.min(b.position.z + b.extent.z, this.position.z + this.extent.z);
		
		if(intx1 <= intx2 && inty1 <= inty2 && intz1 <= intz2)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Treats both agents as spheres whose radius is extent.x and compares squared center distance
	 * with the squared radius sum, which avoids a square root. The test is strict, so spheres that
	 * just touch return false; two separation agents count only when their centers are closer than
	 * 20.
	 */
	public boolean isWithinRadius(Agent b)
	{
		//extract relative position of the agent
		Vector3 other = b.getPosition();
		float distance = 0.0f;
		
		//distance between two spheres
		distance = Math.abs(((other.x - this.position.x) * 
	                         (other.x - this.position.x) + 
	                         (other.y - this.position.y) * 
	                         (other.y - this.position.y) +
	                         (other.z - this.position.z) * 
	                         (other.z - this.position.z)));
		
		if(distance < ((b.extent.x + this.extent.x) * (b.extent.x + this.extent.x)))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the live vector, not a copy; changes made through it move the agent.
	 */
	public Vector3 getPosition()
	{
		return this.position;
	}
	
	public Vector3 getExtent()
	{
		//get box extent
		return this.extent;
	}
	
	public Vector3 getVelocity()
	{
		return this.velocity;
	}
	
	public float max(float p, float q)
	{
		//returns maxima
		return p > q ? p : q;
	}
	
	public float min(float u, float v)
	{
		//returns minima
		return u < v ? u : v;
	}
	
	/**
	 * Stores the argument itself, so the agent then moves with that vector.
	 */
	public void setPosition(Vector3 pos)
	{
		this.position = pos;
	}
	
	public void setVelocity(Vector3 vel)
	{
		this.velocity = vel;
	}
	
	/**
	 * Picks the face of this box nearest the other agent and measures the closing speed along that
	 * face's axis. It maps that speed through a table chosen by behavior to a steer force along
	 * the face direction, and writes a decel into this agent's velocity pointing the other way.
	 * Behavior 0 yields by team, 1 overtakes by sliding sideways and 2 slows to let the other
	 * pass; any other value leaves force zero.
	 */
	public Vector3 computeSteering(Agent b, Vector3 vel, int behavior, boolean obs)
	{
		float steer = 0.0f;
		float decel = 0.0f;
		float l0 = 0.0f;
		float l1 = 0.0f;
		float angle = 0.0f;
		float checking = 0.0f;
		
		force.x = 0.0f;
		force.y = 0.0f;
		force.z = 0.0f;
		
		this.scratch.x = this.position.x;
		this.scratch.y = this.position.y;
		// Face 0 sample lies halfway from the center to the +z face, since extent is the
		// half-size.
		this.scratch.z = this.position.z + (this.extent.z) / 2.0f;
		
		float distance = this.squaredDistance(b.getPosition(), scratch);
		
		// Index of the nearest face; the strict comparison keeps the earlier face on ties, so
		// equal distances favour +z.
		int i = 0;
		
		//find the face of the box closest to the other agent
		for(int face = 1; face < 4; face++)
		{
			if(face == 1)
			{
				this.scratch.x = this.position.x + (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z; 
			}
			
			else if(face == 2)
			{
				this.scratch.x = this.position.x;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z - (this.extent.z) / 2.0f;
			}
			
			else if(face == 3)
			{
				this.scratch.x = this.position.x - (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z;
			}
		
			if(distance > this.squaredDistance(b.getPosition(), scratch))
			{
				distance = this.squaredDistance(b.getPosition(), scratch);
				i = face;
			}
		}
		
		// Compares the two corners of the chosen face and turns toward the side whose corner is
		// farther from the other agent; equal distances give -1. Without lookAhead, turnSign keeps
		// its last value.
		if(this.lookAhead)
		{
			//the direction in which to turn is
			//determined
			switch(i)
			{
			
			//account for two directions
			case 0:
				
				this.scratch.x = this.position.x - (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z + (this.extent.z) / 2.0f;
				l0 = this.squaredDistance(b.getPosition(), scratch);
				
				this.scratch.x = this.position.x + (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z + (this.extent.z) / 2.0f;
				l1 = this.squaredDistance(b.getPosition(), scratch);
				break;
				
			case 1:
				
				this.scratch.x = this.position.x + (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z + (this.extent.z) / 2.0f;
				l0 = this.squaredDistance(b.getPosition(), scratch);
				
				this.scratch.x = this.position.x + (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z - (this.extent.z) / 2.0f;
				l1 = this.squaredDistance(b.getPosition(), scratch);
				break;
				
			case 2:
				
				this.scratch.x = this.position.x + (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z - (this.extent.z) / 2.0f;
				l0 = this.squaredDistance(b.getPosition(), scratch);
				
				this.scratch.x = this.position.x - (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z - (this.extent.z) / 2.0f;
				l1 = this.squaredDistance(b.getPosition(), scratch);
				break;
				
			case 3:
				
				this.scratch.x = this.position.x - (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z - (this.extent.z) / 2.0f;
				l0 = this.squaredDistance(b.getPosition(), scratch);
				
				this.scratch.x = this.position.x - (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z + (this.extent.z) / 2.0f;
				l1 = this.squaredDistance(b.getPosition(), scratch);
				break;
			}
			
			//the turning direction is chosen
			//by which corner is farther away
			if(l0 > l1)
				this.turnSign = 1;
			
			else
				this.turnSign = -1;
		}
		
		// Faces 0 and 2 face along z, so their closing speed is the z difference between the
		// incoming vel and the stored velocity; faces 1 and 3 use x. angle is the size of the
		// incoming component on that axis.
		if(i == 0 || i == 2)
		{
			checking = Math.abs(vel.z - velocity.z);
			angle = Math.abs(vel.z);
		}
			
		else
		{
			checking = Math.abs(vel.x - velocity.x);
			angle = Math.abs(vel.x);
		}
		
		// In case 0 the team checks are disjoint, so one table or none applies; a pair matching
		// none, such as teams 2 and 0, leaves decel and steer zero.
		switch(behavior)
		{
		//yield to passing vehicle
		case 0:
			
			//friendly collision detection and avoidance
			if(this.team == b.team)
			{
				//spring dampener
				//prevents crash with same team
				if(checking <= 8.0f)
				{
					if(angle < 12.0f)
					{
						decel = 3.0f;
						steer = 3.5f;
					
					}
			
					else
					{
						decel = 4.0f;
						steer = 10.0f;
					}
				}
			
				else if(checking > 8.0f && checking <= 15.0f)
				{
					if(angle < 20.0f)
					{
						decel = 8.0f;
						steer = 10.0f;
					}
			
					else
					{
						decel = 8.0f;
						steer = 12.0f;
					}
				}
			
				else if(checking > 15.0f && checking <= 25.0f)
				{
					if(angle < 30.0f)
					{
						decel = 16.0f;
						steer = 18.0f;
					}
			
					else
					{
						decel = 20.0f;
						steer = 18.0f;
					}
				}
			
				else if(checking > 25.0f && checking <= 40.0f)
				{
					decel = 28.0f;
					steer = 26.0f;
				}
			
				else if(checking > 40.0f && checking <= 70.0f)
				{
					// Between 40 and 70 both outputs scale with checking: 50 gives decel 55 and
					// steer 40.
					decel = checking * 1.1f;
					steer = checking * 0.8f ;
				}
			
				else if(checking > 70.0f)
				{
					decel = 70.0f;
					steer = checking * 0.8f;
				}
			}
			
			//hostile collision detection and avoidance
			//the mapping is not linear
			if(this.team == 1 && b.team == 0)
			{
				// Reached only when this is team 1 and the other is team 0; this table brakes
				// hardest, 120 above 70.
				if(checking <= 8.0f)
				{
					if(angle < 15.0f)
					{
						decel = 4.0f; 
						steer = 3.25f;
	
					}
		
					else
					{
						decel = 6.0f;
						steer = 10.0f;
					}
				}
		
				else if(checking > 8.0f && checking <= 15.0f)
				{
					if(angle < 20.0f)
					{
						decel = 12.0f;
						steer = 9.0f;
					}
		
					else
					{
						decel = 12.0f;
						steer = 16.0f;
					}
				}
		
				else if(checking > 15.0f && checking <= 25.0f)
				{
					if(angle < 30.0f)
					{
						decel = 23.0f;
						steer = 15.0f;
					}
		
					else
					{
						decel = 23.0f;
						steer = 20.0f;
					}
				}
		
				else if(checking > 25.0f && checking <= 40.0f)
				{
					decel = 35.0f; 
					steer = 22.0f;
				}
		
				else if(checking > 40.0f && checking <= 70.0f)
				{
					// Example: checking 50 gives decel 72.5 and steer 35.
					decel = checking * 1.45f; 
					steer = checking * 0.7f; 
				}
		
				else if(checking > 70.0f)
				{
					decel = 120.0f;
					steer = checking * 0.7f;
				}
			}
			
			if(this.team == 0 && b.team == 1)
			{
				// Team 0 meeting team 1 uses the mildest table; above 70 decel is fixed at 50.
				if(checking <= 8.0f)
				{
					if(angle < 12.0f)
					{
						decel = 2.0f; 
						steer = 3.0f;
	
					}
		
					else
					{
						decel = 4.0f;
						steer = 5.0f;
					}
				}
		
				else if(checking > 8.0f && checking <= 15.0f)
				{
					if(angle < 20.0f)
					{
						decel = 8.0f;
						steer = 10.0f;
					}
		
					else
					{
						decel = 8.0f;
						steer = 15.0f;
					}
				}
		
				else if(checking > 15.0f && checking <= 25.0f)
				{
					if(angle < 30.0f)
					{
						decel = 17.0f;
						steer = 18.0f;
					}
		
					else
					{
						decel = 17.0f;
						steer = 22.0f;
					}
				}
		
				else if(checking > 25.0f && checking <= 40.0f)
				{
					decel = 25.0f; 
					steer = 28.0f;
				}
		
				else if(checking > 40.0f && checking <= 70.0f)
				{
					decel = checking; 
					steer = checking * 0.5f;
				}
		
				else if(checking > 70.0f)
				{
					decel = 50.0f;
					steer = checking * 0.5f;
				}
			}
			
			//the other agent is above this one
			if(this.position.y + (this.extent.y / 2.0f) + 6.5f < b.position.y)
				{
					// Reached when the other agent is more than half of extent.y plus 6.5 above
					// this center. The downward push on y is applied only once, because b.arrived
					// is set right after and stays set until b.reset(); steer is forced to 5 on
					// every such call.
					if(!b.arrived)
					{
						this.force.y = -vel.y * 1.5f;
					}
					
					steer = 5.0f;
					b.arrived = true;
				}
			
			// Force points along the nearest face's direction and velocity the opposite way; these
			// writes become the stored velocity the next call compares against.
			this.force.x = steer * this.directions[i].first;
			this.force.z = steer * this.directions[i].second;
			
			this.velocity.x = decel * -this.directions[i].first;
			this.velocity.z = decel * -this.directions[i].second;
			break;
			
		// Only the lowest band sets steer; the other bands leave steer 0 and instead scale
		// checking, which then sizes the sideways slide below.
		case 1:
			
			//overtake the passing vehicle
			if(checking <= 8.0f)
			{
				decel = 1.0f;
				steer = checking + 1.0f;
			}
		
			else if(checking > 8.0f && checking <= 22.0f)
			{
				decel = 3.0f;
				checking *= 1.3f; 
			}
		
			else if(checking > 22.0f && checking <= 45.0f)
			{
				decel = 5.0f;
				checking *= 1.4f;
			}
			
			else if(checking > 45.0f && checking <= 60.0f)
			{
				decel = 6.0f;
				checking *= 1.5f;
			}
		
			else if(checking > 60.0f)
			{
				decel = 10.0f;
				checking = 90.0f;
			}
			
			this.force.x = steer * this.directions[i].first;
			this.force.z = steer * this.directions[i].second;
						
			this.velocity.x = decel * -this.directions[i].first;
			this.velocity.z = decel * -this.directions[i].second;
			
			// For an x-facing face the z parts are replaced by a slide of 4 plus a quarter of
			// checking, with checking capped at 40, so at most 14; turnSign 1 gives force +z and
			// velocity -z. Example: checking 30 scales to 42, is capped to 40 and gives 14.
			if(this.directions[i].first != 0)
			{
				if(checking > 40.0f)
					checking = 40.0f;  
					
				if(turnSign == 1)
					{
						this.velocity.z = -(4.0f + (checking / 4.0f));
						this.force.z = 4.0f + (checking / 4.0f); 
					}
				
				else
					{
						this.velocity.z = 4.0f + (checking / 4.0f);
						this.force.z = -(4.0f + (checking / 4.0f));
					}
			} 

			else if(this.directions[i].second != 0)
			{
				// A z-facing face slides along x with the same formula but without the cap, so
				// checking above 60, set to 90, gives 26.5.
				if(turnSign == 1)
					{
						this.velocity.x = -(4.0f + (checking / 4.0f));
						this.force.x = 4.0f + (checking / 4.0f); 
					}
				
				else
					{
						this.velocity.x = 4.0f + (checking / 4.0f);
						this.force.x = -(4.0f + (checking / 4.0f));
					}
			}	
			
			break;
			
		// Decel is negative up to 70, so the stored velocity points along the face direction
		// instead of against it; above 70 it is a positive 30. Example: checking 50 gives decel
		// -17.5 and steer 25.
		case 2:
			
			//deceleration to let the vehicle
			//pass in front of it
			if(checking <= 6.0f)
			{
				decel = -2.0f;
				steer = 5.0f;
			}
		
			else if(checking > 6.0f && checking <= 15.0f)
			{
				decel = -3.0f;
				steer = 5.0f;
			}
		
			else if(checking > 15.0f && checking <= 25.0f)
			{
				decel = -5.0f;
				steer = 6.0f;
			}
			
			else if(checking > 25.0f && checking <= 40.0f)
			{
				decel = -13.0f;
				steer = 10.0f;
			}
		
			else if(checking > 40.0f && checking <= 70.0f)
			{
				decel = -checking * 0.35f; 
				steer = checking * 0.5f;
			}
		
			else if(checking > 70.0f)
			{
				decel = 30.0f;
				steer = 35.0f;
			}
			
			this.force.x = steer * this.directions[i].first;
			this.force.z = steer * this.directions[i].second;
			
			this.velocity.x = decel * -this.directions[i].first;
			this.velocity.z = decel * -this.directions[i].second;
			
			if(this.directions[i].first != 0)
			{
				// Here the slide is driven by angle instead of checking: 1 plus a quarter of
				// angle, capped at 20 only for x-facing faces, so at most 6 there.
				if(angle > 20.0f)
				{
					angle = 20.0f; 
				}
				
				if(turnSign == 1)
				{
					this.velocity.z = -(1.0f + (angle / 4.0f));
					this.force.z = 1.0f + (angle / 4.0f); 
				}
				
				else
				{
					this.velocity.z = 1.0f + (angle / 4.0f);
					this.force.z = -(1.0f + (angle / 4.0f));
				}
			}
			
			else if(this.directions[i].second != 0)
			{
				// No cap on this branch: angle 40 gives a slide of 11.
				if(turnSign == 1)
				{
					this.velocity.x = -(1.0f + (angle / 4.0f));
					this.force.x = 1.0f + (angle / 4.0f); 
				}
				
				else
				{
					this.velocity.x = 1.0f + (angle / 4.0f);
					this.force.x = -(1.0f + (angle / 4.0f));
				}
			}
			
			break;
		}
		
		return force;
	}
	
	/**
	 * Called on a wall agent, it pushes the other agent away from the wall's center with a size
	 * from mapDistance. If the other agent is far, with squared distance above 2650, and more than
	 * 53 off along the wall's long axis, the push runs along that axis; otherwise it runs across
	 * the wall. When b already moves away on the push axis the floor mapDistance(0), which is 5,
	 * is used; otherwise its approach speed sets the size.
	 */
	public Vector3 computeBoundaryForce(Agent b)
	{
		force.x = 0.0f;
		force.y = 0.0f;
		force.z = 0.0f;
		
		boolean farAway = false;
		
		//the other agent is far from this boundary
		if(Math.abs(this.squaredDistance(b.getPosition(), position)) > 2650.0f)
		{
			farAway = true;
		}
		
		if(!this.horizontal)
		{
			if(farAway && (Math.abs(b.position.z - this.position.getZ()) > 53.0f))
			{
				if(this.getPosition().getZ() > b.position.z)
				{
					if(b.velocity.z < 0.0f)
					{
						// b moving in -z is already moving away from this side, so only the floor
						// value is used.
						force.z = -this.mapDistance(0.0f);
					}
					
					else
					{
						force.z = -this.mapDistance(b.velocity.z);
					}
				}
				
				if(this.getPosition().getZ() < b.position.z)
				{
					if(b.velocity.z > 0.0f)
					{
						force.z = this.mapDistance(0.0f);
					}
					
					else
					{
						force.z = this.mapDistance(b.velocity.z);
					}
				}
			}
			
			else
			{
				// Near the wall or level with it, the push runs across the wall along x; equal x
				// falls to the else and pushes +x.
				if(this.getPosition().getX() > b.position.x)
					{
						if(b.velocity.x < 0.0f)
						{
							force.x = -this.mapDistance(0.0f);
						}
					
						else
						{
							force.x = -this.mapDistance(b.velocity.x);
						}
					}
			
					else
					{
						if(b.velocity.x > 0.0f)
						{
							force.x = this.mapDistance(0.0f);
						}
					
						else
						{
							force.x = this.mapDistance(b.velocity.x);
						}
					}
			}
		}
		
		if(this.horizontal)
		{
			if(farAway && (Math.abs(b.position.x - this.position.getX()) > 53.0f))
			{
				if(this.getPosition().getX() > b.position.x)
				{
					if(b.velocity.x < 0.0f)
					{
						force.x = -this.mapDistance(0.0f);
					}
					
					else
					{
						force.x = -this.mapDistance(b.velocity.x);
					}
				}
				
				if(this.getPosition().getX() < b.position.x)
				{
					if(b.velocity.x > 0.0f)
					{
						force.x = this.mapDistance(0.0f);
					}
					
					else
					{
						force.x = this.mapDistance(b.velocity.x);
					}
				}
			}
			
			else
			{
				// Equal z on a horizontal wall gives no push, unlike the x case of a vertical
				// wall.
				if(this.getPosition().getZ() > b.position.z)
					{
						if(b.velocity.z < 0.0f)
						{
							force.z = -this.mapDistance(0.0f);
						}
					
						else
						{
							force.z = -this.mapDistance(b.velocity.z);
						}
					}
			
					else if(this.getPosition().getZ() < b.position.z)
					{
						if(b.velocity.z > 0.0f)
						{
							force.z = this.mapDistance(0.0f);
						}
					
						else
						{
							force.z = this.mapDistance(b.velocity.z);
						}
					}
			}
		}
	
		return force;
	}
	
	
	/**
	 * Speed comes from the distance along the mode's axis in direction, using one of three tables
	 * picked by mid and penultimate; the sign of the force comes from where b lies relative to
	 * this box. Mode 2 always moves down at 10, and other modes outside 1 to 3 leave force zero.
	 */
	public Vector3 computeMovement(Agent b, Vector3 direction, boolean mid, boolean penultimate)
	{
		//steering movement of box agents
		//along the axis selected by the mode
		Vector3 dest = b.position;
		
		force.x = 0.0f;
		force.y = 0.0f;
		force.z = 0.0f;
		
		float dist = 0.0f;
		
		if(mode == 3)
		{
			// The square root of a square is the absolute value of that component.
			dist = (float) Math.sqrt(direction.z * direction.z);
		}
		
		else if(mode == 1)
		{
			dist = (float) Math.sqrt(direction.x * direction.x);
		}
		
		else if(mode == 2)
		{
			dist = (float) Math.sqrt(direction.y * direction.y);
		}
		
		if(mode == 2)
		{
			this.speed = 10.0f;
		}
		
		else
		{
			if(!penultimate)
			{
				if(!mid)
				{
					// Example: dist 30 gives speed 39; anything past 80 is held at 75.
					if(dist <= 8.0f)
					{
						this.speed = 4.0f + dist;
					}

					else if(dist > 8.0f && dist <= 22.0f)
					{
						this.speed = dist * 1.2f;
					}

					else if(dist > 22.0f && dist <= 45.0f) 
					{
						this.speed = dist * 1.3f;
					}

					else if(dist > 45.0f && dist <= 80.0f)
					{
						this.speed = dist * 1.3f;
					}

					else if(dist > 80.0f)
					{
						this.speed = 75.0f;
					}
				}
	
				else
				{
					// Milder table: dist 30 gives 33, and past 60 the speed is held at 60.
					if(dist <= 8.0f)
					{
						this.speed = 4.0f + dist;
					}
		
					else if(dist > 8.0f && dist <= 22.0f)
					{
						this.speed = dist * 1.1f;
					}
		
					else if(dist > 22.0f && dist <= 45.0f)
					{
						this.speed = dist * 1.1f;
					}
		
					else if(dist > 45.0f && dist <= 60.0f)
					{
						this.speed = dist * 1.1f;
					}
		
					else if(dist > 60.0f)
					{
						this.speed = 60.0f;
					}
				}
			}
			
			else
			{
				//speed is only chosen once until reset
				if(!this.arrived)
				{
				// Runs only while arrived is false and then sets it, so the first distance seen
				// fixes the speed until reset. Example: dist 10 gives 12.
				if(dist <= 4.0f)
				{
					this.speed = 8.0f;
				}

				else if(dist > 4.0f && dist <= 15.0f)
				{
					this.speed = dist + 2.0f;
				}

				else if(dist > 15.0f && dist <= 20.0f)
				{
					this.speed = dist;
				}

				else if(dist > 20.0f && dist <= 40.0f)
				{
					this.speed = 22.0f;
				}

				else if(dist > 40.0f && dist <= 55.0f)
				{
					this.speed = 35.0f;
				}

				else if(dist > 55.0f)
				{
					this.speed = 45.0f;
				}
		
				this.arrived = true;
				}
			}
		}
		
		if(mode == 1)
		{
			force.x = speed;
			
			// The max of the two bounds is position.x + 5; a destination inside the band of 5
			// either side keeps the default positive force, and only one at or beyond 5 below
			// flips it.
			if(dest.x >= this.max(position.x - 5.0f, position.x + 5.0f))
			{
				force.x = speed;
			}
			
			if(dest.x <= this.min(position.x - 5.0f, position.x + 5.0f))
			{
				force.x = -speed;
			}
		}
		
		else if(mode == 3)
		{
			force.z = speed;
			
			// Same dead band as mode 1, applied on z.
			if(dest.z >= this.max(position.z - 5.0f, position.z + 5.0f))
			{
				force.setZ(speed);
			}
			
			else if(dest.z <= this.min(position.z - 5.0f, position.z + 5.0f))
			{
				force.z = -speed;
			}
		}
		
		else if(mode == 2)
		{
			force.y = -speed; //moves downward
		}
		
		return force;
	}
	
	/**
	 * Returns the squared distance with no square root; callers compare it with squared thresholds
	 * such as 2650 in computeBoundaryForce.
	 */
	public float squaredDistance(Vector3 v1, Vector3 v2)
	{
		float distance = 0.0f;
		
		//distance between two spheres
		distance = ((v1.x - v2.x) * 
	                (v1.x - v2.x) + 
	                (v1.y - v2.y) * 
	                (v1.y - v2.y) +
	                (v1.z - v2.z) * 
	                (v1.z - v2.z));
    
		return distance;
	}
	
	/**
	 * After this call every method that reads position or extent fails, so the agent must not be
	 * used again. directions and scratch are cleared only when this agent allocated them.
	 */
	public void dispose()
	{
		if(ownsArrays)
		{
			for(int i = 0; i < 4; i++)
			{
				directions[i] = null;
			}
			
			directions = null;
			scratch = null;
		}
			
		force = null;
		position = null;
		extent = null;
		velocity = null;
	}
	
	/**
	 * Lets computeMovement choose a new penultimate speed, and allows the one-time downward push
	 * again in steering that targets this agent.
	 */
	public void reset()
	{
		this.arrived = false;
	}
	
	/**
	 * Maps an approach speed to a push size, ignoring sign. Speeds up to 10 get a floor of 5, 10
	 * to 45 add 5 (30 gives 35), 45 to 50 pass through, and above 50 the result is fixed at 60;
	 * NaN matches no band and gives 0.
	 */
	public float mapDistance(float n)
	{
		float dist = 0.0f;
		n = Math.abs(n);
		
		if(n <= 10.0f)
		{
			dist = 5.0f; 
		}
		
		else if(n > 10.0f && n <= 22.0f)
		{
			dist = n + 5.0f;
		}
		
		else if(n > 22.0f && n <= 45.0f)
		{
			dist = n + 5.0f;
		}
		
		else if(n > 45.0f && n <= 50.0f)
		{
			dist = n;
		}
		
		else if(n > 50.0f)
		{
			dist = 60.0f;
		}
		
		return dist;
	}
	
	
	/**
	 * Uses the same inclusive overlap test as overlapsBox, but an overlap counts only if the other
	 * center is more than 14 away on x or z in one of three directions. side picks the ignored
	 * one: 0 ignores +z, 1 ignores +x, 2 ignores -z, 3 ignores -x, and any other side returns
	 * false. Example: with side 0, another center at -20 on z returns true and one at +20 returns
	 * false.
	 */
	public boolean intersectsBox(Agent b)
	{
		boolean yes = false;
		
		try
		{
			//if position of the bb is within
			//position of the other bb
			float lowX = this.max(b.getPosition().getX() - b.getExtent().getX(), this.position.getX() - this.extent.getX());
			float highX = this.min(b.getPosition().getX() + b.getExtent().getX(), this.position.getX() + this.extent.getX());
			
			float lowY = this.max(b.getPosition().getY() - b.getExtent().getY(), this.position.getY() - this.extent.getY());
			float highY = this.min(b.getPosition().getY() + b.getExtent().getY(), this.position.getY() + this.extent.getY());
			
			float lowZ = this.max(b.getPosition().getZ() - b.getExtent().getZ(), this.position.getZ() - this.extent.getZ());
			float highZ = this.min(b.getPosition().getZ() + b.getExtent().getZ(), this.position.getZ() + this.extent.getZ());
			
			if(lowX <= highX && lowY <= highY && lowZ <= highZ)
			{
				// Centers within 14 of each other on both x and z give false even though the boxes
				// overlap.
				int e = 14; 
				
				//each side ignores one of the four offset directions
				switch(side)
				{
				case 0:
					
					if(b.position.x - position.x > e)
					{
						yes = true;
					}
					
					else if(b.position.x - position.x < -e)
					{
						yes = true;
					}
					
					else if(b.position.z - position.z < -e)
					{
						yes = true;
					}
					break;
					
				case 1:
					
					if(b.position.x - position.x < -e)
					{
						yes = true; 
					}
					
					else if(b.position.z - position.z > e)
					{
						yes = true;
					}
					
					else if(b.position.z - position.z < -e)
					{
						yes = true;
					}
					break;
					
				case 2:
					
					if(b.position.x - position.x > e)
					{
						yes = true;
					}
					
					else if(b.position.x - position.x < -e)
					{
						yes = true;
					}
					
					else if(b.position.z - position.z > e)
					{
						yes = true; 
					}
					break;
					
				case 3:
					
					if(b.position.x - position.x > e)
					{
						yes = true; 
					}
					
					else if(b.position.z - position.z > e)
					{
						yes = true; 
					}
					
					else if(b.position.z - position.z < -e)
					{
						yes = true; 
					}
					break;
				}	
			}
		}
		
		catch(Exception e)
		{
			// Any exception is printed, and the result stays false.
			System.out.println("intersect box to box" +
		                       "exception" + e);
		}
		
		return yes;
	}
   //checks if a barrier is in one direction
   public boolean isNearInDirection(Agent b)
   {
	   // Used by barrier agents: after the same inclusive overlap test, returns true when the
	   // other center lies more than 18 past this center on x in the direction facingX picks, or
	   // on z in the direction facingZ picks. Example: facingX true and facingZ false, with the
	   // other at +20 x and +5 z, returns true.
	   boolean yes = false;
	   
	   try
	   {
		   if(this.max(b.getPosition().getX() - b.getExtent().getX(), this.position.getX() - this.extent.getX()) <=
		      this.min(b.getPosition().getX() + b.getExtent().getX(), this.position.getX() + this.extent.getX()))
		   {
			   if(this.max(b.getPosition().getY() - b.getExtent().getY(), this.position.getY() - this.extent.getY()) <=
			      this.min(b.getPosition().getY() + b.getExtent().getY(), this.position.getY() + this.extent.getY()))
			   {
				   if(this.max(b.getPosition().getZ() - b.getExtent().getZ(), this.position.getZ() - this.extent.getZ()) <=
				      this.min(b.getPosition().getZ() + b.getExtent().getZ(), this.position.getZ() + this.extent.getZ()))
				   {
					   int offset = 18;
					   
					   if(this.facingX)
					   {
						   if(b.position.x - position.x > offset)
						   {
							   yes = true;
						   }
					   }
					   else if(!this.facingX)
					   {
						   if(b.position.x - position.x < -offset)
						   {
							   yes = true;
						   }
					   }
					   
					   if(this.facingZ)
					   {
						   if(b.position.z - position.z > offset)
						   {
							   yes = true;
						   }
					   }
					   
					   else if(!this.facingZ)
					   {
						   if(b.position.z - position.z < -offset)
						   {
							   yes = true;
						   }
					   }
				   }
			   }
		   }
	   }
	   catch(Exception e)
	   {
		   System.out.println("intersect box to box" +
	                          "exception" + e);
	   }
	   
	   return yes;
   }
   
   /**
    * A simpler form of computeSteering: the same nearest-face search and closing speed, but one
    * table with no team or behavior choice and no turning. This agent's x and z velocity are
    * zeroed afterward, so the next call's closing speed is just the size of vel on that axis.
    * Example: checking 20 gives steer 25.
    */
   public Vector3 computeChaseSteering(Agent b, Vector3 vel, int behavior, boolean obs)
	{
		float steer = 0.0f;
		float decel = 0.0f;
		
		force.x = 0.0f;
		force.y = 0.0f;
		force.z = 0.0f;
		
	    this.scratch.x = this.position.x;
		this.scratch.y = this.position.y;
		this.scratch.z = this.position.z + (this.extent.z) / 2.0f;
		
		float distance = this.squaredDistance(b.getPosition(), scratch);
		
		int i = 0;
		
		//find the candidate of the box closest to the other agent
		for(int candidate = 1; candidate < 4; candidate++)
		{
			if(candidate == 1)
			{
				this.scratch.x = this.position.x + (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z; 
			}
			
			else if(candidate == 2)
			{
				this.scratch.x = this.position.x;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z - (this.extent.z) / 2.0f;
			}
			
			else if(candidate == 3)
			{
				this.scratch.x = this.position.x - (this.extent.x) / 2.0f;
				this.scratch.y = this.position.y;
				this.scratch.z = this.position.z;
			}
		
			if(distance > this.squaredDistance(b.getPosition(), scratch))
			{
				distance = this.squaredDistance(b.getPosition(), scratch);
				i = candidate;
			}
		}
		
		float checking = 0.0f;
		
		if(i == 0 || i == 2)
			checking = Math.abs(vel.z - velocity.z);
		else
			checking = Math.abs(vel.x - velocity.x);
		
		if(checking <= 8.0f)
		{
			steer = 7.0f;
		}
	
		else if(checking > 8.0f && checking <= 15.0f)
		{
			steer = 15.0f;
		}
	
		else if(checking > 15.0f && checking <= 25.0f)
		{
			steer = checking + 5.0f;
		}
	
		else if(checking > 25.0f && checking <= 40.0f)
		{
			steer = checking + 5.0f;
		}
	
		else if(checking > 40.0f && checking <= 70.0f)
		{
			steer = checking;
		}
	
		else if(checking > 70.0f)
		{
			steer = checking;
		}	
		
		if(this.position.y + (this.extent.y / 2.0f) + 6.5f < b.position.y)
		{
			if(!b.arrived)
			{
				this.force.y = -vel.y * 1.5f;
			}
			
			steer = 5.0f;
			b.arrived = true;
		}
		
		this.force.x = steer * this.directions[i].first;
		this.force.z = steer * this.directions[i].second;
		
		this.velocity.x = 0.0f;
		this.velocity.z = 0.0f;
			
		return force;
	}
   
   /**
    * Pushes along x and z independently when the other center is more than 14 away on that axis,
    * pointing from the other agent toward this one. The size is mapSpeed of the other agent's
    * speed on that axis when it moves further out that way, otherwise mapSpeed(0), which is 4.
    */
   public Vector3 computeEvadeForce(Agent b)
   {
	   force.x = 0.0f;
	   force.y = 0.0f;
	   force.z = 0.0f;
	   
	   // The cast to int drops the fraction, so a speed of 7.9 maps as 7 and gives 11.
	   float speedX = (int) Math.sqrt(b.velocity.x * b.velocity.x);
	   float speedZ = (int) Math.sqrt(b.velocity.z * b.velocity.z);
	   
	   int e = 14;
	   
	   if(b.position.x - position.x > e)
	   {
		   if(b.velocity.x > 0.0f)
		   {
			   force.x = -mapSpeed(speedX);
		   }
		   
		   else
		   {
			   force.x = -mapSpeed(0.0f);
		   }
	   }
	   
	   else if(b.position.x - position.x < -e)
	   {
		   if(b.velocity.x < 0.0f)
		   {
			   force.x = mapSpeed(speedX);
		   }
		   
		   else
		   {
			   force.x = mapSpeed(0.0f);
		   }
	   }
	   
	   if(b.position.z - position.z > e)
	   {
		   if(b.velocity.z > 0.0f)
		   {
			   force.z = -mapSpeed(speedZ);
		   }
		   
		   else
		   {
			   force.z = -mapSpeed(0.0f);
		   }
	   }
	   
	   else if(b.position.z - position.z < -e)
	   {
		   if(b.velocity.z < 0.0f)
		   {
			   force.z = mapSpeed(speedZ);
		   }
		   
		   else
		   {
			   force.z = mapSpeed(0.0f);
		   }
	   }
	   
	   return force;
   }
   
   /**
    * Maps a speed to a force size by band: up to 8 adds 4, 8 to 22 scales by 1.2, 22 to 55 by 1.1,
    * 55 to 95 gives 60 plus a fifth, and above 95 gives 75 plus a half. Example: 100 gives 125.
    */
   public float mapSpeed(float n)
   {
	   //handled zero conditions for mapping
	   float dist = 0.0f;
	   n = Math.abs(n);
	   
	   if(n <= 8.0f)
		{
			dist = n + 4.0f;
		}
		
		else if(n > 8.0f && n <= 22.0f)
		{
			dist = n * 1.2f;
		}
		
		else if(n > 22.0f && n <= 45.0f)
		{
			dist = n * 1.1f;
		}
		
		else if(n > 45.0f && n <= 55.0f)
		{
			dist = n * 1.1f;
		}
		
		else if(n > 55.0f && n <= 95.f)
		{
			dist = 60.f + (n / 5.0f);
		}
		
		else if(n > 95.0f)
		{
			dist = 75.f + (n / 2.0f);
		}
	   
	   return dist;
   }
}
