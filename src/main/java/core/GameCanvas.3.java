/*
 * Builds an M3G scene for a level from the level info, then creates the game-state arrays that
 * track each kind of object. buildScene walks the info records once. For each record it takes a
 * pooled node from elems by node type, positions, orients and configures it, and adds it to
 * sceneGroup along with companion nodes for some types. It also counts how many objects of each
 * kind appear. loadLevel must run afterwards: it sizes its arrays from those counts, resets the
 * pool counters, and walks the same records again to store each object's info index, set up
 * actors, tiles, emitters and joint markers, and put the blast mesh and particles into world2. The
 * elems pools, sceneGroup and the count fields are the state the two passes share.
 */
package core;

import com.InfoReader;
import com.Joint;
import com.LevelData;
import com.ParticleEmitter;
import com.Vec3;
import elems.Actor;
import elems.NodeGroup;
import elems.Piece;
import elems.Tile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.World;

public class GameCanvas extends Canvas
{
    /**
     * Second world, shared statically. loadLevel moves the blast mesh into it and adds every tile
     * emitter's particle nodes to it.
     */
    public static World world2;
    public World world;
    private Image image;
    private Image2D particleImage;
    public Graphics3D g3d;
    /**
     * Scratch vector reused by loadLevel, first as the joint distance delta and then as the size
     * passed to Actor.setup, so its contents change from record to record.
     */
    private Vec3 tempVector;
    /**
     * Info index of the last type 13 record seen by loadLevel.
     */
    public int targetIndex = 0;
    /**
     * Info index of the last type 20 record seen by loadLevel.
     */
    public int missCount = 0;
    /**
     * Info index of the last type 19 or type 23 record seen by loadLevel.
     */
    public int ballIndex = 0;
    Appearance particleAppearance;
    Mesh blastMesh;
    LevelData levelData;
    /**
     * Cleared and refilled by loadLevel with one entry per type 14 record, mapping its ordinal to
     * levelData.nodeIds at that ordinal.
     */
    NodeGroup elemsManager;
    InfoReader info;
    /**
     * One Actor per type 21 or 22 record, in record order.
     */
    Actor[] actorsA;
    /**
     * One Actor per type 16 or 17 record, in record order.
     */
    Actor[] actorsB;
    /**
     * Built by loadLevel at the position of the type 13 record, using levelData.ballSize.
     */
    Joint blast;
    Joint[] crateObjects;
    Joint[] barrels;
    Joint[] doorObjects;
    Joint[] jointsB;
    /**
     * One entry per crate, set to 0 on every load.
     */
    int[] crateStates;
    float factor;
    /**
     * Info index of each type 25 record, in record order.
     */
    int[] levelRecords;
    /**
     * For a closed trigger, its ordinal among the closed ones. Open triggers keep the 0 set during
     * initialisation.
     */
    int[] hitCounts;
    /**
     * Every entry starts true on load.
     */
    boolean[] lightFlags;
    /**
     * Counts type 25 records. This field and the other counts that size loadLevel's arrays
     * (checkpoint, countA, countB, extraCount, tileCount, emitterCount) are only ever incremented
     * in buildScene; neither method resets them.
     */
    int actorCountA;
    /**
     * Info index of each type 14 record, in record order.
     */
    int[] spawnTimes;
    int checkpoint;
    /**
     * Ordinal of each type 21 or 22 record within its own type.
     */
    int[] flyingSlots;
    /**
     * Info index of each type 21 or 22 record.
     */
    int[] switchSlots;
    int countA;
    /**
     * Ordinal of each type 16 or 17 record within its own type.
     */
    int[] bumperIds;
    /**
     * Holds the info index of each type 16 or 17 record.
     */
    int[] bumperTypes;
    int countB;
    int extraCount;
    /**
     * For each type 26 to 34 record, the node type times 10 plus the record's ordinal within its
     * type.
     */
    int[] driftTimers;
    /**
     * Info index of each type 26 to 34 record.
     */
    int[] randomizeTimers;
    float[] driftTrigs;
    int tileCount;
    /**
     * Info index of each type 24 record, in record order.
     */
    int[] comboTable;
    Tile[] tiles;
    boolean[] animatedToggle;
    public int emitterCount;
    Piece[] emitters;
    int ejectTimer;
    /**
     * buildScene sets this to the info index of the last type 23 record.
     */
    int extraBalls;
    /**
     * Parent of every node that buildScene and the joint marker code place.
     */
    Group sceneGroup;
    /**
     * loadLevel combines this with levelIndex3 to choose per-level tile setup values.
     */
    public static byte worldIndex;
    public static byte levelIndex3 = 1;
    /**
     * Node pools indexed by node type. Each pool's count is the next free node and the number
     * placed so far.
     */
    SpriteGroup[] elems;

    // Places every node from the level info into the scene group and counts
    // the objects of each kind, so that loadLevel can size its arrays.
    public void buildScene()
    {
        Vec3 v;

        int sceneState = 0;

        int tempLights = 0;

        float tempColor = 0.0f;

        Vec3 f = new Vec3( 0.0f, 0.0f, 0.0f );
        Vec3 f2 = new Vec3( 0.0f, 0.0f, 0.0f );

        // Clear node counters
        int batchSize = info.size();
        // Resets the counter of every type that appears in the info, so that count can serve both
        // as the next free node and as the record's ordinal within its type.
        for( int b = 0; b < batchSize; b++ )
        {
            int type = info.typeAt( b );
            elems[ type ].count = 0;
        }
        // The companion types (35 to 40) and the joint marker types 18 and 55 are placed alongside
        // other records and may never appear as a record type, so their counters are cleared
        // explicitly.
        elems[ 36 ].count = 0;
        elems[ 37 ].count = 0;
        elems[ 38 ].count = 0;
        elems[ 39 ].count = 0;
        elems[ 35 ].count = 0;
        elems[ 40 ].count = 0;
        elems[ 38 ].count = 0;
        elems[ 39 ].count = 0;
        elems[ 55 ].count = 0;
        elems[ 18 ].count = 0;

        // Do basic loop thru the info to get coordinates, by type
        for( int i = 0; i < batchSize; i++ )
        {
            int nodeType = info.typeAt( i );

            // Each record supplies a position, a rotation axis, and an angle in degrees that
            // setOrientation takes directly.
            v = info.positionAt( i );

            f = info.rotationAt( i );

            float angle = info.angleAt( i );

            if( nodeType == 16 )
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 2 );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setPickingEnable( false );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setRenderingEnable( true );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setTranslation( v.x,
                                                                                   v.y + 2,
                                                                                   v.z );
                // countB sizes the bumper arrays that loadLevel fills.
                countB++;
            }
            else if( nodeType == 17 )
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 2 );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setPickingEnable( false );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setRenderingEnable( true );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setTranslation( v.x, v.y + 2, v.z );

                countB++;
            }

            // Every node is first given its record's position. The type-specific blocks below may
            // shift it.
            elems[ nodeType ].nodes[ elems[ nodeType ].count ].setTranslation( v.x, v.y, v.z );

            // Orientation is applied only when the rotation's axisFlag is nonzero. Otherwise the
            // pooled node keeps whatever orientation it already had.
            if( f.axisFlag() != 0 )
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setOrientation( angle,
                                                                                   f.x,
                                                                                   f.y,
                                                                                   f.z );
            }

            elems[ nodeType ].nodes[ elems[ nodeType ].count ].setRenderingEnable( true );

            elems[ nodeType ].nodes[ elems[ nodeType ].count ].setPickingEnable( true );

            // Back-face culling is turned on in the first appearance of every type except 15.
            if( nodeType != 15 )
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].getAppearance( 0 ).getPolygonMode().setCulling( PolygonMode.CULL_BACK );
            }

            // Hidden nodes
            if( ( nodeType == 6 ) ||
                ( nodeType == 8 ) ||
                ( nodeType == 10 ) ||
                ( nodeType == 12 ) )
            {
                // Types 6, 8, 10 and 12 are kept out of rendering but stay pickable.
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 2 );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setRenderingEnable( false );
            }
            else if( ( nodeType == 5 ) || ( nodeType == 7 ) || ( nodeType == 9 ) || ( nodeType == 11 ) )
            {
                // Types 5, 7, 9 and 11 are rendered but cannot be picked.
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 2 );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setPickingEnable( false );
            }

            // Types 21 and 22 are lifted 2 units and reset to a zero-degree rotation whatever the
            // record says. They are counted into countA, which sizes the actor A arrays.
            if( ( nodeType == 21 ) || ( nodeType == 22 ) )
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 2 );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setPickingEnable( false );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setTranslation( v.x, v.y + 2, v.z );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setOrientation( 0, 0, 1, 0 );

                countA++;
            }
            else if( nodeType == 25 )
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 2 );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setPickingEnable( false );

                // An open trigger gets node type 36, a closed one type 37
                if( levelData.triggers[ elems[ nodeType ].count ].open )
                {
                    elems[ 36 ].nodes[ elems[ 36 ].count ].setScope( 2 );
                    elems[ 36 ].nodes[ elems[ 36 ].count ].setTranslation( v.x, v.y + 0, v.z );
                    elems[ 36 ].nodes[ elems[ 36 ].count ].setRenderingEnable( true );
                    elems[ 36 ].nodes[ elems[ 36 ].count ].setPickingEnable( false );

                    // Companion nodes must be added to sceneGroup here, because the common add at
                    // the end of the loop only adds the record's own node.
                    sceneGroup.addChild( elems[ 36 ].nodes[ elems[ 36 ].count ] );
                    elems[ 36 ].count++;
                }
                else
                {
                    elems[ 37 ].nodes[ elems[ 37 ].count ].setScope( 2 );
                    elems[ 37 ].nodes[ elems[ 37 ].count ].setTranslation( v.x, v.y + 0, v.z );
                    elems[ 37 ].nodes[ elems[ 37 ].count ].setRenderingEnable( true );
                    elems[ 37 ].nodes[ elems[ 37 ].count ].setPickingEnable( false );

                    sceneGroup.addChild( elems[ 37 ].nodes[ elems[ 37 ].count ] );
                    elems[ 37 ].count++;
                }
                // actorCountA sizes levelRecords, hitCounts and lightFlags.
                actorCountA++;
            }
            else if( nodeType == 23 )
            {
                // preRotate applies the 180-degree flip about X on top of any orientation set
                // earlier in this pass.
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 1 );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setPickingEnable( false );

                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setTranslation( v.x, v.y + 2, v.z );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].preRotate( 180, 1, 0, 0 );

                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setRenderingEnable( true );

                extraBalls = i;
            }
            else if( nodeType == 24 )
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 2 );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setPickingEnable( false );

                // When the rotation has a Y component, the node is pushed 15 units along an axis
                // chosen by the angle: 180 gives x+15, 90 gives z+15, 0 gives x-15, 270 gives
                // z-15. A record at x=100 with angle 0 ends at x=85. Any other angle keeps the
                // position.
                if( angle == 180 && f.y != 0 )
                {
                    elems[ nodeType ].nodes[ elems[ nodeType ].count ].setTranslation( v.x + 15.0f, v.y, v.z );
                }
                else if(  angle == 90 && f.y != 0 )
                {
                    elems[ nodeType ].nodes[ elems[ nodeType ].count ].setTranslation( v.x, v.y, v.z + 15.0f );
                }
                else if(  angle == 0 && f.y != 0 )
                {
                    elems[ nodeType ].nodes[ elems[ nodeType ].count ].setTranslation( v.x - 15.0f, v.y, v.z );
                }
                else if(  angle == 270 && f.y != 0 )
                {
                    elems[ nodeType ].nodes[ elems[ nodeType ].count ].setTranslation( v.x, v.y, v.z - 15.0f );
                }


                // Without a Y component the type 24 node itself is hidden, but its two companions
                // below are still rendered.
                if( f.y != 0.0f )
                {

                    elems[ nodeType ].nodes[ elems[ nodeType ].count ].setOrientation( angle,
                                                                                       f.x,
                                                                                       f.y,
                                                                                       f.z );

                }
                else
                {
                    elems[ nodeType ].nodes[ elems[ nodeType ].count ].setRenderingEnable( false );
                }

                // Each type 24 record gets one node 38 and one node 39 at its unshifted position.
                // loadLevel later orients them by the same ordinal, so both walks must meet type
                // 24 records in the same order.
                elems[ 38 ].nodes[ elems[ 38 ].count ].setScope( 2 );
                elems[ 38 ].nodes[ elems[ 38 ].count ].setTranslation( v.x, v.y + 0, v.z );
                elems[ 38 ].nodes[ elems[ 38 ].count ].setRenderingEnable( true );
                elems[ 38 ].nodes[ elems[ 38 ].count ].setPickingEnable( true );

                sceneGroup.addChild( elems[ 38 ].nodes[ elems[ 38 ].count ] );
                elems[ 38 ].count++;
                elems[ 39 ].nodes[ elems[ 39 ].count ].setScope( 2 );
                elems[ 39 ].nodes[ elems[ 39 ].count ].setTranslation( v.x, v.y + 0, v.z );
                elems[ 39 ].nodes[ elems[ 39 ].count ].setRenderingEnable( true );
                elems[ 39 ].nodes[ elems[ 39 ].count ].setPickingEnable( true );

                sceneGroup.addChild( elems[ 39 ].nodes[ elems[ 39 ].count ] );
                elems[ 39 ].count++;

                // tileCount sizes comboTable, tiles and animatedToggle.
                tileCount++;

            }
            else if( nodeType >= 26 && nodeType <= 34 )
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 1 );
                // Types 26 to 34 are counted together, and the total sizes the three drift arrays.
                extraCount++;
            }
            else if( nodeType == 14 )
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 1 );
                // checkpoint counts type 14 records and sizes spawnTimes and the elemsManager
                // entries.
                checkpoint++;
            }
            else if( nodeType == 15 )
            {
                // Type 15 gets two companions, both posed like the record: node 35 at the record
                // position and node 40 three units lower.
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 2 );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setPickingEnable( false );
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setRenderingEnable( true );
                elems[ 35 ].nodes[ elems[ 35 ].count ].setScope( 2 );
                elems[ 35 ].nodes[ elems[ 35 ].count ].setPickingEnable( false );
                elems[ 35 ].nodes[ elems[ 35 ].count ].setOrientation( angle, f.x, f.y, f.z );
                elems[ 35 ].nodes[ elems[ 35 ].count ].setTranslation( v.x, v.y, v.z );
                elems[ 35 ].nodes[ elems[ 35 ].count ].setRenderingEnable( true );

                sceneGroup.addChild( elems[ 35 ].nodes[ elems[ 35 ].count ] );
                elems[ 35 ].count++;

                elems[ 40 ].nodes[ elems[ 40 ].count ].setScope( 2 );
                elems[ 40 ].nodes[ elems[ 40 ].count ].setPickingEnable( false );
                elems[ 40 ].nodes[ elems[ 40 ].count ].setOrientation( angle, f.x, f.y, f.z );
                elems[ 40 ].nodes[ elems[ 40 ].count ].setTranslation( v.x, v.y - 3.0f, v.z );
                elems[ 40 ].nodes[ elems[ 40 ].count ].setRenderingEnable( true );

                sceneGroup.addChild( elems[ 40 ].nodes[ elems[ 40 ].count ] );
                elems[ 40 ].count++;

                // emitterCount sizes emitters, and loadLevel pairs each emitter with
                // levelData.emitterRanges by ordinal.
                emitterCount++;
            }
            else if( ( nodeType != 20 ) && ( nodeType != 19 ) )
            {
                if( nodeType == 13 )
                {
                    elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 1 );
                }
                else
                {
                    elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 1 );
                }
            }
            else
            {
                elems[ nodeType ].nodes[ elems[ nodeType ].count ].setScope( 1 );
            }

            // Set user data (Node ID) to track objects from level info
            elems[ nodeType ].nodes[ elems[ nodeType ].count ].setUserID( i );

            // Set reverse object index/node
            elems[ nodeType ].index = ( byte )i;

            // Add object to the scene
            sceneGroup.addChild( elems[ nodeType ].nodes[ elems[ nodeType ].count ] );


            // Incrementing after use keeps count equal to both the next free slot and the number
            // of nodes placed.
            elems[ nodeType ].count++;

        }


        f = null;
        f2 = null;
    }

    // Creates the per-object arrays counted by buildScene and links them to
    // the nodes of the level info.
    public void loadLevel( int size )
    {
        Vec3 tempVertex = new Vec3( 0.0f, 0.0f, 0.0f );
        Vec3 tempOrientTranslate = new Vec3( 0.0f, 0.0f, 0.0f );

        // Arrays sized from buildScene's counts are indexed here by ordinals found while walking
        // size records, so this walk must cover the same records buildScene did.
        int batchSize = size;
        int counter2 = 0;
        int counter3 = 0;
        int tempLights = 0;

        // Barrels, doors, joints and crates are built straight from levelData, not from the info
        // records. Each array is allocated only when its count is positive; otherwise the field
        // keeps its earlier value.
        if( levelData.barrelCount > 0 )
        {
            barrels = new Joint[ levelData.barrelCount ];

            for( int i = 0; i < levelData.barrelCount; i++ )
            {
                barrels[ i ] = new Joint( levelData.barrelPositions[ i ], levelData.barrelFlags[ i ] );
            }

        }

        tempLights++;


        if( levelData.doorCount > 0 )
        {
            doorObjects = new Joint[ levelData.doorCount ];

            for( int i = 0; i < levelData.doorCount; i++ )
            {
                doorObjects[ i ] = new Joint( levelData.doorPositions[ i ], ( byte )2, false );
            }
        }


        if( levelData.jointCount > 0 )
        {
            jointsB = new Joint[ levelData.jointCount ];

            for( int i = 0; i < levelData.jointCount; i++ )
            {
                jointsB[ i ] = new Joint( levelData.jointPositions[ i ], levelData.jointFacingX[ i ],
                                          levelData.jointFacingZ[ i ] );
            }
        }
        tempLights++;

        //------------------------
        // CREATE CRATES
        //------------------------
        if( levelData.crateCount > 0 )
        {
            crateObjects = new Joint[ levelData.crateCount ];
            crateStates = new int[ levelData.crateCount ];

            for( int i = 0; i < levelData.crateCount; i++ )
            {
                crateObjects[ i ] = new Joint( levelData.cratePositions[ i ] );
                crateStates[ i ] = 0;
            }
        }
        tempLights++;
        tempLights++;

        // Clearing first drops the entries of any previous level before one entry per checkpoint
        // ordinal is put.
        if( checkpoint > 0 )
        {
            elemsManager.clear();

            spawnTimes = new int[ checkpoint ];

            for( int i = 0; i < checkpoint; i++ )
            {
                spawnTimes[ i ] = 0;

                elemsManager.put( i, levelData.nodeIds[ i ] );
            }
        }
        tempLights++;

        // The initialisation loops below run zero times when their count is zero, so they never
        // index an array that was not allocated here.
        if( actorCountA > 0 )
        {
            levelRecords = new int[ actorCountA ];
            hitCounts = new int[ actorCountA ];
            lightFlags = new boolean[ actorCountA ];
        }
        for( int i = 0; i < actorCountA; i++ )
        {
            levelRecords[ i ] = 0;
            hitCounts[ i ] = 0;
            lightFlags[ i ] = true;
        }
        tempLights++;

        if( countB > 0 )
        {
            bumperIds = new int[ countB ];
            actorsB = new Actor[ countB ];
            bumperTypes = new int[ countB ];
        }
        for( int i = 0; i < countB; i++ )
        {
            // The actors are configured later, during the second walk over the records.
            actorsB[ i ] = new Actor();

            bumperIds[ i ] = 0;

            bumperTypes[ i ] = 0;
        }

        if( countA > 0 )
        {
            flyingSlots = new int[ countA ];
            actorsA = new Actor[ countA ];
            switchSlots = new int[ countA ];
        }
        tempLights++;
        for( int i = 0; i < countA; i++ )
        {
            actorsA[ i ] = new Actor();

            flyingSlots[ i ] = 0;
            switchSlots[ i ] = 0;
        }

        if( tileCount > 0 )
        {
            comboTable = new int[ tileCount ];
            tiles = new Tile[ tileCount ];
            animatedToggle = new boolean[ tileCount ];
        }

        for( int i = 0; i < tileCount; i++ )
        {
            comboTable[ i ] = 0;
            tiles[ i ] = new Tile();
            animatedToggle[ i ] = false;
        }

        if( emitterCount > 0 )
            emitters = new Piece[ emitterCount ];

        for( int i = 0; i < emitterCount; i++ )
        {
            emitters[ i ] = new Piece();
        }
        tempLights++;

        if( extraCount > 0 )
        {
            driftTimers = new int[ extraCount ];
            randomizeTimers = new int[ extraCount ];
            driftTrigs = new float[ extraCount ];
        }
        // ejectTimer starts at zero on every load.
        ejectTimer = 0;

        tempLights++;

        // Running ordinals for the second walk. Each one indexes the arrays allocated above in
        // record order.
        int switchPos = 0;
        int bumperID = 0;
        int spawnIndex = 0;
        int gateIndex = 0;
        int tileIndex = 0;
        int actor = 0;
        int emitterIndex = 0;
        int extraIndex = 0;
        int boosterIndex = 0;
        int switchIndex = 0;
        int unflaggedActorsB = 0;
        int flaggedActorsB = 0;
        int unflaggedActorsA = 0;
        int flaggedActorsA = 0;
        float tempColor = 0.0f;
        int actor2 = 0;
        int flyiteCounter = 0;
        int barrelIndex = 0;
        int flyiteCounter2 = 0;
        int jointIndex = 0;
        int closedGateIndex = 0;
        int flyiteCounter3 = 0;
        int tempCount2 = 0;
        int gateCount = 0;

        // Clearing the counters again lets types 26 to 34 number their records from zero during
        // this walk.
        for( int b = 0; b < batchSize; b++ )
        {
            int nodeType = info.typeAt( b );
            elems[ nodeType ].count = 0;
        }

        for( int k = 0; k < batchSize; k++ )
        {
            int nodeType = info.typeAt( k );

            Vec3 v = info.positionAt( k );

            Vec3 q = info.rotationAt( k );

            float angle = info.angleAt( k );

            // Type 0 records place joint marker pairs (nodes 18 and 55) for joints that lie close
            // to them.
            if( nodeType == 0 )
            {
                if( jointIndex < levelData.jointCount )
                {
                    float tempDistance = 0.0f;
                    // Place nodes 18 and 55 at joints lying close to this node
                    for( int j = 0; j < levelData.jointCount; j++ )
                    {
                        tempVector.x = v.x - levelData.jointPositions[ j ].x;
                        tempVector.y = 0.0f;
                        tempVector.z = v.z - levelData.jointPositions[ j ].z;
                        // Squared horizontal distance, with y ignored, must be below 10 (about
                        // 3.16 units). dx=2, dz=2 gives 8, which matches; dx=3, dz=1 gives 10,
                        // which does not.
                        if( tempVector.x * tempVector.x + tempVector.y * tempVector.y + tempVector.z * tempVector.z < 10.0f )
                        {
                            // Every match uses the next 18/55 pair. The pair is positioned from
                            // joint jointIndex rather than from the matching joint j, so pairs are
                            // handed out in the order matches are found.
                            elems[ 18 ].nodes[ jointIndex ].setScope( 2 );
                            elems[ 18 ].nodes[ jointIndex ].setRenderingEnable( true );
                            elems[ 18 ].nodes[ jointIndex ].setPickingEnable( false );
                            sceneGroup.addChild( elems[ 18 ].nodes[ jointIndex ] );
                            elems[ 55 ].nodes[ jointIndex ].setScope( 2 );
                            elems[ 55 ].nodes[ jointIndex ].setRenderingEnable( true );
                            elems[ 55 ].nodes[ jointIndex ].setPickingEnable( false );
                            sceneGroup.addChild( elems[ 55 ].nodes[ jointIndex ] );
                            // Node 18 defaults to 90 degrees about Y and sits 25 units toward -x,
                            // raised 10 units. When jointFacingX is set it turns to 270 degrees
                            // and moves to +x: a joint at (40,0,60) puts it at (65,10,60).
                            elems[ 18 ].nodes[ jointIndex ].setOrientation( 90.0f, 0.0f, 1.0f, 0.0f );
                            if( levelData.jointFacingX[ jointIndex ] )
                            {
                                elems[ 18 ].nodes[ jointIndex ].setOrientation( 270.0f, 0.0f, 1.0f, 0.0f );
                                elems[ 18 ].nodes[ jointIndex ].setTranslation( levelData.jointPositions[ jointIndex ].x + 25.0f,
                                                                                levelData.jointPositions[ jointIndex ].y + 10.0f,
                                                                                levelData.jointPositions[ jointIndex ].z );
                            }
                            else
                            {
                                elems[ 18 ].nodes[ jointIndex ].setTranslation( levelData.jointPositions[ jointIndex ].x - 25.0f,
                                                                                levelData.jointPositions[ jointIndex ].y + 10.0f,
                                                                                levelData.jointPositions[ jointIndex ].z );
                            }
                            // Node 55 mirrors this on z. When jointFacingZ is set it turns 180
                            // degrees and sits 25 units toward +z; otherwise it keeps its previous
                            // orientation and sits 25 units toward -z.
                            if( levelData.jointFacingZ[ jointIndex ] )
                            {
                                elems[ 55 ].nodes[ jointIndex ].setOrientation( 180.0f, 0.0f, 1.0f, 0.0f );
                                elems[ 55 ].nodes[ jointIndex ].setTranslation( levelData.jointPositions[ jointIndex ].x,
                                                                                levelData.jointPositions[ jointIndex ].y + 10.0f,
                                                                                levelData.jointPositions[ jointIndex ].z + 25.0f );
                            }
                            else
                            {
                                elems[ 55 ].nodes[ jointIndex ].setTranslation( levelData.jointPositions[ jointIndex ].x,
                                                                                levelData.jointPositions[ jointIndex ].y + 10.0f,
                                                                                levelData.jointPositions[ jointIndex ].z - 25.0f );
                            }
                            // With culling off, node 18 is drawn from both sides.
                            elems[ 18 ].nodes[ jointIndex ].getAppearance( 0 ).getPolygonMode().setCulling( PolygonMode.CULL_NONE );
                            jointIndex++;
                        }
                    }
                }
            }
            else if( nodeType == 20 )
            {
                missCount = k;
            }
            else if( ( nodeType == 19 ) || ( nodeType == 23 ) )
            {
                ballIndex = k;
            }
            else if( nodeType == 13 )
            {
                targetIndex = k;

                // On the first load, find fetches the mesh whose user ID is 385, stretches it 7
                // times along z, and moves it from world into world2. Later loads reuse the stored
                // reference and only move it, so the scale is applied just once.
                if( blastMesh == null )
                {
                    blastMesh = ( Mesh )world.find( 385 );

                    blastMesh.setScope( 2 );
                    blastMesh.scale( 1.0f, 1.0f, 7.0f );

                    blastMesh.setTranslation( v.x, v.y, v.z );
                    blastMesh.setRenderingEnable( true );
                    blastMesh.setPickingEnable( false );

                    world.removeChild( blastMesh );

                    world2.addChild( blastMesh );
                }
                else
                {
                    blastMesh.setTranslation( v.x, v.y, v.z );
                }

                blast = new Joint( v, levelData.ballSize );
            }
            else if( nodeType == 14 )
            {
                spawnTimes[ spawnIndex ] = k;
                spawnIndex++;
            }
            else if( ( nodeType == 16 ) || ( nodeType == 17 ) )
            {
                // Bumpers use an 8.5-unit cube size. Type 16 and type 17 records are numbered
                // separately, so the sequence 16, 17, 16 gives bumperIds 0, 0, 1 while switchIndex
                // runs 0, 1, 2.
                tempVector.x = 8.5f;
                tempVector.y = 8.5f;
                tempVector.z = 8.5f;
                bumperTypes[ switchIndex ] = k;
                if( nodeType == 16 )
                {
                    bumperIds[ switchIndex ] = unflaggedActorsB;
                    actorsB[ switchIndex ].setup( v, false, tempVector, ( byte )3 );
                    unflaggedActorsB++;
                }
                else
                {
                    bumperIds[ switchIndex ] = flaggedActorsB;
                    actorsB[ switchIndex ].setup( v, true, tempVector, ( byte )3 );
                    flaggedActorsB++;
                }
                switchIndex++;
            }
            else if( ( nodeType == 21 ) || ( nodeType == 22 ) )
            {
                // Type 21 and 22 actors use an 11 by 8 by 11 size and are numbered within their
                // own type, the same way as the bumpers.
                tempVector.x = 11.0f;
                tempVector.y = 8.0f;
                tempVector.z = 11.0f;
                switchSlots[ boosterIndex ] = k;
                if( nodeType == 21 )
                {
                    flyingSlots[ boosterIndex ] = unflaggedActorsA;
                    actorsA[ boosterIndex ].setup( v, false, tempVector, ( byte )2 );
                    unflaggedActorsA++;
                }
                else
                {
                    flyingSlots[ boosterIndex ] = flaggedActorsA;
                    actorsA[ boosterIndex ].setup( v, true, tempVector, ( byte )2 );
                    flaggedActorsA++;
                }
                boosterIndex++;
            }
            else if( nodeType == 25 )
            {
                // Only closed triggers take the next closed ordinal; open ones leave hitCounts at
                // 0.
                if( !levelData.triggers[ elems[ nodeType ].count ].open )
                {
                    hitCounts[ gateIndex ] = closedGateIndex;
                    closedGateIndex++;
                }
                levelRecords[ gateIndex ] = k;
                gateIndex++;
            }
            else if( nodeType == 24 )
            {
                // Companions 38 and 39 are oriented by tileIndex, which follows the order
                // buildScene added them. Without a Y component they are turned 90 degrees about Z
                // instead.
                if( q.y != 0.0f )
                {
                    elems[ 38 ].nodes[ tileIndex ].setOrientation( angle, q.x, q.y, q.z );
                    elems[ 39 ].nodes[ tileIndex ].setOrientation( angle, q.x, q.y, q.z );
                }
                else
                {
                    elems[ 38 ].nodes[ tileIndex ].setOrientation( 90.0f, 0.0f, 0.0f, 1.0f );
                    elems[ 39 ].nodes[ tileIndex ].setOrientation( 90.0f, 0.0f, 0.0f, 1.0f );
                }

                // Turn the rotation into a facing direction
                if( q.y != 0.0f )
                {
                    // The rotation is turned into a facing vector: 180 gives (-1,0,0), 0 gives
                    // (1,0,0), 90 gives (0,0,-1), 270 gives (0,0,1). With no Y component the
                    // facing is up. Any other angle leaves q as the rotation axis.
                    if( angle == 180.0f )
                    {
                        q.set( -1.0f, 0.0f, 0.0f );
                    }
                    else if( angle == 0.0f )
                    {
                        q.set( 1.0f, 0.0f, 0.0f );
                    }
                    else if( angle == 90.0f )
                    {
                        q.set( 0.0f, 0.0f, -1.0f );
                    }
                    else if( angle == 270.0f )
                    {
                        q.set( 0.0f, 0.0f, 1.0f );
                    }
                }
                else
                {
                    q.set( 0.0f, 1.0f, 0.0f );
                }

                // Records the tile's info index by its ordinal.
                comboTable[ tileIndex ] = k;

                // World 3 levels use their own setup values, and only some of them call setLimits.
                // In levels 3, 5 and 10 only the listed ordinals are set up; any other tile keeps
                // the fresh Tile created above.
                if( ( worldIndex == 3 ) && ( levelIndex3 == 2 ) )
                {
                    tiles[ tileIndex ].setup( v, q, levelData.tileFlags[ tileIndex ], 13.0f, 22.0f );
                    tiles[ tileIndex ].setLimits( 70.0f, 60.0f, 70.0f, 60.0f );
                }
                else if( ( worldIndex == 3 ) && ( levelIndex3 == 3 ) )
                {
                    if( tileIndex == 0 )
                    {
                        tiles[ 0 ].setup( v, q, levelData.tileFlags[ tileIndex ], 13.0f, 19.0f );
                        tiles[ 0 ].setLimits( 70.0f, 60.0f, 70.0f, 60.0f );
                    }
                }
                else if( ( worldIndex == 3 ) && ( levelIndex3 == 4 ) )
                {
                    tiles[ tileIndex ].setup( v, q, levelData.tileFlags[ tileIndex ], 10.0f, 15.0f );
                }
                else if( ( worldIndex == 3 ) && ( levelIndex3 == 5 ) )
                {
                    if( tileIndex == 0 )
                    {
                        tiles[ 0 ].setup( v, q, levelData.tileFlags[ tileIndex ], 10.0f, 17.0f );
                        tiles[ 0 ].setLimits( 70.0f, 40.0f, 70.0f, 40.0f );
                    }
                    else if( tileIndex == 1 )
                    {
                        tiles[ 1 ].setup( v, q, levelData.tileFlags[ tileIndex ], 10.2f, 22.0f );
                        tiles[ 1 ].setLimits( 70.0f, 40.0f, 70.0f, 40.0f );
                    }
                }
                else if( ( worldIndex == 3 ) && ( levelIndex3 == 7 ) )
                {
                    tiles[ tileIndex ].setup( v, q, levelData.tileFlags[ tileIndex ], 7.0f, 9.0f );
                }
                else if( ( worldIndex == 3 ) && ( levelIndex3 == 9 ) )
                {
                    tiles[ tileIndex ].setup( v, q, levelData.tileFlags[ tileIndex ], 7.0f, 9.0f );
                }
                else if( ( worldIndex == 3 ) && ( levelIndex3 == 10 ) )
                {
                    if( tileIndex == 0 )
                    {
                        tiles[ tileIndex ].setup( v, q, levelData.tileFlags[ tileIndex ], 13.0f, 16.0f );
                    }
                    if( tileIndex == 1 )
                    {
                        tiles[ tileIndex ].setup( v, q, levelData.tileFlags[ tileIndex ], 7.0f, 15.0f );
                    }
                }
                else
                {
                    // Default setup values for every other world and level.
                    tiles[ tileIndex ].setup( v, q, levelData.tileFlags[ tileIndex ], 10.0f, 19.0f );
                }

                // Particle emitter pointing along the facing direction
                if( q.x > 0.0f )
                {
                    v.y -= 20.0f;
                    tiles[ tileIndex ].emitter = new ParticleEmitter();
                    tiles[ tileIndex ].emitter.setup( v, ( byte )4, particleImage, particleAppearance, ( byte )0, 8.0f, 2, 5.0f, 50.0f, true );
                }
                else if( q.z > 0.0f )
                {
                    v.y -= 20.0f;
                    tiles[ tileIndex ].emitter = new ParticleEmitter();
                    tiles[ tileIndex ].emitter.setup( v, ( byte )4, particleImage, particleAppearance, ( byte )0, 8.0f, 1, 5.0f, 50.0f, true );
                }
                else if( q.z < 0.0f )
                {
                    tiles[ tileIndex ].emitter = new ParticleEmitter();
                    tiles[ tileIndex ].emitter.setup( v, ( byte )4, particleImage, particleAppearance, ( byte )0, 8.0f, 3, 5.0f, 50.0f, true );
                }
                else if( q.y > 0.0f )
                {
                    tiles[ tileIndex ].emitter = new ParticleEmitter();
                    tiles[ tileIndex ].emitter.setup( v, ( byte )4, particleImage, particleAppearance, ( byte )0, 8.0f, 0, 5.0f, 50.0f, true );
                }

                // The particles go into world2, with the blast mesh, rather than into sceneGroup.
                for( int j = 0; j < tiles[ tileIndex ].emitter.particleCount; j++ )
                {
                    world2.addChild( tiles[ tileIndex ].emitter.particles[ j ] );
                }

                // Tiles whose flag is set start emitting at once; the others stay idle until
                // started elsewhere.
                if( levelData.tileFlags[ tileIndex ] )
                {
                    tiles[ tileIndex ].emitter.start();
                }

                tileIndex++;
            }
            else if( nodeType == 15 )
            {
                if( q.z != 0.0f )
                {
                    // Mode 3 is used when the rotation has a z component and mode 1 otherwise. The
                    // ranges are taken from levelData by emitter ordinal.
                    emitters[ emitterIndex ].setup( v, ( byte )3, levelData.emitterRanges[ emitterIndex ].upper, levelData.emitterRanges[ emitterIndex ].lower );
                }
                else
                {
                    emitters[ emitterIndex ].setup( v, ( byte )1, levelData.emitterRanges[ emitterIndex ].upper, levelData.emitterRanges[ emitterIndex ].lower );
                }
                emitterIndex++;
            }
            else if( nodeType >= 26 && nodeType <= 34 )
            {
                // The count before the increment is the ordinal within the type, so the third type
                // 28 record gets 28*10+2 = 282.
                driftTimers[ extraIndex ] = nodeType * 10 + elems[ nodeType ].count;
                randomizeTimers[ extraIndex ] = k;
                driftTrigs[ extraIndex ] = 0.0f;
                elems[ nodeType ].count++;
                extraIndex++;
            }
            else if( nodeType == 5 && q.z != 0.0f && angle == 90.0f )
            {
                // Only type 5 records rotated 90 degrees about an axis with a z component reach
                // this block. Flagged barrels turn a further 90 degrees about X; a 0-degree
                // postRotate leaves the others unchanged. barrelIndex counts only these records
                // and indexes both barrelFlags and the type 5 pool.
                if( levelData.barrelFlags[ barrelIndex ] )
                {
                    elems[ nodeType ].nodes[ barrelIndex ].postRotate( 90, 1, 0, 0 );
                }
                else
                {
                    elems[ nodeType ].nodes[ barrelIndex ].postRotate( 0, 1, 0, 0 );
                }
                barrelIndex++;
            }
        }

        tempVertex = null;
        tempOrientTranslate = null;
    }
}
