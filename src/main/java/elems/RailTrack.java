/*
 * Turns a level's rail pieces into one flat list of world-space vertices and keeps a physics body
 * moving along that list under player steering. The constructor calls buildFromTrack, which counts
 * and places straight, curve, switch and crossover pieces from the LevelReader and then picks the
 * vertex groups for railType. buildVertexArray then copies piece points into vertices in the order
 * the group codes give. On each game-loop tick handleRail first tries to attach an unengaged body
 * to a group's end or to a single vertex. While the body is engaged, steerByInput moves
 * currentIndex through stepAlongRail and railOffset, and updateOrientation refreshes startPoint,
 * endPoint and heading; this shared state keeps the body on one group until it passes groupStart
 * or groupEnd.
 */
package elems;

import com.LevelReader;
import com.Vector3;

import core.GameCanvas;
import core.PhysicsBody;

import javax.microedition.m3g.Transform;

/**
 * One instance serves one railType and holds both the built geometry and the traversal state for
 * whichever body is passed in. That state lives in single fields, so bodies passed in turn share
 * currentIndex, direction and the armed flags.
 */
public class RailTrack {
	
	/**
	 * Kept by buildFromTrack so both of its passes read the same reader; dispose clears it.
	 */
	LevelReader           track;
            
    int         railCount;                                                                                    // Total rails for this group
    /**
     * Per-kind counts set by the first pass of buildFromTrack. They size the piece arrays, give
     * buildVertexArray its slot total and bound the release loops in dispose. Straights skipped
     * for railType 14, 18 or 30 are left out of straightCount and railCount.
     */
    int         straightCount;
    int         switchCount;
    int         curveCount;
    int         crossCount;
    
    int         pieceType;                                                                                    // type of rail
    int         groupCount;                                                                                   // Number of groups rail to rail
    float       rotation;                                                                                     // rotation angle of each rail instance
    int         vertexTotal;                                                                                  // total vertices used in rail calculations
    
    public Transform     transform;                                                                            // transform to use to rotate rail geometry
    public float[]       tmpPoint;                                                                             // temporary point holding intercepted geometry
    /**
     * Chooses how many leading straight pieces buildFromTrack skips and which group layout
     * populateControlGroups builds; a value with no layout leaves groupCount at 0.
     */
    public int           railType;
    int                  direction;                                                                            // direction being traversed  1 = Forwards  -1 = Reverse  0 = not set
    
    public float         progress;
    
        
    PointBuffer[]        straights;                                                                            // the straight rails straightCount[StraightPoints]
    CurvePiece[]         curves;                                                                               // curves collection of basic A linear rails
    SwitchPiece[]        switches;                                                                             // switch collection of basic B linear rails
    CrossoverPiece[]     crossovers;                                                                           // crossover collection composed of Rail Type C
    
    Vector3[]            curvePoints;                                                                          // vertices for curved sections of rail
    Vector3[]            crossPoints;                                                                          // vertices for Crossover Rails
    Vector3[]            switchPoints;                                                                         // vertices for Switch rail sections
    /**
     * The two ends of a straight piece in its own space, about 75 units apart along z;
     * buildFromTrack shifts or rotates them into each PointBuffer.
     */
    Vector3[]            straightPoints;   
    /**
     * Scratch vector for the distance sums in the two proximity checks, reused on every call
     * rather than allocated.
     */
    Vector3              tmpVec;
    /**
     * Built by populateControlGroups. Each entry names a run of vertices by firstVertex and
     * lastVertex and lists entry codes that buildVertexArray expands. It stays null when railType
     * has no layout, and groupCount is then 0.
     */
    ElementIndex[]       groups;                                                                               // Control Vertex Groups 

    /**
     * Entry codes used in groups[].indices: odd values copy a piece in its placed order, even
     * values reverse it first. 1-2 select straights, 3-4 curves, 5-6 switches and 7-8 crossovers;
     * any other code matches no branch and consumes nothing.
     */
    public final byte     STRAIGHT_FORWARD = 1;
    public final byte     STRAIGHT_REVERSED = 2;
    public final byte     CURVE_FORWARD = 3;
    public final byte     CURVE_REVERSED = 4;
    public final byte     SWITCH_FORWARD = 5;
    /**
     * Values 6 and 8 serve twice. They are group codes for a reversed switch and a reversed
     * crossover in buildVertexArray. They are also the level piece-type codes for straights and
     * curves in buildFromTrack and in the contact tests of the proximity checks.
     */
    public final byte     RAIL_KIND_6 = 6;
    public final byte     CROSSOVER_FORWARD = 7;
    public final byte     RAIL_KIND_8 = 8;
    
    public int            currentIndex;                                                                        // Collections current Index
    public boolean        engaged;                                                                             // is currently balanced and traversing control vertices
        
    /**
     * startPoint, endPoint and heading are written by updateOrientation. railOffset rebuilds its
     * plane normal from startPoint and endPoint, and steerByInput compares camera vectors with
     * heading.
     */
    public Vector3        endPoint;
    public Vector3        startPoint;
    public Vector3        heading;
    
    public int            groupStart;                                                                          // First vertex Index on the Rail Collection
    public int            groupEnd;                                                                            // Last vertex reached on the collection
   
    /**
     * Squared distances from the last proximity test, kept in fields. rearArmed and frontArmed
     * persist across calls and across groups, so a flag set near one group can let a later call
     * engage a different group; only an engagement clears them.
     */
    public float          endDistSq;
    public boolean        rearArmed;
    
    public float          startDistSq;
    public boolean        frontArmed;
    /**
     * Flat vertex list built by buildVertexArray; each group's firstVertex..lastVertex range
     * indexes into it, and traversal moves currentIndex through it. Null when the level has no
     * counted rail piece.
     */
    private Vector3[] vertices;
    
    
    /**
     * Sets every field to a neutral start, fills the four piece-shape tables, then builds pieces
     * and groups. A level with no counted rail piece skips buildVertexArray, leaving vertices null
     * and vertexTotal 0, so handleRail never engages.
     */
    public RailTrack(int type, LevelReader track){

    	
    	progress        = 0.0f;
    	railCount       =      0;
    	railType        =   type;
    	straightCount   =      0;
    	switchCount     =      0;
    	curveCount      =      0;
    	crossCount      =      0;
    	rotation        =   0.0f;
        direction       =      0;
        // Reused for every rotation in buildFromTrack; each point resets it to identity before
        // rotating.
        this.transform  = new Transform();
        tmpPoint        = new float[4];
    	pieceType       =      0;                                                                         // the type of piece being processed
        currentIndex    =      0;
    	engaged         =  false;
    	
    	// These four vectors are created once here and afterwards only have their components
    	// overwritten, until dispose drops them.
    	endPoint        = new Vector3(0.0f, 0.0f, 0.0f);
        startPoint      = new Vector3(0.0f, 0.0f, 0.0f);
        heading         = new Vector3(0.0f, 0.0f, 0.0f); 
        tmpVec          = new Vector3(0.0f, 0.0f, 0.0f);
        
        groupStart      =  0;
        groupEnd        =  0;                                                             // First rail group Last Index
        endDistSq       =  0.0f;
        rearArmed       =  false;                                                    // Activated when end of rail gets close.. cleared on execution
        startDistSq     =  0.0f;
        frontArmed      =  false;                                                    // Activated when start Proximity             Cleared on execution
         
        
        // Four control points of a curve piece in its own space. switchPoints and crossPoints
        // below use the same x values, with y stepping through -13, -5, 5, 13 for a switch and the
        // reverse order for a crossover, so those pieces climb or drop along their length.
        curvePoints = new Vector3[] {
        		new Vector3(	-42.923530f, 	0.0f,  44.404100f),
        		new Vector3(	-30.508000f,	0.0f,   5.777130f),
        		new Vector3(	-0.203440f,		0.0f, -27.063170f),
        		new Vector3( 	43.477620f,		0.0f, -41.023170f)
        };
        
        crossPoints = new Vector3[]{

        		new Vector3(	-42.923530f, 	13.0f,  44.041000f),
        		new Vector3(	-30.508000f,	 5.0f,   5.777130f),
        		new Vector3(	-0.203440f,		-5.0f, -27.063170f),
        		new Vector3( 	43.477620f,		-13.0f, -41.023170f)
        };
        
        
        switchPoints = new Vector3[]{

        		new Vector3(	-42.923530f, 	-13.0f,  44.041000f),
        		new Vector3(	-30.508000f,	-5.0f,   5.777130f),
        		new Vector3(	-0.203440f,		5.0f, -27.063170f),
        		new Vector3( 	43.477620f,		13.0f, -41.023170f)
        };
        
        straightPoints = new Vector3[]{
        		
        		new Vector3( 	-0.825630f,		0.0f,  37.192700f),
        		new Vector3( 	-0.825630f,		0.0f, -37.612200f)
        		
        	
        	};
        
        // Any exception from building is printed and swallowed, so a bad level leaves an object
        // with partly built arrays instead of failing the constructor.
        try{
            
            buildFromTrack(track);                                                                                // build the raw basic type collections
            
            if(railCount != 0){
                buildVertexArray();
                
            }
            
            
        }catch(Exception ex){
            System.out.println(" rail generate  vertices" + ex);
        }
    	
    	
    }
    
    
    /**
     * Reads the level twice: the first pass counts each rail kind so the piece arrays can be
     * sized, and the second places every piece in world space in level order. Both passes must
     * accept exactly the same pieces, because strt, crvs, swth and crss grow by one per accepted
     * piece and index arrays sized from the first pass. It ends by building the control groups
     * that buildVertexArray needs.
     */
    public void buildFromTrack(LevelReader level){
        
        this.track     = level;
		int pieceCount = track.getCount();
        
        
        // ------ Count  of each track piece             
        try{
            // Counts straights dropped from the start of the level in this pass: railType 14 drops
            // the first three, 30 the first two and 18 the first one, and every other railType
            // keeps them all. Example: a railType 30 level with five straights gives straightCount
            // 3.
            int skipped = 0;
        for(int i = 0; i < pieceCount;  ++i){
            // Piece types other than 6, 8, 10 and 12 are not counted here and are passed over in
            // the second pass too.
            pieceType = track.getType(i);
            
            if(pieceType == RAIL_KIND_6){                    
            	
            	if((railType == 14 && skipped < 3)  ||  (railType == 30 && skipped < 2) || (railType == 18 && skipped < 1)){
            		skipped++;
            	}else{
            		straightCount++;
                    railCount++;
            	}
               
            	
            }else if(pieceType == RAIL_KIND_8){
                curveCount++;
                railCount++;
                
            }else if(pieceType == 10){
                switchCount++;
                railCount++;
                
            }else if(pieceType == 12){
                crossCount++;
                railCount++;
                 
            }
        }
            
        }catch(Exception ex){
            System.out.println(" H Rail " + ex);
        }
        
        // ---- Set Sizes for rail type collections------- //
        straights = new PointBuffer[straightCount];
        curves = new CurvePiece[curveCount];
        switches = new SwitchPiece[switchCount];
        crossovers = new CrossoverPiece[crossCount];
        
        // Every piece object is created up front. The second pass only writes coordinates into the
        // points and corners these constructors provide, using their size and count fields as loop
        // bounds.
        for(int i = 0; i < straightCount; ++i){straights[i] = new PointBuffer(); }
        for(int i = 0; i < curveCount;   ++i){  curves[i] = new CurvePiece();}
        for(int i = 0; i < switchCount;  ++i){ switches[i] = new SwitchPiece();}
        for(int i = 0; i < crossCount;   ++i){crossovers[i] = new CrossoverPiece();}
        
        int strt = 0;
        int crvs = 0;
        int crss = 0;
        int swth = 0;
       
        
                
        try{
            
       
            int skipped = 0;
            
            // Second pass: each accepted piece takes the level position as its origin and the
            // level angle, in degrees, as its rotation.
            for(int i = 0; i < pieceCount; ++i){
                pieceType = track.getType(i);
            	
            	rotation = track.getAngle(i);
            	// pivot is passed to postRotate as the rotation axis in the 90 and 270 degree
            	// cases for curves, switches and crossovers; straights always turn about the y
            	// axis instead.
            	Vector3 pivot  = track.getTarget(i);
            	Vector3 vector = track.getPosition(i);
                        
                
                if(pieceType == RAIL_KIND_6){
                	
                	
                	// Same skip rule as the first pass, written in two branches. continue also
                	// skips the strt increment, which keeps strt in step with the counted
                	// straights.
                	if((railType == 30 && skipped < 2) || (railType == 14 && skipped < 3)){
                		skipped++;
                		continue;
                		
                	}
                	else if(railType == 18 && skipped < 1){
                		skipped++;
                		continue;
                	}
                	
                	 
                	
                	
                    // setY changes the vector the reader returned, and the raised y is then added
                    // to every point of the piece.
                    vector.setY(vector.y + 1.0f);                      // Raise the straight rail height
                    
                    // Angles 0 and 180 copy the shape unrotated, only shifted by the position; any
                    // other angle turns each end about the y axis by that angle. Example: at 0
                    // degrees and position (10, 0, 0), the first end becomes (9.17437, 1, 37.1927)
                    // after the raise.
                    if(rotation != 0.0f && rotation != 180.0f){
                        for(int j = 0; j < straights[strt].size; ++j){                           
                            
                            
                            // Identity is restored for each point because postRotate multiplies
                            // onto the current matrix; without the reset each point would be
                            // turned by a growing angle.
                            transform.setIdentity();                          
                            transform.postRotate(rotation, 0.0f, 1.0f, 0.0f); 
                            
                            
                            tmpPoint[0] = straightPoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = straightPoints[j].y;                // Target Vertex y
                            tmpPoint[2] = straightPoints[j].z;                // Target Vertex z
                            // With w at 0 the M3G transform applies only the matrix's rotation
                            // part and no translation, so the piece position is added by hand
                            // below.
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            // Transform.transform overwrites tmpPoint in place with the rotated
                            // vector.
                            transform.transform(tmpPoint);
                            
                            straights[strt].points[j].x = vector.x + tmpPoint[0];
                            straights[strt].points[j].y = vector.y + tmpPoint[1];
                            straights[strt].points[j].z = vector.z + tmpPoint[2];      
                                                        
                        }
                    }else{
                        for(int j = 0; j < straights[strt].size; ++j){   
                                straights[strt].points[j].x = vector.x + straightPoints[j].x;
                                straights[strt].points[j].y = vector.y + straightPoints[j].y;
                                straights[strt].points[j].z = vector.z + straightPoints[j].z; 	
                        }
                    }   
                    
                    strt++;
                }
                
                
                // Curves, switches and crossovers share one angle table. 180 copies the shape
                // unrotated and 0 turns it 180 degrees about y. 270 turns it 90 degrees and 90
                // turns it 270 degrees, both about the pivot axis. Any other angle writes no
                // corner, leaving whatever the piece held.
                if(pieceType == RAIL_KIND_8){                 // rail Type A
                    
                    vector.setY(vector.y + 1.0f);        // Raise the rail a full unit in Y axis 
                    
                                       
                    // no transformation required
                    if(rotation == 180.0f){
                        for(int j = 0; j < curves[crvs].count; ++j){
                            curves[crvs].corners[j].x = vector.x + curvePoints[j].x;
                            curves[crvs].corners[j].y = vector.y + curvePoints[j].y;
                            curves[crvs].corners[j].z = vector.z + curvePoints[j].z;
                                      
                        }   
                        
                    }else if(rotation == 270.0f){
                        for(int j = 0; j < curves[crvs].count; ++j){                            
                            
                          	transform.setIdentity();                          // Set Identity
                            // postRotate takes its angle in degrees followed by the axis
                            // components, here the pivot read from the level.
                            transform.postRotate( 90.0f, pivot.x, pivot.y, pivot.z); // Rotate about the target axis

                        	tmpPoint[0] = curvePoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = curvePoints[j].y;                // Target Vertex y
                            tmpPoint[2] = curvePoints[j].z;                // Target Vertex z
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            transform.transform(tmpPoint);

                            curves[crvs].corners[j].x = vector.x + tmpPoint[0];
                            curves[crvs].corners[j].y = vector.y + tmpPoint[1];
                            curves[crvs].corners[j].z = vector.z + tmpPoint[2];      
                            
                            
                        }
                        
                    }else if(rotation == 0.0f){
                        
                        for(int j = 0; j < curves[crvs].count; ++j){                          
                          	transform.setIdentity();                          // Set Identity
                            // A 180 degree turn about y maps (x, y, z) to (-x, y, -z). Example:
                            // the last curve point (43.47762, 0, -41.02317) becomes (-43.47762, 0,
                            // 41.02317) before the position is added.
                            transform.postRotate( 180.0f, 0.0f, 1.0f, 0.0f);
                            
                        	tmpPoint[0] = curvePoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = curvePoints[j].y;                // Target Vertex y
                            tmpPoint[2] = curvePoints[j].z;                // Target Vertex z
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            transform.transform(tmpPoint);
                            
                            curves[crvs].corners[j].x = vector.x + tmpPoint[0];
                            curves[crvs].corners[j].y = vector.y + tmpPoint[1];
                            curves[crvs].corners[j].z = vector.z + tmpPoint[2];       
                            
                        }
                        
                    }else if(rotation == 90.0f){
                        
                        for(int j = 0; j < curves[crvs].count; ++j){                           
                
                          	transform.setIdentity();                          // Set Identity
                            transform.postRotate( 270.0f, pivot.x, pivot.y, pivot.z);
                            
                        	tmpPoint[0] = curvePoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = curvePoints[j].y;                // Target Vertex y
                            tmpPoint[2] = curvePoints[j].z;                // Target Vertex z
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            transform.transform(tmpPoint);
                            
                            curves[crvs].corners[j].x = vector.x + tmpPoint[0];
                            curves[crvs].corners[j].y = vector.y + tmpPoint[1];
                            curves[crvs].corners[j].z = vector.z + tmpPoint[2];      
                                                        
                        }
                        
                    }
                    
                 // crvs advances even when the angle matched no branch, so every later curve still
                 // lands in its own slot.
                 crvs++;
                   
                }
                               
                // Switch placement follows the curve case step for step, using switchPoints.
                if(pieceType == 10){  // Type B Rail is a Switch
                    
                    vector.setY(vector.y + 1.0f);        // Raise the rail a full unit in Y axis 
                       
                    // no transformation required
                    if(rotation == 180.0f){
                        for(int j = 0; j < switches[swth].count; ++j){
                            switches[swth].corners[j].x = vector.x + this.switchPoints[j].x;
                            switches[swth].corners[j].y = vector.y + this.switchPoints[j].y;
                            switches[swth].corners[j].z = vector.z + this.switchPoints[j].z;
                                      
                        }   
                        
                    }else if(rotation == 270.0f){
                        for(int j = 0; j < switches[swth].count; ++j){                            
                            
                          	transform.setIdentity();                          // Set Identity
                            transform.postRotate( 90.0f, pivot.x, pivot.y, pivot.z); // Rotate about the target axis

                        	tmpPoint[0] = this.switchPoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = this.switchPoints[j].y;                // Target Vertex y
                            tmpPoint[2] = this.switchPoints[j].z;                // Target Vertex z
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            transform.transform(tmpPoint);

                            switches[swth].corners[j].x = vector.x + tmpPoint[0];
                            switches[swth].corners[j].y = vector.y + tmpPoint[1];
                            switches[swth].corners[j].z = vector.z + tmpPoint[2];      
                            
                            
                        }
                        
                    }else if(rotation == 0.0f){
                        
                        for(int j = 0; j < switches[swth].count; ++j){                          
                          	transform.setIdentity();                          // Set Identity
                            transform.postRotate( 180.0f, 0.0f, 1.0f, 0.0f);
                 
                           	tmpPoint[0] = this.switchPoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = this.switchPoints[j].y;                // Target Vertex y
                            tmpPoint[2] = this.switchPoints[j].z;                // Target Vertex z
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            transform.transform(tmpPoint);


                            switches[swth].corners[j].x = vector.x + tmpPoint[0];
                            switches[swth].corners[j].y = vector.y + tmpPoint[1];
                            switches[swth].corners[j].z = vector.z + tmpPoint[2];      
                       

                        }
                        
                    }else if(rotation == 90.0f){
                        
                        for(int j = 0; j < switches[swth].count; ++j){                           
                
                          	transform.setIdentity();                          // Set Identity
                            transform.postRotate( 270.0f, pivot.x, pivot.y, pivot.z);
                            
                        	tmpPoint[0] = this.switchPoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = this.switchPoints[j].y;                // Target Vertex y
                            tmpPoint[2] = this.switchPoints[j].z;                // Target Vertex z
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            transform.transform(tmpPoint);
                            
                            
                            switches[swth].corners[j].x = vector.x + tmpPoint[0];
                            switches[swth].corners[j].y = vector.y + tmpPoint[1];
                            switches[swth].corners[j].z = vector.z + tmpPoint[2];      

                        }
                        
                    }
                    
                    swth++;
                }
                               
                // Crossover placement follows the same angle table, using crossPoints.
                if(pieceType == 12){  // Type C Rail is a Crossover
                    
                    vector.setY(vector.y + 1.0f);        // Raise the rail a full unit in Y axis 
                       
                    // no transformation required
                    if(rotation == 180.0f){
                        for(int j = 0; j < crossovers[crss].count; ++j){
                            // At 180 degrees each corner slot is replaced with whatever vector.add
                            // returns. Every other branch writes x, y and z into the existing
                            // corner instead.
                            crossovers[crss].corners[j] = vector.add(crossPoints[j]); 
                        }   
                        
                    }else if(rotation == 270.0f){
                        for(int j = 0; j < crossovers[crss].count; ++j){                            
                            
                        	transform.setIdentity();                          // Set Identity
                            transform.postRotate( 90.0f, pivot.x, pivot.y, pivot.z); // Rotate about the target axis

                        	tmpPoint[0] = crossPoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = crossPoints[j].y;                // Target Vertex y
                            tmpPoint[2] = crossPoints[j].z;                // Target Vertex z
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            transform.transform(tmpPoint);

                            crossovers[crss].corners[j].x = vector.x + tmpPoint[0];
                            crossovers[crss].corners[j].y = vector.y + tmpPoint[1];
                            crossovers[crss].corners[j].z = vector.z + tmpPoint[2];      
                                                            
                        }
                        
                    }else if(rotation == 0.0f){
                        
                        for(int j = 0; j < crossovers[crss].count; ++j){                          
                          	transform.setIdentity();                          // Set Identity
                            transform.postRotate( 180.0f, 0.0f, 1.0f, 0.0f);
                 
                           	tmpPoint[0] = crossPoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = crossPoints[j].y;                // Target Vertex y
                            tmpPoint[2] = crossPoints[j].z;                // Target Vertex z
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            transform.transform(tmpPoint);


                            crossovers[crss].corners[j].x = vector.x + tmpPoint[0];
                            crossovers[crss].corners[j].y = vector.y + tmpPoint[1];
                            crossovers[crss].corners[j].z = vector.z + tmpPoint[2];          


                        }
                        
                    }else if(rotation == 90.0f){
                        
                        for(int j = 0; j < crossovers[crss].count; ++j){                           
                
                        	transform.setIdentity();                          // Set Identity
                            transform.postRotate( 270.0f, pivot.x, pivot.y, pivot.z);
                            
                        	tmpPoint[0] = crossPoints[j].x;                // Target Vertex x                        // Applying transformation to Local vertex
                            tmpPoint[1] = crossPoints[j].y;                // Target Vertex y
                            tmpPoint[2] = crossPoints[j].z;                // Target Vertex z
                            tmpPoint[3] = 0.0f;                               // Not Using w component
                            
                            transform.transform(tmpPoint);
                            
                            
                            crossovers[crss].corners[j].x = vector.x + tmpPoint[0];
                            crossovers[crss].corners[j].y = vector.y + tmpPoint[1];
                            crossovers[crss].corners[j].z = vector.z + tmpPoint[2];      
                            

                        }
                        
                    }
                    
                    ++crss;
                }
            }
            
            // Groups are built only after all pieces are placed; buildVertexArray, which the
            // constructor calls next, reads them.
            populateControlGroups();
            
        }catch(Exception ex){
            System.out.println(" cRail Cnt" + ex);
        }

       
    }
    
    
    // ---------- Build the flat vertex array from the placed rail pieces
    private void buildVertexArray(){
        
        // Two slots per straight and four per curve, switch and crossover. Example: one straight
        // and two curves give 2 + 8 = 10 slots, which railType 8 fills as vertices 0-9. When the
        // codes name fewer pieces, trailing slots stay at the origin. When they name more, the
        // fill stops at the first index past an array end and the exception is printed.
        int count = straightCount * 2 + curveCount * 4 + switchCount * 4 + crossCount * 4;
        vertices = new Vector3[count];
        
        try{
            
            // One cursor per piece kind, plus cR for the next free vertex slot. Each code consumes
            // the next unused piece of its kind in level order, whatever group it sits in, so all
            // groups share these cursors.
            int sC = 0;
            int cC = 0;
            int xC = 0;
            int sW = 0;
            int cR = 0;
            
            vertexTotal = count;
            
            // Slots get their own Vector3 objects and pieces are copied coordinate by coordinate,
            // so later changes to a piece do not move the vertices.
            for(int i = 0; i < count; ++i){
                vertices[i] = new Vector3(0.0f, 0.0f, 0.0f);
            }
            
            //------ Populate Array Data
            for(int i = 0; i < groupCount; ++i){
                // The number of entries comes from indices.length, not from the group's lastVertex
                // field.
                for(int j = 0; j < groups[i].indices.length; ++j){
            
                    // Codes 1 and 2: for a reversed straight, the two ends are swapped in the
                    // piece itself before copying.
                    if(groups[i].indices[j] == STRAIGHT_FORWARD  || groups[i].indices[j] == STRAIGHT_REVERSED ){
                        if(groups[i].indices[j] == STRAIGHT_FORWARD){
                                                         
                            // The copy length is read from piece 0 of the kind; every piece of a
                            // kind comes from the same no-argument constructor in buildFromTrack.
                            for(int k = 0; k < straights[0].size; ++k){
                                vertices[cR].x = straights[sC].points[k].x;
                                vertices[cR].y = straights[sC].points[k].y;
                                vertices[cR].z = straights[sC].points[k].z;
                                cR++;
                            }
                        }else{
                            
                            // Reversal mutates straights[sC] itself, so the piece keeps the
                            // swapped order for as long as the object lives.
                            reverseStraight(sC);
                             for(int k = 0; k < straights[0].size; ++k){
                                 
                                vertices[cR].x = straights[sC].points[k].x;
                                vertices[cR].y = straights[sC].points[k].y;
                                vertices[cR].z = straights[sC].points[k].z;
                                cR++;
                                
                            }
                        }
                        sC++;
                        
                    }
                    
                    if(groups[i].indices[j] == CURVE_FORWARD  || groups[i].indices[j] == CURVE_REVERSED ){
                        if(groups[i].indices[j] == CURVE_FORWARD){                                               
                            for(int k = 0; k < curves[0].count; ++k){
                                vertices[cR].x = curves[cC].corners[k].x;
                                vertices[cR].y = curves[cC].corners[k].y;
                                vertices[cR].z = curves[cC].corners[k].z;
                                cR++;
                            }
                        }else{
                            
                            reverseCurve(cC);
                            for(int k = 0; k < curves[0].count; ++k){
                                vertices[cR].x = curves[cC].corners[k].x;
                                vertices[cR].y = curves[cC].corners[k].y;
                                vertices[cR].z = curves[cC].corners[k].z;
                                cR++;
                            }
                        }
                        cC++;
                    }
                    
                    // Codes 5 and 6 select switches, with 6 reversing the corner order first;
                    // codes 7 and 8 below do the same for crossovers.
                    if(groups[i].indices[j] == SWITCH_FORWARD  || groups[i].indices[j] == RAIL_KIND_6 ){
                        if(groups[i].indices[j] == SWITCH_FORWARD){                                               
                            for(int k = 0; k < switches[0].count; ++k){
                                vertices[cR].x = switches[sW].corners[k].x;
                                vertices[cR].y = switches[sW].corners[k].y;
                                vertices[cR].z = switches[sW].corners[k].z;
                                cR++;
                            }
                        }else{
                            
                            reverseSwitch(sW);
                            for(int k = 0; k < switches[0].count; ++k){
                                vertices[cR].x = switches[sW].corners[k].x;
                                vertices[cR].y = switches[sW].corners[k].y;
                                vertices[cR].z = switches[sW].corners[k].z;
                                cR++;
                            }
                        }
                        sW++;
                    }
                    
                    if(groups[i].indices[j] == CROSSOVER_FORWARD  || groups[i].indices[j] == RAIL_KIND_8 ){
                        if(groups[i].indices[j] == CROSSOVER_FORWARD){                                               
                            for(int k = 0; k < crossovers[0].count; ++k){
                                vertices[cR].x = crossovers[xC].corners[k].x;
                                vertices[cR].y = crossovers[xC].corners[k].y;
                                vertices[cR].z = crossovers[xC].corners[k].z;
                                cR++;
                            }
                        }else{
                            
                            reverseCrossover(xC);
                            for(int k = 0; k < crossovers[0].count; ++k){
                                vertices[cR].x = crossovers[xC].corners[k].x;
                                vertices[cR].y = crossovers[xC].corners[k].y;
                                vertices[cR].z = crossovers[xC].corners[k].z;
                                cR++;
                            }
                        }
                        xC++;
                    }
                    
                        
                }
            }
            
        }catch(Exception ex){
            System.out.println("Rails Generate Vertices " + ex);
        }
        
    }
    
    
    
    /**
     * Zero until buildVertexArray runs, and it stays zero for a level with no counted rail piece.
     */
    public int getVertexTotal(){
        
        return vertexTotal;
    }
    
    
    
    // Control indexing groupings   
    private void populateControlGroups(){
        
        try{
        
    
        // Each branch sets groupCount, creates that many groups and gives each a vertex range and
        // entry codes, with consecutive groups following each other without gaps. The codes also
        // consume pieces of each kind in level order, so the level must hold at least as many
        // pieces of each kind as the codes name.
        if(railType == 4){
            groupCount = 3;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            // Each group covers consecutive vertex slots, from firstVertex (the first slot) to lastVertex
            // (the last one, inclusive). Its indices hold entry codes that buildVertexArray
            // expands in order. Here one forward straight fills 0-1, two reversed curves fill 2-9
            // and two forward curves fill 10-17, 18 vertices in all. The ranges must stay in step
            // with the codes, or the proximity checks read the wrong pieces or run past the array.
            groups[0].firstVertex = 0;
            groups[0].lastVertex = 1;
            groups[0].indices = new int[1];
            groups[0].indices[0] = 1;       
          
            groups[1].firstVertex = 2;
            groups[1].lastVertex = 9;
            groups[1].indices = new int[2];
            groups[1].indices[0] = 4;
            groups[1].indices[1] = 4;
            
            groups[2].firstVertex = 10;
            groups[2].lastVertex = 17;
            groups[2].indices = new int[2];
            groups[2].indices[0] = 3;
            groups[2].indices[1] = 3;
        
        }else if(railType == 7){
            // A single reversed switch fills vertices 0-3.
            groupCount = 1;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0;
            groups[0].lastVertex = 3;
            groups[0].indices = new int[1];
            groups[0].indices[0] = 6;       
            
            
        }else if(railType == 8){
            // One forward straight at 0-1, then two forward curves at 2-5 and 6-9.
            groupCount = 1;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0;
            groups[0].lastVertex = 9;
            groups[0].indices = new int[3];
            groups[0].indices[0] = 1;       
            groups[0].indices[1] = 3;
            groups[0].indices[2] = 3;    
            
        }else if(railType == 10){
            // Five reversed switches, four vertices each, fill 0-19 as one group.
            groupCount = 1;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0;
            groups[0].lastVertex = 19;
            groups[0].indices = new int[5];
            groups[0].indices[0] = 6;  
            groups[0].indices[1] = 6; 
            groups[0].indices[2] = 6; 
            groups[0].indices[3] = 6; 
            groups[0].indices[4] = 6; 
       
        }else if(railType == 11){
            // Two reversed crossovers fill 0-7 as one group, then two forward crossovers fill 8-15
            // as a second group.
            groupCount = 2;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0;
            groups[0].lastVertex = 7;
            groups[0].indices = new int[2];
            groups[0].indices[0] = 8;  
            groups[0].indices[1] = 8; 
             
            
            groups[1].firstVertex = 8;
            groups[1].lastVertex = 15;
            groups[1].indices = new int[2];
            groups[1].indices[0] = 7;  
            groups[1].indices[1] = 7;
            
        }else if(railType == 12){
            // Ten one-piece groups: a forward curve at 2-5 and another at 20-23, and a forward
            // straight in every other group, 24 vertices in all. Separate groups give each piece
            // its own end vertices for checkProximityGroups.
            groupCount = 10;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0;
            groups[0].lastVertex = 1;
            groups[0].indices = new int[1];
            groups[0].indices[0] = 1;  
            
            groups[1].firstVertex = 2;
            groups[1].lastVertex = 5;
            groups[1].indices = new int[1];
            groups[1].indices[0] = 3;  
            
            
            groups[2].firstVertex = 6;
            groups[2].lastVertex = 7;
            groups[2].indices = new int[1];
            groups[2].indices[0] = 1;  
            
            groups[3].firstVertex = 8;
            groups[3].lastVertex = 9;
            groups[3].indices = new int[1];
            groups[3].indices[0] = 1;  
            
            groups[4].firstVertex = 10;
            groups[4].lastVertex = 11;
            groups[4].indices = new int[1];
            groups[4].indices[0] = 1;  
            
            groups[5].firstVertex = 12;
            groups[5].lastVertex = 13;
            groups[5].indices = new int[1];
            groups[5].indices[0] = 1;  
            
            groups[6].firstVertex = 14;
            groups[6].lastVertex = 15;
            groups[6].indices = new int[1];
            groups[6].indices[0] = 1;  
            
            groups[7].firstVertex = 16;
            groups[7].lastVertex = 17;
            groups[7].indices = new int[1];
            groups[7].indices[0] = 1;  
            
            groups[8].firstVertex = 18;
            groups[8].lastVertex = 19;
            groups[8].indices = new int[1];
            groups[8].indices[0] = 1;  
            
            groups[9].firstVertex = 20;
            groups[9].lastVertex = 23;
            groups[9].indices = new int[1];
            groups[9].indices[0] = 3;  
            
          
        }else if(railType == 13){
            // Tracing the codes: switch 0-3, two reversed straights 4-7, two switches 8-15,
            // straight 16-17, two reversed crossovers 18-25 and two reversed straights 26-29, for
            // 30 vertices.
            groupCount = 1;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0;
            groups[0].lastVertex = 29;
            groups[0].indices = new int[10];
            groups[0].indices[0] = 5;  
            groups[0].indices[1] = 2;  
            groups[0].indices[2] = 2;  
            groups[0].indices[3] = 5;  
            groups[0].indices[4] = 5;  
            groups[0].indices[5] = 1;  
            groups[0].indices[6] = 8;  
            groups[0].indices[7] = 8; 
            groups[0].indices[8] = 2;  
            groups[0].indices[9] = 2;  
          
            
        }else if(railType == 14){
            // A reversed straight at 0-1, then six forward crossovers at 2-25. This railType also
            // skipped the level's first three straights, so the reversed straight is the fourth
            // straight in the level.
            groupCount = 1;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0;
            groups[0].lastVertex = 25;
            groups[0].indices = new int[7];
            groups[0].indices[0] = 2;  
            groups[0].indices[1] = 7; 
            groups[0].indices[2] = 7; 
            groups[0].indices[3] = 7; 
            groups[0].indices[4] = 7;
            groups[0].indices[5] = 7; 
            groups[0].indices[6] = 7; 

        }else if(railType == 16){
            // Reversed curve 0-3, forward curve 4-7 and reversed curve 8-11, each in its own
            // group.
            groupCount = 3;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0;
            groups[0].lastVertex = 3;
            groups[0].indices = new int[1];
            groups[0].indices[0] = 4; 
        
            groups[1].firstVertex = 4;
            groups[1].lastVertex = 7;
            groups[1].indices = new int[1];
            groups[1].indices[0] = 3; 
        
            groups[2].firstVertex = 8;
            groups[2].lastVertex = 11;
            groups[2].indices = new int[1];
            groups[2].indices[0] = 4; 
            
        }
        
        else if(railType == 18){
            // Straight 0-1, then crossovers alternating reversed and forward at 2-5, 6-9, 10-13
            // and 14-17. The level's first straight was skipped in buildFromTrack.
            groupCount = 5;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0; 
            groups[0].lastVertex = 1;
            groups[0].indices = new int[1];
            groups[0].indices[0] = 1;  
            
            groups[1].firstVertex = 2; 
            groups[1].lastVertex = 5;
            groups[1].indices = new int[1];
            groups[1].indices[0] = 8; 
            
            groups[2].firstVertex = 6; 
            groups[2].lastVertex = 9;
            groups[2].indices = new int[1];
            groups[2].indices[0] = 7; 
        
            groups[3].firstVertex = 10; 
            groups[3].lastVertex = 13;
            groups[3].indices = new int[1];
            groups[3].indices[0] = 8;
            
            groups[4].firstVertex = 14; 
            groups[4].lastVertex = 17;
            groups[4].indices = new int[1];
            groups[4].indices[0] = 7; 
       
        }else if(railType == 22){
            // Two forward curves at 0-7, then two reversed curves at 8-15, all in one group.
            groupCount = 1;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0; 
            groups[0].lastVertex = 15;
            groups[0].indices = new int[4];
            groups[0].indices[0] = 3;  
            groups[0].indices[1] = 3;  
            groups[0].indices[2] = 4;  
            groups[0].indices[3] = 4; 

            
        }else if(railType == 23){
            // Two reversed switches fill 0-7.
            groupCount = 1;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0; 
            groups[0].lastVertex = 7;
            groups[0].indices = new int[2];
            groups[0].indices[0] = 6;  
            groups[0].indices[1] = 6;  
        

            
        }else if(railType == 27){
            // Group 0 holds a forward and a reversed curve (0-7), group 1 two forward curves
            // (8-15) and group 2 one reversed curve (16-19), using curves 0 through 4 in order.
            groupCount = 3;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0; 
            groups[0].lastVertex = 7;
            groups[0].indices = new int[2];
            groups[0].indices[0] = 3;  
            groups[0].indices[1] = 4;  

            groups[1].firstVertex = 8; 
            groups[1].lastVertex = 15;
            groups[1].indices = new int[2];
            groups[1].indices[0] = 3;  
            groups[1].indices[1] = 3;  
            
            groups[2].firstVertex = 16; 
            groups[2].lastVertex = 19;
            groups[2].indices = new int[1];
            groups[2].indices[0] = 4;  

        }else if(railType == 28){
            // Same layout as railType 10: five reversed switches over 0-19.
            groupCount = 1;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0; 
            groups[0].lastVertex = 19;
            groups[0].indices = new int[5];
            groups[0].indices[0] = 6;  
            groups[0].indices[1] = 6;  
            groups[0].indices[2] = 6;  
            groups[0].indices[3] = 6;  
            groups[0].indices[4] = 6;  


        }else if(railType == 30){
            // Straight 0-1, five forward switches 2-21 and straight 22-23. The level's first two
            // straights were skipped.
            groupCount = 1;
            groups = new ElementIndex[groupCount];
            
            for(int i = 0; i < groupCount; ++i){
                groups[i] = new ElementIndex();
            }
            
            groups[0].firstVertex = 0; 
            groups[0].lastVertex = 23;
            groups[0].indices = new int[7];
            groups[0].indices[0] = 1;  
            groups[0].indices[1] = 5;  
            groups[0].indices[2] = 5;  
            groups[0].indices[3] = 5;  
            groups[0].indices[4] = 5;  
            groups[0].indices[5] = 5;  
            groups[0].indices[6] = 1;  

        }else{
          
            // Any other railType gets no groups, so groups stays null, buildVertexArray leaves
            // every vertex at the origin, and handleRail finds nothing to engage.
            groupCount = 0;
        }
        
        }catch(Exception ex){
            System.out.println(" Pupolate Control vertices" + ex); 
        }
        
    }  
    
    
    
    
    // Reverse a value in a placed curve entry
    private void reverseCurve(int index){
        // Swapping 0 with 3 and 1 with 2 reverses the four-point order in place, so a second call
        // on the same index restores the first order. An index past the array is printed here, not
        // thrown.
        try{
            Vector3 first = curves[index].corners[0];
            curves[index].corners[0] = curves[index].corners[3];
            curves[index].corners[3] = first;
            Vector3 second = curves[index].corners[1];
            curves[index].corners[1] = curves[index].corners[2];
            curves[index].corners[2] = second;
        }catch(Exception ex){
            System.out.println(" Rail Swap " + ex);
        }
        
    }
    
    /**
     * Swaps the two ends of one straight; like the other reverse methods, it changes the piece
     * object itself.
     */
    private void reverseStraight(int index){
        
        try{
            Vector3 first = straights[index].points[0];
            straights[index].points[0] = straights[index].points[1];
            straights[index].points[1] = first;
        }catch(Exception ex){
            System.out.println(" Rail Swap " + ex);
        }
        
    }
    
    // Reverse 4 point crossover
    private void reverseCrossover(int index){
        // The same four-point reversal as reverseCurve, but with no catch of its own, so a bad
        // index throws to buildVertexArray, whose catch prints it.
        Vector3 first = crossovers[index].corners[0];
        crossovers[index].corners[0] = crossovers[index].corners[3];
        crossovers[index].corners[3] = first;
        Vector3 second = crossovers[index].corners[1];
        crossovers[index].corners[1] = crossovers[index].corners[2];
        crossovers[index].corners[2] = second;
    }
    
    /**
     * The same reversal for switches, also relying on the caller's catch.
     */
    private void reverseSwitch(int index){
        Vector3 first = switches[index].corners[0];
        switches[index].corners[0] = switches[index].corners[3];
        switches[index].corners[3] = first;
        Vector3 second = switches[index].corners[1];
        switches[index].corners[1] = switches[index].corners[2];
        switches[index].corners[2] = second;
    }
    
    /**
     * Clears only the traversal index and engagement. Direction, both armed flags and the body's
     * pinned state keep their values, so a flag armed before the reset can still lead to an
     * engagement.
     */
    public void reset(){
    	currentIndex = 0;
    	engaged = false;
    	
    }
    
    
        
    //Update position in relation to rail vertices
    private void updateOrientation(PhysicsBody physicsBody){       
        
      
        // Precondition: vertices[currentIndex + 1] must exist for forward travel and
        // vertices[currentIndex] for reverse. The entry and step code keeps currentIndex below
        // groupEnd while engaged.
        try{    
            Vector3 position = physicsBody.getPosition();

            // Forward: heading is the unit vector from the body to the next vertex. Example: a
            // body at (0,0,0) with the next vertex at (0,0,-10) gives heading (0,0,-1).
            if(direction > 0){
                startPoint.set(position.x, position.y, position.z);
                endPoint.set(vertices[currentIndex + 1].x, vertices[currentIndex + 1].y, vertices[currentIndex + 1].z);
                
                startPoint.x = position.x;
                startPoint.y = position.y;
                startPoint.z = position.z;
                
                endPoint.x   = vertices[currentIndex + 1].x;
                endPoint.y   = vertices[currentIndex + 1].y;
                endPoint.z   = vertices[currentIndex + 1].z;	
                
                heading.x = endPoint.x - startPoint.x;
                heading.y = endPoint.y - startPoint.y;
                heading.z = endPoint.z - startPoint.z;

                float len = (float) Math.sqrt(heading.x * heading.x + heading.y * heading.y + heading.z * heading.z);
               
                // A body exactly on the vertex gives a zero vector, which is left undivided, so
                // the body's normal becomes zero too.
                if (len != 0.0f){   // Normalize Heading Vector
                    heading.x /= len;
                    heading.y /= len;
                    heading.z /= len;
                }

                physicsBody.setNormal(heading);

            }else{

                // Reverse: heading runs from the current vertex to the body. The body is given its
                // negation, which points from the body back toward that vertex, the way it
                // travels.
                startPoint.x = vertices[currentIndex].x;
                startPoint.y = vertices[currentIndex].y;
                startPoint.z = vertices[currentIndex].z;
                
                endPoint.x   = position.x;
                endPoint.y   = position.y;
                endPoint.z   = position.z;
                
                heading.x = endPoint.x - startPoint.x;
                heading.y = endPoint.y - startPoint.y;
                heading.z = endPoint.z - startPoint.z;

                float len = (float) Math.sqrt(heading.x * heading.x + heading.y * heading.y + heading.z * heading.z);
                
                if (len != 0.0f){   // Normalize Heading Vector
                    heading.x /= len;
                    heading.y /= len;
                    heading.z /= len;
                }
                
                // Reversed heading when moving backwards along the rail
                physicsBody.setNormal(heading.negated());
           }
            
        }catch(Exception ex){
            System.out.println("Excep in Interpolator " + ex);
        }
               
    }
    
    
   
    // ============== Distance from physics body 
    private float railOffset(int index, PhysicsBody physicsBody){
        Vector3 point       = physicsBody.getPosition();              
        float   distance    = 0.0f;
        // Two fresh vectors are created on every call, and stepAlongRail calls this twice per
        // tick.
        Vector3 normal      = new Vector3(0.0f, 0.0f, 0.0f);
        Vector3 planePoint  = new Vector3(0.0f, 0.0f, 0.0f);
        Vector3 vertex      = vertices[index];
        

            // normal is the unit vector from endPoint to startPoint as last set by
            // updateOrientation. The result is the body's signed distance from the plane through
            // vertices[index] with that normal. Example: startPoint (0,0,10) and endPoint at the
            // origin give normal (0,0,1); with the vertex at the origin, a body at (0,0,-1)
            // returns -1, meaning it has gone past the vertex.
            normal.x = (startPoint.x - endPoint.x);
            normal.y = (startPoint.y - endPoint.y);
            normal.z = (startPoint.z - endPoint.z);

            float len = (float) Math.sqrt(normal.x * normal.x + normal.y * normal.y + normal.z * normal.z);                                  //Normailze the vector
            if (len != 0.0f){
                normal.x /= len;
                normal.y /= len;
                normal.z /= len;
            }
            // planePoint starts at zero, so these three lines leave it at zero, and planePoint then becomes a
            // copy of the vertex.
            planePoint.x = planePoint.y * 0.0f - planePoint.z * -1.0f;
            planePoint.y = planePoint.z * 0.0f - planePoint.x * 0.0f;
            planePoint.z = planePoint.x * -1.0f - planePoint.y * 0.0f;

            planePoint.x = vertex.x + planePoint.x;
            planePoint.y = vertex.y + planePoint.y;
            planePoint.z = vertex.z + planePoint.z;
        // For the unit normal n this is n·(p - v), the signed distance of the body from the plane.
        // When startPoint equals endPoint the normal stays zero and the result is 0, which neither
        // step test treats as passing.
        distance = normal.dot(point) + -normal.dot(planePoint);
        
        return distance;

    }

    
    // ========== Walk Along rail is based on Vectors Left and Right
    private void  stepAlongRail(PhysicsBody physicsBody){
        
        // Both offsets are taken every tick, though forward travel uses only nextOffset and
        // reverse only currentOffset, both measured with the normal from the last
        // updateOrientation call. With direction 0 neither branch acts.
        float nextOffset = railOffset(currentIndex + 1, physicsBody);
        float currentOffset = railOffset(currentIndex, physicsBody);
        
            // In forward travel startPoint is the body as it was at the last orientation update
            // and endPoint is the next vertex. nextOffset therefore turns negative once the body passes
            // that vertex. Passing vertex groupEnd releases the body instead of advancing.
            if(nextOffset < 0.0f && direction > 0){
                if((currentIndex + 1) == groupEnd){  // Not Inclusive and Rail about to be resolved
                        physicsBody.setPinned(false);
                        engaged = false;	
                }else{
                    // Moving on re-runs updateOrientation, which sets startPoint to the body's
                    // present position, so the next plane test is measured from where the body
                    // crossed.
                    currentIndex++;
                    updateOrientation(physicsBody);
                }
            }else{
                // In reverse travel normal points from the body toward the current vertex, so currentOffset
                // turns positive once the body passes it. Passing groupStart releases the body. A
                // release leaves direction as it was.
                if(currentOffset > 0.0f && direction < 0){
                    // Reverse entries start at or below groupEnd - 1 and step down, so the body is
                    // released only after passing the group's first vertex.
                    if(currentIndex == groupStart){
                        physicsBody.setPinned(false);
                        engaged = false;
                    }else{
                        currentIndex--;
                        updateOrientation(physicsBody);
                                                
                    }
                }
            }
    }
    
  
   
    
    // ==========  User Input controlled Movement Herein ===================
	private void  steerByInput(PhysicsBody physicsBody, boolean right, boolean left, boolean down, boolean up){
        
        // The step runs before input is read, so the heading tested below already reflects any
        // vertex change made this tick.
        stepAlongRail(physicsBody);
        
        // Only one input acts per tick, in the order right, left, down, up. Each calls its camera
        // move first, then compares the camera vector with heading. A high enough dot pushes
        // forward. A dot of -0.707 or less, a gap of about 135 degrees or wider, pushes backward.
        // Anything between adds no force and leaves direction unchanged.
        if(right){
               
        	   core.GameCanvas.panCameraRight();
        	   
        	   // Right and left test cameraRigY, while down and up test cameraRig. The force added
        	   // is the camera vector as stored, not the normalized one used for the test.
        	   float dot = core.GameCanvas.cameraRigY.normalized().dot(heading);
               
        	   
               // Right needs 0.61 to go forward where the other three inputs need 0.5. Example: a
               // dot of 0.55 moves nothing on right, while the same dot on left pushes forward.
               if(dot >= 0.61f){
                   direction = 1;
                   physicsBody.addForce(core.GameCanvas.cameraRigY);
                   physicsBody.setNormal(heading);
               }else{
                   
                   // Setting direction here does not call updateOrientation, so startPoint and
                   // endPoint keep their last layout until stepAlongRail next changes vertex.
                   if(dot <= -0.707f){
                       direction = -1;
                       physicsBody.addForce(core.GameCanvas.cameraRigY);
                       physicsBody.setNormal(heading.negated());
                   }
               }
            
          }else{
              
           if(left){
            
        	core.GameCanvas.panCameraLeft();
            float dot = core.GameCanvas.cameraRigY.normalized().dot(heading);
            
            if(dot >= 0.500f){
                physicsBody.addForce(core.GameCanvas.cameraRigY);
                direction = 1;
                physicsBody.setNormal(heading);
            }else{
                if(dot <= -0.707f){
                    physicsBody.addForce(core.GameCanvas.cameraRigY);
                    direction = -1;
                    physicsBody.setNormal(heading.negated());
                 }
            }
               
           }else{
               if(down){
                   
                   core.GameCanvas.tiltCameraDown();
                  
                   
                   float dot = core.GameCanvas.cameraRig.normalized().dot(heading);
                   
                   // Down tests the backward case first; the two ranges cannot overlap, so the
                   // order does not change the result.
                   if(dot <= -0.707){
                       physicsBody.addForce(core.GameCanvas.cameraRig);
                       direction = -1;
                       physicsBody.setNormal(heading.negated());
                   }else{              
                           if(dot >= 0.5f){
                               physicsBody.addForce(core.GameCanvas.cameraRig);
                               direction = 1;
                               physicsBody.setNormal(heading);
                           }
                   }
                   
               }else if(up){
                   
                  core.GameCanvas.tiltCameraUp();
                   
                   float dot = core.GameCanvas.cameraRig.normalized().dot(heading);
                   
                   if(dot >= 0.5f){
                       direction = 1;
                       physicsBody.addForce(core.GameCanvas.cameraRig);
                       physicsBody.setNormal(heading);
                    }else{
                       if(dot <= -0.707f){
                           direction = -1;
                           physicsBody.addForce(core.GameCanvas.cameraRig);
                           physicsBody.setNormal(heading.negated());
                        }
                   }
               }
           }
        }
        
    }
    
    
    
    
    
    // ======== Game-world Loop Code here ==== Exposed to the Game Loop ======================
    public  void    handleRail(PhysicsBody physicsBody,  boolean right, boolean left, boolean down, boolean up, int contactType){
        
    	try{
            // contactType is the piece-type code of the level record the body touches, handed on to the
            // checks.
            if(this.vertexTotal > 0 && !engaged){
                // Group ends are tried first; the per-vertex search runs only when no group end
                // engaged the body.
                checkProximityGroups(physicsBody, contactType);
                if(!engaged){
                    checkNearbyPoints(physicsBody, contactType);

                }
                // The body is pinned after any attempt and then unpinned below, in the same call,
                // if nothing engaged, so it stays pinned across ticks only while engaged.
                physicsBody.setPinned(true);
            }

            // A body engaged this tick is steered in the same call.
            if(engaged){
                steerByInput(physicsBody, right, left, down, up);
            }else{
                // With no vertices this branch runs on every call, so the body is always unpinned.
                physicsBody.setPinned(false);

            }
        }catch(Exception ex){
            System.out.println( " Rail Handler1 " + ex);
        }
    }
    
    
    
    
    // ============== Check proximity to closest Vertex per each group of control vector
    private void checkProximityGroups(PhysicsBody physicsBody, int type){
    	
        // Tests each group's first and last vertex in turn. The squared distances go into
        // startDistSq and endDistSq and the flags into frontArmed and rearArmed, all of them
        // fields, so the last group tested leaves its values behind.
        try{
            
            Vector3 position    = physicsBody.getPosition();                                                   // Cache Current Physics Body Global position
            int firstIndex      = 0;
            int endIndex        = 0;
            
            // The loop goes on after an engagement, but later groups in the same pass cannot
            // engage: the flags were cleared, and arming needs at least 225 while engaging needs
            // under 121 or 100.
            for(int h = 0; h < groupCount; ++h){
                
                // As the names say, firstVertex is the group's first vertex and lastVertex is the
                // index of its last vertex, both into vertices. For rail type 4, group 1 has
                // firstVertex 2 and lastVertex 9 and holds two reversed curves, which fill vertices 2 to
                // 9.
                firstIndex  = groups[h].firstVertex;                                                           // First vertex in Control Group
                endIndex    = groups[h].lastVertex;                                                            // End vertex in Control Group 
                
                // First Check Start Point of each Collection  
                tmpVec.x = position.x - vertices[firstIndex].x;
    			tmpVec.y = position.y - vertices[firstIndex].y;
    			tmpVec.z = position.z - vertices[firstIndex].z;
                
                
    			startDistSq = tmpVec.x * tmpVec.x + tmpVec.y * tmpVec.y + tmpVec.z * tmpVec.z;
                
                // Then the end point of the collection
                tmpVec.x = position.x - vertices[endIndex].x;
    			tmpVec.y = position.y - vertices[endIndex].y;
    			tmpVec.z = position.z - vertices[endIndex].z;
			
    			this.endDistSq = tmpVec.x * tmpVec.x + tmpVec.y * tmpVec.y + tmpVec.z * tmpVec.z;
    			
                                
    			// Arming needs a squared distance strictly between 225 and 381, from 15 units to
    			// about 19.5 units. Engaging needs under 121 (11 units) at the start or under 100
    			// (10 units) at the end. A body therefore has to be seen in that ring on an
    			// earlier tick or group before it can attach.
    			if(!frontArmed && (this.startDistSq > 225.0f  && this.startDistSq  < 381.0f) ) {   // is the Start Of rail not yet Ready for connection
    				frontArmed = true; 
    			}else{
                    
    				// This runs whenever the front test fails, including when frontArmed is
    				// already set, so at most one flag is armed per group test.
    				if(!rearArmed && (this.endDistSq  > 225.0f  && this.endDistSq < 381.0f) ){
                        GameCanvas.logMessage(" Door Opened  At Rear Rail end++++++++++++++              ++++++++++++++++++++");
    					rearArmed = true;
    				} 
    			}
    			
    			// The forward test comes first, so when both ends qualify the body enters at the
    			// group's start.
    			if(startDistSq < 121.0f  &&  frontArmed){
    				
    				// Only contact with a level piece of type 6, 8, 10 or 12 lets an armed, close
    				// body attach; otherwise the flags stay set for later ticks.
    				if (type == RAIL_KIND_6 || type == RAIL_KIND_8 || type == 10 || type == 12) {
                        
                        direction   = 1;
                        this.engaged     = true;
                        this.frontArmed  = false;
                        this.rearArmed   = false;
                        
                        groupStart  = firstIndex;
                        groupEnd    = endIndex; 
                        
                        // Mark indices for active rail Collection
                        currentIndex = groupStart;
                        
                        // Put the object on Rail
                        updateOrientation(physicsBody);
                    }
                   
				}else if(endDistSq < 100.0f  && rearArmed) {
                    
                    if (type == RAIL_KIND_6 || type == RAIL_KIND_8 || type == 10 || type == 12) {
                        direction   = -1;
                        this.engaged     = true;
                        this.frontArmed  = false;
                        this.rearArmed   = false;
                        
                        groupStart  = firstIndex;
                        groupEnd    = endIndex; 
                        // Reverse entry starts one below groupEnd so that currentIndex + 1 stays
                        // inside the group, and updateOrientation then aims the body at
                        // vertices[groupEnd - 1].
                        currentIndex = groupEnd - 1;
                        updateOrientation(physicsBody);
                        GameCanvas.logMessage( groupEnd + "--------- REAR End  ENTRY------" + groupStart +" Set "  + (h + 1));
                               
                     }
                }
              
            }
            
            
        }catch(Exception ex){
            System.out.println(" Check Proximity " + ex);
        }  
	}
    
    
    
    
    
    
    // ===============================Check Proximity to each Vertex point
    private void checkNearbyPoints(PhysicsBody physicsBody, int type){	
        
        try{
            
            Vector3 position    = physicsBody.getPosition();                                                   // Cache Current Physics Body Global position
            int firstIndex      = 0;
            int endIndex        = 0;
            
            // Here the contact type is checked once for the whole search rather than at each
            // engagement.
            if (type == RAIL_KIND_6 || type == RAIL_KIND_8 || type == 10 || type == 12) {
                
                for(int h = 0; h < groupCount; ++h){                                                           
                
                    firstIndex  = groups[h].firstVertex;                                                     
                    endIndex    = groups[h].lastVertex;                                                          
                   
                    // Unlike the group check, this loop stops before vertex endIndex, so every
                    // tested vertex has a following one for forward travel.
                    for(int i = firstIndex; i < endIndex; ++i){
                        
                        tmpVec.x = position.x - vertices[i].x;
                        tmpVec.y = position.y - vertices[i].y;
                        tmpVec.z = position.z - vertices[i].z;


                        startDistSq = tmpVec.x * tmpVec.x + tmpVec.y * tmpVec.y + tmpVec.z * tmpVec.z;

                        
                        tmpVec.x = position.x - vertices[i].x;
                        tmpVec.y = position.y - vertices[i].y;
                        tmpVec.z = position.z - vertices[i].z;

                        
                        // Both squared distances are measured to the same vertex i, so the two
                        // values are equal. A distance under 100 then also passes the forward
                        // test, so the reverse branch can act only when frontArmed is false.
                        endDistSq = tmpVec.x * tmpVec.x + tmpVec.y * tmpVec.y + tmpVec.z * tmpVec.z;

                        // Because both distances are the same, the rear test in the else branch
                        // can arm only when frontArmed is already set.
                        if(!frontArmed && (startDistSq > 225.0f  && startDistSq  < 381.0f) ) {
                            frontArmed = true; 
                        }else{
                            if(!rearArmed && (endDistSq  > 225.0f  && endDistSq < 381.0f) ){
                                rearArmed = true;
                            } 
                        }

                        // Both branches take i, the vertex found close, as currentIndex and the
                        // whole group as bounds. i is below endIndex, so currentIndex + 1 still
                        // lies in the group.
                        if(startDistSq < 121.0f  &&  frontArmed){

                                direction   = 1;
                                this.engaged     = true;
                                this.frontArmed  = false;
                                this.rearArmed   = false;

                                groupStart  = firstIndex;
                                groupEnd    = endIndex; 

                                // Mark indices for active rail Collection
                                currentIndex = i;
                                // Put the object on Rail
                                updateOrientation(physicsBody);

                        }else if(endDistSq < 100.0f  && rearArmed) {

                            if (type == RAIL_KIND_6 || type == RAIL_KIND_8 || type == 10 || type == 12) {
                                direction   = -1;
                                this.engaged     = true;
                                this.frontArmed  = false;
                                this.rearArmed   = false;

                                groupStart  = firstIndex;
                                groupEnd    = endIndex; 
                                // Unlike the group check, which starts reverse travel at groupEnd
                                // - 1, this sets currentIndex to i, so the body heads back toward
                                // vertex i itself.
                                currentIndex = i;
                                updateOrientation(physicsBody);

                             }
                        }
                    }

                }
            }
            
            }catch(Exception ex){
            System.out.println(" Check Proximity " + ex);
        }
    
    }
    
    
    
    /**
     * Drops every reference the object holds. Counts such as vertexTotal, groupCount and the piece
     * counts keep their values, and the loops here use them as bounds.
     */
    public void dispose(){
        
        int i = 0;
         
        this.endPoint = null;
        this.startPoint = null;
        this.heading = null;
        this.track = null;
        
        for(i = 0; i < this.vertexTotal; ++i){
        	
        	this.vertices[i] = null;
        	
        }
       
        this.vertices = null;
        this.transform = null;
        this.tmpPoint = null; 
        
        // The fixed bounds 2 and 4 match the sizes of the shape tables filled in the constructor.
        for(i = 0; i < 2; ++i){
        	this.straightPoints[i] = null;
        }
        
        this.straightPoints = null;
         
        for(i = 0; i < 4; ++i){
        	this.curvePoints[i] = null;
        }
        this.curvePoints = null;
        
        
        for(i = 0; i < 4; ++i){
        	this.switchPoints[i] = null;
        }
        this.switchPoints = null;
        
        for(i = 0; i < 4; ++i){
        	this.crossPoints[i] = null;
        }
        this.crossPoints = null;
        
        
        // Each piece clears or releases its own points before its slot is nulled; the null checks
        // cover arrays that were never created.
        if(this.straights != null){
        	for(i = 0 ; i < this.straightCount; ++i){
                this.straights[i].clear();
                this.straights[i] = null;
            }
        }
        
        this.straights = null;
        
        if(this.curves != null){
        	  for(i = 0; i < this.curveCount; ++i){
        	  this.curves[i].release();
        	   this.curves[i] = null;
        	  }
        }
        
        this.curves = null;
       
        if(this.switches != null){
      	  for(i = 0; i < this.switchCount; ++i){
      	  this.switches[i].release();
      	   this.switches[i] = null;
      	  }
      }
      
      this.switches = null;
      
      
      if(this.crossovers != null){
    	  for(i = 0; i < this.crossCount; ++i){
        	  this.crossovers[i].release();
        	   this.crossovers[i] = null;
        	  }
      }
      
      
      this.crossovers = null;
      
      // When railType had no layout, groupCount is 0 and this loop never touches the null groups
      // array.
      for(i = 0; i < this.groupCount; ++i){
    	  groups[i].indices = null;
    	  groups[i] = null;
      }
      this.groups = null;
        
    }
        
}
