/*
 * Keeps an M3G camera and a mirrored Transform rotated alike, and derives unit forward and up
 * vectors and a right vector from the Transform for turning, tilting, moving along the view and
 * orbiting. Each rotation in turn and tilt goes to both, then the vectors are rebuilt, forward and
 * up before right. setPitch, setYaw and resetAngles rotate only the camera and keep their angles
 * in the pitch and yaw fields.
 */
package com;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public class CameraController
{
	Vector3 position;
	Vector3 forward;
	Vector3 up;
	Vector3 offset;
	Vector3 right;
	Transform orientation;
	Camera camera;
	float pitch, yaw;
	
	public CameraController(Camera cam)
	{
		camera = cam;
		position = getPosition();
		forward = new Vector3();
		up = new Vector3();
		offset = new Vector3();
		right = new Vector3();
		orientation = new Transform();
		readOrientation();
		updateForward();
		updateUp();
		updateRight();
	}
	
	private void readOrientation()
	{
		float angleAxis[] = new float[4];
		camera.getOrientation(angleAxis);
		orientation.setIdentity();
		// An all-zero axis means no rotation, so the identity is kept instead of handing
		// postRotate a zero axis.
		if (angleAxis[1] != 0 || angleAxis[2] != 0 || angleAxis[3] != 0)
			orientation.postRotate(angleAxis[0], angleAxis[1], angleAxis[2], angleAxis[3]);
	}
	
	private void updateForward()
	{
		float vec[] = new float[4];
		vec[0] = 0;
		vec[1] = 0;
		vec[2] = -1;
		// w is 0, so translation is ignored; M3G cameras look down -Z, and after turn(90) this
		// (0,0,-1) becomes (-1,0,0).
		vec[3] = 0;
		orientation.transform(vec);
		forward.set(vec[0], vec[1], vec[2]);
		forward = forward.normalized();
	}
	
	private void updateUp()
	{
		float vec[] = new float[4];
		vec[0] = 0;
		vec[1] = 1;
		vec[2] = 0;
		vec[3] = 0;
		orientation.transform(vec);
		up.set(vec[0], vec[1], vec[2]);
		up = up.normalized();
	}
	
	private void updateRight()
	{
		// Forward crossed with up gives right, so both must already match the current rotation.
		right = forward.cross(up);
		right.normalized();
	}
	
	public void turn(float amount)
	{
		camera.postRotate(amount, 0, 1, 0);
		orientation.postRotate(amount, 0, 1, 0);
		updateForward();
		updateUp();
		updateRight();
	}
	
	public void tilt( float amount )
	{
		try{
			camera.postRotate( amount, 1, 0, 0);
			orientation.postRotate(amount, 1, 0, 0);
			updateForward();
			updateUp();
			updateRight();
		}catch(Exception e){System.out.println("Ecam.Pitching Error " + e); }
	}
	
	public void move(float amount)
	{
		float x = amount * forward.getX();
		float y = amount * forward.getY();
		float z = amount * forward.getZ();
		// The step follows forward: move(2) with forward (0,0,-1) translates by (0,0,-2).
		camera.translate(x, y, z);
	}
	
	public void setPosition(float x, float y, float z)
	{
		camera.setTranslation(x, y, z);
		position = getPosition();
	}
	
	public void orbit(float step, float turn)
	{
		// Steps out to a pivot step ahead, turns there, then steps back along the new forward,
		// circling that point.
		move(step);
		turn(turn);
		move(-1 * step);
	}
	
	public Vector3 getPosition()
	{   
		float vec[] = new float[4];
		camera.getTranslation(vec);
		return(new Vector3(vec[0], vec[1], vec[2]));
	}
	
	public void resetAngles()
	{
		camera.postRotate(pitch * -1, 1, 0, 0);
		camera.postRotate(yaw * -1, 0, 1, 0);
		pitch = 0;
		yaw = 0;
	}
	
	public void setPitch(float newPitch)
	{
		float pitchChange = newPitch - pitch;
		pitch += pitchChange;
		camera.postRotate(pitchChange, 1, 0, 0);
	}
	
	public void setYaw(float newYaw)
	{
		float yawChange= newYaw - yaw;
		yaw += yawChange;
		// Undoing pitch first makes the yaw turn about the level vertical; pitch 30 and setYaw(45)
		// from 0 rotate -30 about X, 45 about Y, then 30 about X.
		camera.postRotate(pitch * -1, 1, 0, 0);
		camera.postRotate(yawChange, 0, 1, 0);
		camera.postRotate(pitch, 1, 0, 0);
	}
	
	public void reset()
	{
		position = getPosition();
		forward.set(0, 0, 0);
		up.set(0,0,0);
		offset.set(0,0,0);
		right.set(0,0,0);
		orientation.setIdentity();
		// Rereads the camera's own orientation so the vectors match rotations made to it
		// elsewhere.
		readOrientation();
		updateForward();
		updateUp();
		updateRight();
	}
}
