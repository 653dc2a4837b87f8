package elems;

import com.Vector3;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * Loads keyframed point tracks from a text resource. Each advance call moves every running track's
 * current position one step along its points.
 */
public class AnimationScript {
	
	int index; 
	boolean looping; 
	byte[] rawBytes;
	public Track[] tracks;	
	public byte trackCount; 
	float[] values;
	
	public AnimationScript(String fileName, boolean loop)
	{
		 try {
				looping = loop;     
				parse(fileName);
			}		
		 catch (Exception ex) {
		    	System.out.println("Scripting  Exception " + ex);
		    	}
	} // Constructor

	/**
	 * The file holds comma-separated numbers ended by '!', with CR and LF ignored. The array has
	 * one slot per comma plus one, but only numbers followed by a comma are stored, so a number
	 * just before '!' stays 0.
	 */
	public  void loadFile(String fileName) {
		
		try {
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(fileName));
			
			// available() may tell only part of the file, so it is read to its end.
			ByteArrayOutputStream bytesRead = new ByteArrayOutputStream();
			for (int b = dis.read(); b != -1; b = dis.read())
				bytesRead.write(b);
			dis.close();
			byte[] bytesIn = bytesRead.toByteArray();
			rawBytes = new byte[bytesIn.length]; 
			int valueIndex = 0;
			String numberText = "";
			
			for (int i = 0; i < bytesIn.length; i++)
			{
				index = i; 
				rawBytes[index] = bytesIn[i]; 
				if((char)rawBytes[i] == '!')
					break; 				
				if((char)rawBytes[i] != '\n' && (char)rawBytes[i] != '\r') 
					if((char)rawBytes[i] == ',')
						valueIndex++; //How many values we have					
			}
			values = new float[valueIndex + 1];
			valueIndex = 0;
			
			for (int i = 0; i < bytesIn.length; i++) 
			{
				if((char)rawBytes[i] == '!') {
					 break; 
				}
				if((char)rawBytes[i] != '\n' && (char)rawBytes[i] != '\r') {//We havent reached the newline character
					if((char)rawBytes[i] != ',')//We haven't reached the comma separator				
						numberText += (char)rawBytes[i];				
					else {
						//store the value in the values array
						values[valueIndex] = 0.0f;
						// Only the integer part is kept: "3.7" stores 3.0.
						values[valueIndex] = (int)Float.parseFloat(numberText); 
						numberText = "";				
						valueIndex++;
					}
				}	
			}
			
		}
		
		catch (Exception e) { System.out.println(" Scripting: Reading ASE: " + e.toString()); }	
	} // Loadfile
	
	// Works out data as it loads it
	public void parse(String fileName) {
			
		int i = 0, l = 0;
		try
		{
			loadFile(fileName); //load animation script file
		} catch (Exception ex)
		{
			System.out.println("Error reading file");
		}
		
		// values[0] is the track count. Each track follows as a point count, then four values (x,
		// y, z, time) per point, then a type. Counts pass through byte, so keep them at or below
		// 127.
		trackCount = (byte)(values[0]); 
		if(trackCount == 0)
			return; 
		

		tracks = new Track[trackCount];
		for(i = 0; i < trackCount; ++i) {
			tracks[i] = new Track();
		}
		
		byte pointCount = 0, lastPointCount = 0; 
		int offset = 0; 
		
		for(l = 0; l < trackCount; l++) 
		{
			if(l != 0) {
				// Skips the previous track's count, points and type: 4 * lastPointCount + 2. For
				// tracks of 2 and 3 points, the second count sits at values[11] and its points
				// start at values[12].
				offset+= ((lastPointCount*3)+lastPointCount+ 2); 
			}
			
			pointCount = tracks[l].pointCount = (byte)(values[1 + offset]); // Access the number of points
			lastPointCount = tracks[l].pointCount; // Last pointCount holds how many lines for the current frame
						
			tracks[l].points = new Vector3[pointCount];
			tracks[l].times = new int[pointCount];
			
			for(i = 0; i < pointCount; i++)
			{ 
				tracks[l].points[i] = new Vector3(0f, 0f, 0f); 
				tracks[l].times[i] = 0;
				tracks[l].active = false; 
			}
			
			int valueIndex; 
			if(l == 0)
				valueIndex = 2; // first index
			else
				valueIndex =  2 + offset; // for all other frame indexes
			
			
			try {	// Assigning the values set above.
				
			for(i = 0; i < pointCount; i++, valueIndex = valueIndex + 4) //Set positions
			{
					
				tracks[l].points[i].setX(values[valueIndex]);			// Storing x,y,z
				tracks[l].points[i].setY(values[valueIndex + 1]);
				tracks[l].points[i].setZ(values[valueIndex + 2]);
				
				tracks[l].times[i] = (int)(values[valueIndex + 3]);//	Store times at the fourth index		
			}
			
			// valueIndex has stepped past the last point, so this reads the type.
			tracks[l].type = (byte)(values[valueIndex]); //	Get the type of movement
			
			// A track with no points throws here; it is caught and current stays at the origin.
			tracks[l].current.assign(tracks[l].points[0]); 
			}
			catch (Exception ex)
			{
				System.out.println("Error assigning values");
			}
		
			
		}
		rawBytes = null; 		
		values = null; 
		
		java.lang.System.gc();		
		Runtime.getRuntime().gc(); 
	}	// Parse
	
	/**
	 * A track at index 0 with progress 0 starts only when its active flag is set. Once started
	 * it runs until it wraps back to the start.
	 */
	public void advance(float dt) {
		
		int currentIndex = 0;
		int curTime = 0, nextTime = 0;
		
		Vector3 delta = new Vector3(0f, 0f, 0f); 
		
		int wrapCount = 0, trackIndex;
		float frameFactor = 100.0f, segmentLength = 0; 
		
			for(trackIndex = 0; trackIndex < trackCount; trackIndex++) 
			{
				float stepCount = 0.0f; 
				int  pointIndex = (tracks[trackIndex].index + currentIndex);//Get the current index		
				if((tracks[trackIndex].active) || !(pointIndex == 0 && tracks[trackIndex].progress == 0))
				{ 	
					try 
					{
						curTime = tracks[trackIndex].times[pointIndex];// Set current times positions
						nextTime = tracks[trackIndex].times[pointIndex  + 1];// Set next times position
						// Integer division: times 0 and 250 give 2. A segment of length 50 with a
						// gap of 500 gets 10 per call and ends on the sixth call. A gap under 100
						// gives 0 and an infinite step.
						stepCount = (nextTime - curTime) / (int)frameFactor;	// Calculating timing for next line 
						delta.x = tracks[trackIndex].points[pointIndex  + 1].x - tracks[trackIndex].points[pointIndex].x;
						delta.y = tracks[trackIndex].points[pointIndex  + 1].y - tracks[trackIndex].points[pointIndex].y;
						delta.z = tracks[trackIndex].points[pointIndex  + 1].z - tracks[trackIndex].points[pointIndex].z;		
						
						segmentLength = (float)Math.sqrt(delta.x * delta.x + delta.y * delta.y + delta.z * delta.z); 	//Normalise
						
						if(segmentLength != 0) 
						{
							delta.x = delta.x / segmentLength;	
							delta.y = delta.y / segmentLength; 
							delta.z = delta.z / segmentLength; 
						} 
							
						tracks[trackIndex].progress +=	 (segmentLength / stepCount);										
						
						delta.x = (delta.x )*  (tracks[trackIndex].progress);	//Calc interpolated position between the two current line
						delta.y =  (delta.y) *  (tracks[trackIndex].progress); 
						delta.z =  (delta.z) *  (tracks[trackIndex].progress); 
						
						// Reaching the end moves to the next segment without updating current this
						// call. advance keeps index at most pointCount - 2, so pointIndex + 1 is in
						// range whenever pointCount is at least 2.
						if(tracks[trackIndex].progress > segmentLength)//Have we reached the end of the line?
						{
							tracks[trackIndex].progress = 0;// Reset progress
							tracks[trackIndex].index++;	//Move onto next point
							if(tracks[trackIndex].index > tracks[trackIndex].pointCount - 2){//Past the last line: start the track over
								tracks[trackIndex].index = 0; //RESET
								tracks[trackIndex].progress = 0; //RESET
								wrapCount++;
							} 
																
							if(pointIndex == tracks[trackIndex].pointCount -1) {
								tracks[trackIndex].progress = 0; //reset
							}
								
						} else 
						{
							tracks[trackIndex].current.x = delta.x + tracks[trackIndex].points[pointIndex].x;		
							tracks[trackIndex].current.y = delta.y + tracks[trackIndex].points[pointIndex].y;	
							tracks[trackIndex].current.z = delta.z + tracks[trackIndex].points[pointIndex].z;	
						}
					} catch (Exception ex) 
					{
						System.out.println("Scripting update : Error detected" + ex);
					}									
				}						
			}
			
			// Any wrap makes a looping script reset every track, not only the one that wrapped.
			if(wrapCount > 0 && looping)
				resetTracks(); 
	}	// advance
	
	public int getTrackCount(){
		return trackCount; 
	}  	
	/**
	 * advance reads this flag to decide whether a track at its start may run.
	 */
	public void setTrackActive(int index, boolean state) {
		tracks[index].active = state; 
	}	
	public boolean isTrackActive(int index) {
		return tracks[index].active; 
	} 
	
	/**
	 * Lets every track run from its start.
	 */
	public void activate() {
		for (int i = 0; i < trackCount; i++)
			setTrackActive(i, true);
	}

	public void resetTracks() {
		for(int i = 0; i < trackCount; i++)
		{
			tracks[i].progress = 0;
			tracks[i].index = 0; 	
		}
	}
	
	// Releasing resources
	public void dispose() {
		int i, j; 
		for (i = 0; i < trackCount; i++) {
			for(j = 0; j < tracks[i].pointCount; j++){
				tracks[i].current = null; 
				tracks[i].points[j] = null; } 				
			tracks[i].times = null; 
			tracks[i].points = null; 
			tracks[i] = null; 
		}	
		tracks = null; 
		 Runtime.getRuntime().gc(); 
	}
}
