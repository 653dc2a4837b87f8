/*
 * Runs one level of a 3D ball game on an MIDP canvas with M3G scene nodes. Each frame, collision
 * passes exchange forces between the player ball, two actor arrays (actorsA and actorsB) and the
 * door objects. The update methods then step the actors and move, rotate or hide their nodes in
 * bossParts. A scripted camera path is loaded from a text resource by loadScript and played frame
 * by frame by stepScript. Progress is kept in record 1 of the "sbData" record store: three
 * checkpoint bytes, then 31 names, 31 times and 31 scores. The counts countA and countB and the
 * slot arrays link each actor to its node, so they must be filled before any per-frame method
 * runs.
 */
package core;

import com.KeyBindings;
import com.Camera2;
import com.LevelData;
import com.Joint;
import com.InfoReader;
import com.LevelData2;
import com.Vec3;
import com.Menu;
import com.TextDraw;
import com.BodyGroup;
import elems.Actor;
import elems.NodeGroup;
import elems.Piece;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.VertexArray;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas {
	/**
	 * Set to 10 by stepScript when the menu key opens the pause menu.
	 */
	public static byte gameState;
	private byte phase=0;
	String errorText="";
	private Image backImage;
	public Graphics3D graphics3D;
	private static float cameraAngle2;
	public static KeyBindings inputHandler;
	public Camera2 camera;
	public float cameraAngle=0.0f;
	public boolean paused=false;
	public boolean showHelp=false;
	public byte counter=0;
	public boolean active=true;
	public int levelIndex2=0;
	public int hitCount=0;

	/**
	 * Hold 31 entries each; loadSaveData writes into them without allocating them, so both arrays
	 * must already exist with at least 31 slots.
	 */
	public static int[] bestTimes;
	public static byte[] bestScores;
	
	int frameCounter = 0;
	public int[] attributeValues;

	String keyChars;
	public VertexArray vertexArray;
	//para el file level data
	LevelData2 levelInfo;
	boolean ready;
	int frameIndex;
	LevelData levelData;
	NodeGroup elemsManager;
	InfoReader info;
	//para el ball
	BallController actorPool;
	Ball player;
	Actor actorsA[];
	Actor actorsB[];
	Joint ballSprite; //the ball
	Joint doorObjects []; //las puertas
	BodyGroup anchorA;
	BodyGroup anchorB,anchorC;
	boolean done=false;
	int maxFrames;
	/**
	 * Falling time that updateFallTimer builds up, and sets back to zero as soon as the ball is
	 * not falling below the base line.
	 */
	float angleA;
	int checkpoint=0;

	/**
	 * flyingSlots[i] is the node index of actorsA[i] inside bossParts[21] or bossParts[22];
	 * switchSlots[i] is the info node where that actor respawns.
	 */
	int[] flyingSlots; //para saber que node tiene y asi actualizarlo 
	int[] switchSlots;
	/**
	 * Number of used entries in actorsA and the slot arrays; every loop over actorsA stops here
	 * rather than at the array length.
	 */
	int countA=0;

	/**
	 * bumperIds[i] is the node index of actorsB[i] inside bossParts[16] or bossParts[17], and
	 * countB is the number of used entries.
	 */
	int[] bumperIds;
	int countB=0;

	public int emitterCount;
	Piece emitters[];
	int ballMaxCount;
	
	int score;
	/**
	 * Used by updateNearbyTargets as a node index into info, not as a quantity.
	 */
	public int energy;

	private Vec3 cameraOffset;
	
	/**
	 * Height threshold: actors below baseLine+5 are hidden, actorsA below baseLine+15 may respawn,
	 * and the fall timer runs below baseLine.
	 */
	public int baseLine;   
	private final byte initMode;
	private byte angleStep;
	public static byte worldIndex;
	private int hitIndex;
	/**
	 * Combined with worldIndex to build the camera script name in loadScript.
	 */
	public static byte levelIndex3=0x01;
	
	/**
	 * The three bytes saved at the start of the record; element 2 is also passed to TextDraw.text
	 * for menu entry 3.
	 */
	public static byte[] checkpointCodes1={2,1,0x62};	
	
	public byte[]dataBuffer;
	private byte[]labelIds;
	public byte[]menuCodes;
	Menu menu;
	
	private byte difficulty;
	float ballX;
	SpriteGroup[] bossParts;
	byte spawnPhase;
	boolean ready2;
	//-----music sounds---------
	boolean soundEnabled;

	/**
	 * Runs five passes in a fixed order: ball against actorsA, ball against actorsB, actorsA
	 * pairs, actorsB pairs, then actorsB against actorsA. In the ball passes, the body with the
	 * larger planar speed drives the contact. When the ball is at least as fast, the actor
	 * resolves the hit and the result pushes the ball. Otherwise the ball collides into the actor,
	 * which gets pushed, and the ball takes ballSprite.offset.
	 */
	public void resolveCollisions() {
		try {
			int idx, j, maxSize, minSize, range;
			Vec3 result;

			for (idx = 0; idx < countA; idx++) {
				if (ballSprite.intersects( actorsA[idx].collider )) {
					// State code for resolveHit: 0 by default, 2 when the actor also touches
					// another actor. The emitter loop runs last, so a contact with an emitter zone
					// overrides that and sets 1.
					int state = 0;
					for (j = 0; j < countB; j++) {
						if (j != idx && actorsA[idx].collider.intersects( actorsB[j].collider ))
							state = 2;
					}
					for (j = 0; j < countA; j++) {
						if (j != idx && actorsA[idx].collider.intersects( actorsA[j].collider ))
							state = 2;
					}
					for (j = 0; j < emitterCount; j++) {
						if (emitters[j].zone.intersects( actorsA[idx].collider ))
							state = 1;
					}
					// Speed counts only x and z, and the int cast truncates: a velocity of (3,
					// -10, -4.9) gives 3 + 4.9 = 7.9, which becomes 7.
					maxSize = (int) (Math.abs( player.velocity.x ) + Math.abs( player.velocity.z ));
					minSize = (int) (Math.abs( actorsA[idx].velocity.x ) + Math.abs( actorsA[idx].velocity.z ));
					if (maxSize >= minSize) {
						result = actorsA[idx].resolveHit( ballSprite, player.momentum(), state, player.locked, !player.onGround );
						if (result.magnitude() != 0 && !player.locked)
							player.applyForce( result );
					}
					else if (minSize > maxSize) {
						if (ballSprite.intersects( actorsA[idx].collider )) {
							result = ballSprite.collide( actorsA[idx].collider, actorsA[idx].body.momentum(), state, player.locked );
							if (result.magnitude() != 0)
								actorsA[idx].body.applyForce( result );
							if (!player.locked)
								player.applyForce( ballSprite.offset );
							// The offset is cleared after it has been applied, so the same push is
							// not added again on the next contact.
							ballSprite.offset.x = 0.0F;
							ballSprite.offset.y = 0.0F;
							ballSprite.offset.z = 0.0F;
						}
					}
				}
			}
			for (idx = 0; idx < countB; idx++) {
				// The actorsB pass detects ball contact with overlaps instead of intersects, and
				// passes player.velocity rather than momentum.
				if (ballSprite.overlaps( actorsB[idx].collider )) {
					int state = 0;
					for (j = 0; j < countB; j++) {
						if (j != idx && actorsB[idx].collider.intersects( actorsB[j].collider ))
							state = 2;
					}
					for (j = 0; j < countA; j++) {
						if (j != idx && actorsB[idx].collider.intersects( actorsA[j].collider ))
							state = 2;
					}
					for (j = 0; j < emitterCount; j++) {
						if (emitters[j].zone.intersects( actorsB[idx].collider ))
							state = 1;
					}
					maxSize = (int) (Math.abs( player.velocity.x ) + Math.abs( player.velocity.z ));
					minSize = (int) (Math.abs( actorsB[idx].velocity.x ) + Math.abs( actorsB[idx].velocity.z ));
					if (maxSize >= minSize) {
						result = actorsB[idx].resolveHit( ballSprite, player.velocity, state, player.locked, false );
						if (result.magnitude() != 0 && !player.locked)
							player.applyForce( result );
					}
					else if (minSize > maxSize) {
						if (ballSprite.intersects( actorsB[idx].collider )) {
							result = ballSprite.collide( actorsB[idx].collider, actorsB[idx].body.momentum(), state, player.locked );
							if (result.magnitude() != 0)
								actorsB[idx].body.applyForce( result );
							if (!player.locked)
								player.applyForce( ballSprite.offset );
							ballSprite.offset.x = 0.0F;
							ballSprite.offset.y = 0.0F;
							ballSprite.offset.z = 0.0F;
						}
					}
				}
			}
			// Refreshes the ball collider after both ball passes, before any actor-to-actor pass
			// reads it.
			ballSprite.refresh();
			// Each unordered pair is visited once (j > idx). The slower actor resolves against the
			// faster one's collider and momentum, and the result pushes the faster one; equal
			// speeds fall into neither branch, so that pair gets no force.
			for (idx = 0; idx < countA - 1; idx++) {
				for (j = idx + 1; j < countA; j++) {
					if (actorsA[idx].collider.intersects( actorsA[j].collider )) {
						int state = 0;
						maxSize = (int) (Math.abs( actorsA[idx].velocity.x ) + Math.abs( actorsA[idx].velocity.z ));
						minSize = (int) (Math.abs( actorsA[j].velocity.x ) + Math.abs( actorsA[j].velocity.z ));
						if (maxSize > minSize) {
							// The emitter state is taken from the slower body, which is the one
							// calling resolveHit.
							for (range = 0; range < emitterCount; range++) {
								if (emitters[range].zone.intersects( actorsA[j].collider ))
									state = 1;
							}
							result = actorsA[j].resolveHit( actorsA[idx].collider, actorsA[idx].body.momentum(), state, player.locked, actorsA[idx].altModel );
							if (result.magnitude() != 0)
								actorsA[idx].body.applyForce( result );
						}
						else if (minSize > maxSize) {
							for (range = 0; range < emitterCount; range++) {
								if (emitters[range].zone.intersects( actorsA[idx].collider ))
									state = 1;
							}
							result = actorsA[idx].resolveHit( actorsA[j].collider, actorsA[j].body.momentum(), state, player.locked, actorsA[j].altModel );
							if (result.magnitude() != 0)
								actorsA[j].body.applyForce( result );
						}
					}
				}
			}
			for (idx = 0; idx < countB - 1; idx++) {
				for (j = idx + 1; j < countB; j++) {
					if (actorsB[idx].collider.overlaps( actorsB[j].collider )) {
						int state = 0;
						maxSize = (int) (Math.abs( actorsB[idx].velocity.x ) + Math.abs( actorsB[idx].velocity.z ));
						minSize = (int) (Math.abs( actorsB[j].velocity.x ) + Math.abs( actorsB[j].velocity.z ));
						if (maxSize > minSize) {
							for (range = 0; range < emitterCount; range++) {
								if (emitters[range].zone.intersects( actorsB[j].collider ))
									state = 1;
							}
							result = actorsB[j].resolveHit( actorsB[idx].collider, actorsB[idx].body.momentum(), state, player.locked, false );
							if (result.magnitude() != 0)
								actorsB[idx].body.applyForce( result );
						}
						else if (minSize > maxSize) {
							for (range = 0; range < emitterCount; range++) {
								if (emitters[range].zone.intersects( actorsB[idx].collider ))
									state = 1;
							}
							result = actorsB[idx].resolveHit( actorsB[j].collider, actorsB[j].body.momentum(), state, player.locked, false );
							if (result.magnitude() != 0)
								actorsB[j].body.applyForce( result );
						}
					}
				}
			}
			// Mixed pass: the state stays 0 because no emitter check is made here, and actorsA
			// callers always pass true for the last flag.
			for (idx = 0; idx < countB; idx++) {
				for (j = 0; j < countA; j++) {
					if (actorsB[idx].collider.intersects( actorsA[j].collider )) {
						int state = 0;
						maxSize = (int) (Math.abs( actorsB[idx].velocity.x + Math.abs( actorsB[idx].velocity.z ) ));
						minSize = (int) (Math.abs( actorsA[j].velocity.x + Math.abs( actorsA[j].velocity.z ) ));
						if (maxSize > minSize) {
							result = actorsA[j].resolveHit( actorsB[idx].collider, actorsB[idx].body.momentum(), state, player.locked, true );
							if (result.magnitude() != 0)
								actorsB[idx].body.applyForce( result );
						}
						else if (minSize > maxSize) {
							result = actorsB[idx].resolveHit( actorsA[j].collider, actorsA[j].body.momentum(), state, player.locked, false );
							if (result.magnitude() != 0)
								actorsA[j].body.applyForce( result );
						}
					}
				}
			}
		}
		catch (Exception e) {
			
		}
	}

	/**
	 * Per actor, an actor below baseLine+5 only has its node hidden and is not stepped. An active
	 * actor is stepped by actorPool with cameraAngle, updated, and its node moved. actorsA nodes
	 * live in bossParts[21], or [22] when altModel is set; actorsB nodes live in bossParts[16], or
	 * [17] when altModel is set.
	 */
	public void updateRenderNodes() {
		int idx;
		int slot = 0;
		float angle2 = 0.0F;

		for (idx = 0; idx < countA; idx++) {
			slot = flyingSlots[idx];
			if (actorsA[idx].position.y < baseLine + 5.0F) {
				if (actorsA[idx].altModel)
					bossParts[22].nodes[slot].setRenderingEnable( false );
				else
					bossParts[21].nodes[slot].setRenderingEnable( false );
			}
			else if (actorsA[idx].body.isActive()) {
				float[] theta2 = {0.0F, 0.0F, 0.0F, 0.0F};
				// Speed is captured before the step, so the spin decision below uses the speed the
				// actor had entering this frame.
				theta2[2] = actorsA[idx].body.velocity.magnitude();
				actorPool.step( actorsA[idx].body, cameraAngle );
				// Upward speed is capped by snapping it down: a y velocity of 4.5 becomes 3, while
				// 4.0 is left as it is.
				if (actorsA[idx].body.velocity.y > 4.0F)
					actorsA[idx].body.velocity.y = 3.0F;
				actorsA[idx].update();
				// For actorsA, the locked and unlocked branches both place the node exactly at the
				// actor position.
				if (actorsA[idx].body.locked) {
					if (actorsA[idx].altModel)
						bossParts[22].nodes[slot].setTranslation( actorsA[idx].position.x, actorsA[idx].position.y, actorsA[idx].position.z );
					else
						bossParts[21].nodes[slot].setTranslation( actorsA[idx].position.x, actorsA[idx].position.y, actorsA[idx].position.z );
				}
				else if (actorsA[idx].altModel)
					bossParts[22].nodes[slot].setTranslation( actorsA[idx].position.x, actorsA[idx].position.y, actorsA[idx].position.z );
				else
					bossParts[21].nodes[slot].setTranslation( actorsA[idx].position.x, actorsA[idx].position.y, actorsA[idx].position.z );
				// angle2 stays 0 in this method, so only the speed test decides. Above 4.6 the
				// node spins about y by twice the collider angle.
				if (theta2[2] > 4.6 && angle2 < 4.7) {
					if (actorsA[idx].altModel)
						bossParts[22].nodes[slot].postRotate( actorsA[idx].collider.angle * 2, 0.0F, 1.0F, 0.0F );
					else
						bossParts[21].nodes[slot].postRotate( actorsA[idx].collider.angle * 2, 0.0F, 1.0F, 0.0F );
				}
			}
		}
		for (idx = 0; idx < countB; idx++) {
			slot = bumperIds[idx];
			if (actorsB[idx].body.position.y < baseLine + 5.0F) {
				if (actorsB[idx].altModel)
					bossParts[17].nodes[slot].setRenderingEnable( false );
				else
					bossParts[16].nodes[slot].setRenderingEnable( false );
			}
			else if (actorsB[idx].body.isActive()) {
				float[] theta3 = {0.0F, 0.0F, 0.0F, 0.0F};
				// tiltAxis is read before step, while the test below reads body.axis after it.
				Vec3 tiltAxis = actorsB[idx].body.axis;
				actorPool.step( actorsB[idx].body, cameraAngle );
				if (actorsB[idx].body.velocity.y > 4.0F) {
					actorsB[idx].body.velocity.y = 3.0F;
				}
				actorsB[idx].update();
				// Unlocked actorsB nodes are drawn 2 units above the body position; locked ones
				// are drawn at the position itself.
				if (actorsB[idx].body.locked) {
					if (actorsB[idx].altModel)
						bossParts[17].nodes[slot].setTranslation( actorsB[idx].position.x, actorsB[idx].position.y, actorsB[idx].position.z );
					else
						bossParts[16].nodes[slot].setTranslation( actorsB[idx].position.x, actorsB[idx].position.y, actorsB[idx].position.z );
				}
				else if (actorsB[idx].altModel)
					bossParts[17].nodes[slot].setTranslation( actorsB[idx].position.x, actorsB[idx].position.y + 2.0F, actorsB[idx].position.z );
				else
					bossParts[16].nodes[slot].setTranslation( actorsB[idx].position.x, actorsB[idx].position.y + 2.0F, actorsB[idx].position.z );
				theta3[3] = actorsB[idx].body.velocity.angle();
				// The rotation is applied only when the axis is non-zero and the velocity angle is
				// non-zero.
				if (actorsB[idx].body.axis.x != 0.0F || actorsB[idx].body.axis.y != 0.0F || actorsB[idx].body.axis.z != 0.0F) {
					if (theta3[3] != 0.0F) {
						if (actorsB[idx].altModel)
							bossParts[17].nodes[slot].preRotate( theta3[3], tiltAxis.x, tiltAxis.y, tiltAxis.z );
						else
							bossParts[16].nodes[slot].preRotate( theta3[3], tiltAxis.x, tiltAxis.y, tiltAxis.z );
					}
				}
			}
		}
	}

	/**
	 * ready is set before the load call, so a failing load leaves it false. The catch also
	 * releases any partly built data and keeps the exception text in errorText.
	 */
	private void loadScript() {
		int phase=0;
		String str1=null;
		try{
			phase++;
			camera.init(angleStep);
			levelInfo=new LevelData2();
			phase++;
			str1=new String();
			// For example, worldIndex 2 and levelIndex3 3 give "/BSScript203.txt".
			str1="/BSScript"+(worldIndex*100+levelIndex3)+".txt";
			phase++;
			ready=true;
			levelInfo.load(str1);
			phase++;
			frameIndex=0;
			phase++;
			phase++;
		}catch(Exception e){	 		   
			 ready=false;
			 releaseScript();
			 errorText=" Init Cam "+e;
		}   	
	}
	

	/**
	 * Called once per frame while the script plays. The camera takes the frame's position, with
	 * pitch from rotation y and yaw from rotation z. Any of the fire, select or back keys end the
	 * script; so does running out of frames.
	 */
	private void stepScript() {
		float thetaVals[]={0.0f,0.0f,0.0f,0.0f};
		
		if(inputHandler.isPressed(KeyBindings.menuKey)){
			stopMusic();
			// The menu key flag is cleared and the handler reset, so the same press is not read
			// again once the menu is open.
			KeyBindings.pressed[KeyBindings.menuKey]=false;
			inputHandler.reset();
			menu.open(menuCodes,null,TextDraw.text(labelIds[0]),"");
			menu.setEntry(100,"");
			refreshRendering();
			menu.setEntry(3,TextDraw.text(checkpointCodes1[2]));
			gameState=10;
		}

		// frameIndex is used as an index before the bound check at the end. Calls must therefore
		// stop once ready turns false, or the next call reads past frameCount.
		camera.setPosition(levelInfo.positions[frameIndex].x,levelInfo.positions[frameIndex].y,levelInfo.positions[frameIndex].z);
		thetaVals[1]=levelInfo.rotations[frameIndex].y;
		thetaVals[2]=levelInfo.rotations[frameIndex].z;
		cameraAngle2=thetaVals[2];
		camera.setPitch(thetaVals[1]);
		camera.setYaw(thetaVals[2]);
		// While help is shown, the frame does not advance and skip keys are ignored.
		if(!showHelp){
			if(inputHandler.isPressed(KeyBindings.fireKey)||inputHandler.isPressed(KeyBindings.selectKey)||inputHandler.isPressed(KeyBindings.backKey)){		 		
				 ready=false;
				 // elemsManager is activated only for world 2, level 3, once a checkpoint has been
				 // reached; the same rule applies when the frames run out.
				 if(checkpoint>0&&levelIndex3==3&&worldIndex==2)
				 elemsManager.activate();
			}
			frameIndex++;		
		}
		if(frameIndex>=levelInfo.frameCount){
			ready=false;
			if(checkpoint>0&&levelIndex3==3&&worldIndex==2)
			elemsManager.activate();			
		}	
		
	}
	
	/**
	 * Accepts a null levelInfo, drops the reference and requests garbage collection.
	 */
	private void releaseScript() {
		if(levelInfo!=null)
		levelInfo.release();
		levelInfo=null;
		System.gc();
		Runtime.getRuntime().gc(); 
	}
	
	
	/**
	 * If the store cannot be opened, it is created empty and the method returns, leaving the
	 * defaults in the arrays. Record 1 is laid out as 3 checkpoint bytes, 31 names of 4 bytes
	 * each, 31 ints and 31 bytes: 3 + 124 + 124 + 31 = 282 bytes.
	 */
	public void loadSaveData() {
	    try {
	        RecordStore store;
	        int recCount;
	        try {
	            store = RecordStore.openRecordStore("sbData", false);
	            recCount = store.getNumRecords();
	        } catch (Exception ex) {
	            RecordStore.openRecordStore("sbData", true);
	            return;
	        }
	        if (recCount > 0) {
	            byte[] rawBytes = store.getRecord(1);
	            ByteArrayInputStream bis = new ByteArrayInputStream(rawBytes);
	            DataInputStream dis = new DataInputStream(bis);
	            int iter = 0;                    
	            while (iter < 3) {
	                checkpointCodes1[iter] = dis.readByte();
	                iter++;
	            }
	            
	            byte[] tmpArr = new byte[4];
	            int idx = 0;    
	            while (idx < 31) {
	                // A single 4-byte buffer is reused for every name; each new String is decoded
	                // from it with the platform default charset.
	                dis.read(tmpArr);
		            recordNames[idx] = new String(tmpArr);
	                idx++;
	            }                   
	            idx = 0;                        
	            while (idx < 31) {
	                bestTimes[idx] = dis.readInt();
	                idx++;
	            }
	            idx = 0;
	            while (idx < 31) {
	                bestScores[idx] = dis.readByte();
	                idx++;
	            }
	        }
	        store.closeRecordStore();
	    } catch (Exception ex) {
	        
	    }
	}
	
	
	
  /**
   * Writes the same layout that loadSaveData reads, so the field order and sizes of the two
   * methods must change together.
   */
  public void writeSaveData() {
        byte opCode = (byte) (0 + 1);
        	
        try {
            StringBuffer[] namesArr = new StringBuffer[31];
            int iter = 0;
            // names are stored as fixed 4-byte entries
            while (iter < 31) {
                opCode++;
                namesArr[iter] = new StringBuffer(recordNames[iter]);
                // Short names are padded with spaces to keep the fixed width: "AB" becomes "AB  ".
                if (recordNames[iter].length() < 4) {
                    int idx = recordNames[iter].length();
                    while (idx < 4) {
                        namesArr[iter].append(" ");
                        idx++;
                    }
                }
                recordNames[iter] = namesArr[iter].toString();
                namesArr[iter] = null;
                iter++;
            }                    
                
            RecordStore store;
            store = RecordStore.openRecordStore("sbData", true);
            int recCount = store.getNumRecords();
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();                    
            DataOutputStream dos = new DataOutputStream(bos);
            opCode += 1;                    
            byte  step = opCode;
            byte[] tmpArr4;
            int idx = 0;
            int rounds = 0;                    
            rounds = 0;                    
            while (rounds < 3) {
                dos.writeByte(checkpointCodes1[rounds]);
                rounds++;
            }
            tmpArr4 = new byte[4];                    
            idx = 0;
            while (idx < 31) {
                // Each name must encode to exactly 4 bytes, or the offsets of the times and scores
                // shift when read back.
                dos.write(recordNames[idx].getBytes());
                idx++;
            }
            idx = 0;
            while (idx < 31) {
                dos.writeInt(bestTimes[idx]);
                idx++;
            }
            idx = 0;
            while (idx < 31) {
                dos.writeByte(bestScores[idx]);
                idx++;
            }
            step = (byte) (step + 1);
                    
            byte[] dataBytes = bos.toByteArray();
            // An empty store gets its first record, which RMS numbers 1; otherwise record 1 is
            // overwritten.
            if (recCount == 0) {
                store.addRecord(dataBytes, 0, dataBytes.length);
            } else {
                store.setRecord(1, dataBytes, 0, dataBytes.length);
            }
            bos.reset();
            dos.close();
            bos.close();
            store.closeRecordStore();
        } catch (Exception ex) {
            
        }
    }
	
	/**
	  * Respawns the current actor at its start node when it has dropped below the base line
	  * and the target node is close enough, then moves the anchors to the ball node.
	  */
	public void updateNearbyTargets() {
		// Squared distance from cameraOffset to the node indexed by the energy field. The
		// threshold of 155 means about 12.45 units: an offset of (10,0,0) from the node gives 100
		// and proceeds.
		Vec3 vec4 = new Vec3( 0.0F, 0.0F, 0.0F );
		// This local shadows the field and counts respawns; only actorsA[counter] is checked, so
		// it ends as 0 or 1.
		int energy = 0;
		Vec3 vec5 = null;
		float mag = 0.0F;
		
		vec5 = info.nodePosition( this.energy );
		vec4.x = this.cameraOffset.x - vec5.x;
		vec4.y = this.cameraOffset.y - vec5.y;
		vec4.z = this.cameraOffset.z - vec5.z;
		mag = (vec4.x * vec4.x) + (vec4.y * vec4.y) + (vec4.z * vec4.z);
		
		if (mag < 155.0F) {
			
			int slot;
			int idx3;
			Vec3 spawn;
			// The respawn threshold is baseLine+15, higher than the +5 at which updateRenderNodes
			// hides the node. An actor can therefore be respawned before it is hidden.
			if (actorsA[ counter ].position.y < baseLine + 15.0F) {
				slot = flyingSlots[ counter ];
				idx3 = switchSlots[ counter ];
				spawn = info.nodePosition( idx3 );
				
				actorsA[ counter ].respawnAt( spawn );
				
				if (actorsA[ counter ].altModel) {
					bossParts[ 22 ].nodes[ slot ].setTranslation( actorsA[ counter ].position.x, actorsA[ counter ].position.y, actorsA[ counter ].position.z );
					bossParts[ 22 ].nodes[ slot ].setRenderingEnable( true );
					// Resets the node to zero rotation, clearing any spin added by
					// updateRenderNodes.
					bossParts[ 22 ].nodes[ slot ].setOrientation( 0.0F, 0.0F, 1.0F, 0.0F );
				}
				else {
					bossParts[ 21 ].nodes[ slot ].setTranslation( actorsA[ counter ].position.x, actorsA[ counter ].position.y, actorsA[ counter ].position.z );
					bossParts[ 21 ].nodes[ slot ].setRenderingEnable( true );
					bossParts[ 21 ].nodes[ slot ].setOrientation( 0.0F, 0.0F, 1.0F, 0.0F );
				}
				++energy;
			}
			if (energy > 0) {
				// The three anchors all move to the node indexed by ballMaxCount.
				spawn = info.nodePosition( ballMaxCount );
				anchorA.moveTo( spawn );
				anchorB.moveTo( spawn );
				anchorC.moveTo( spawn );
				if(soundEnabled)
				playStrikeMusic(true);
			}
		}
	}
	
	
	/**
	  * Pushes the ball back from the door objects it touches.
	  */
	public void checkInteractions() {
		// Walks levelData.doorCount entries, so doorObjects must hold at least that many.
		for (int i = 0; i < levelData.doorCount; i++) {
			if (doorObjects[i].intersects( ballSprite )) {
				Vec3 result = new Vec3( 0.0F, 0.0F, 0.0F );
				result = doorObjects[i].deflect( ballSprite, player.velocity, false, false );
				// A zero deflection is not applied, leaving the ball's velocity unchanged.
				if (result.magnitude() != 0) {
					player.applyForce( result );
				}
			}
		}
	}
	/**
	  * Used to track time while falling
	  */
	public void updateFallTimer() {
		if ((cameraOffset.y < baseLine) && (player.velocity.y < -15.0f)) {
			// cameraAngle is added on every call while the ball is below baseLine and its y
			// velocity is under -15.
			angleA += cameraAngle;
		}
		else {
			angleA = 0.0F;
		}
		// done makes the die music start only once per fall. With cameraAngle 0.25, the second
		// call reaches 0.5 and plays it, and the third reaches 0.75 and resets the level.
		if ((angleA > 0.3F) && !done) {
			if (soundEnabled)
				playDieMusic();
			done = true;
		}
		if (angleA > 0.7F) {
			if (soundEnabled)
				stopMusic();
			resetLevel();
		}
	}
	
}
