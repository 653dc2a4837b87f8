/*
 * Moves a platform up and down between its start height and 60 units above it, at 2 units per
 * update, and pushes each position into an Agent. In one-shot mode a trigger starts a trip or
 * reverses one in progress, and the platform stops at each end. In loop mode it keeps bouncing
 * until a trigger asks it to stop at the bottom. init must run before update, since it creates the
 * Agent.
 */
package elems;

import com.Agent;
import com.Vector3;

public class Slider {
	public Vector3 position = new Vector3(0f, 0f, 0f), minPos, maxPos = new Vector3(0f, 0f, 0f);
	public Agent constraint; 
	public byte moveType; 
	public boolean loop, movingUp, moving, stopAtBottom; 
	/**
	 * Units moved per update call, so a full 60-unit trip takes 30 calls.
	 */
	int stepSize;
	
	public Slider()
	{
		minPos = new Vector3(0f, 0f, 0f); 
		
		moveType = 1; 
		
		stepSize = 2;
		
		loop = false;
		movingUp = false; 
		moving = false; 
		stopAtBottom = false;
	}
	public void init(Vector3 location, byte type, boolean startLoop, boolean startMoving) {
	
		position.x = location.x; 
		position.y = location.y;  
		position.z = location.z;  
		minPos.assign(location); 
		
		maxPos.assign(location); 
		maxPos.setY(maxPos.y + 60);
		
		moving = startMoving;
		moveType = type; 
		loop = startLoop;
		constraint = new Agent(position, moveType, loop);
		
		// The first move after init is upward.
		movingUp = true;
	}
	public void update(float dt) {
		if(!loop) {
			
			// Elevator move up
			if(movingUp && moving) {
				if(position.y < maxPos.y) 
					position.setY(position.y + stepSize);
				// Clamping to maxPos keeps the stop exact even when the range is not a multiple of
				// stepSize.
				if(position.y >= maxPos.y) {
					position.setY(maxPos.y);					
					movingUp = moving = false; 
				}
			} 
			// Elevator move down
			if(!movingUp && moving) {
				if(position.y > minPos.y) 
					position.setY(position.y - stepSize);
				if(position.y <= minPos.y) {
					position.setY(minPos.y);					
					moving = false;						
					movingUp = true;
				}
			}
		}
		
		if(loop && moving) 
			{
				if(movingUp) {
					if(position.y < maxPos.y) 
						position.setY((position.y + stepSize)); 
					
					if(position.y >=  maxPos.y) {
						position.setY(maxPos.y);					
						movingUp = false; 
					} 
				}
				if(!movingUp) {
					if(position.y > minPos.y) {
						position.setY(position.y - stepSize);
					}
					if(position.y <= minPos.y) {
						position.setY(minPos.y);								
						movingUp = true; 
						// A trigger during looping sets stopAtBottom, which stops motion at the next
						// bottom.
						if(stopAtBottom) {
							moving = stopAtBottom = false; 
						} 
					}
				}								
			}
		
		// Update object position with move agent position
		constraint.setPosition(position); 		
	}
	
	/**
	 * In one-shot mode, a trigger while moving reverses direction, and one from rest starts moving
	 * the way the last stop left movingUp.
	 */
	public void trigger() {
		if(!loop) {
			if (moving) 
			{
				movingUp = !movingUp;
			}
			moving = true;
		}
		
		if (loop && moving) 
		{			
				stopAtBottom = true; }
		
		if(loop)				
			moving = true; 		
	}
	
	/**
	 * Puts the platform back at the bottom, headed up.
	 */
	public void configure(boolean loops, boolean moves) {
		loop = loops;
		moving = moves; 
		position.assign(minPos);
		movingUp = true; 
	}
	public void startLoop() {
		loop = moving= true; 			
	}
	public void release() {
		position = null; 
		 maxPos = null; 
		 minPos = null; 
	}	
}
