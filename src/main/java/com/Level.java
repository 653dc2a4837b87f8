/*
 * Builds the fixed data for one numbered level and can later drop it again. The constructor picks
 * a block by level id and fills arrays of Vector3 positions, boolean flags, BoolPair entries and
 * ParticleState entries, along with the counts that give their lengths. release takes the same id
 * and clears the arrays that only some levels create. It then runs shared loops bounded by the
 * stored counts over hint spots, nodes, doors, slots and anchors, and ends by requesting garbage
 * collection. All state sits in public fields, so other code reads and changes these arrays
 * directly between construction and release.
 */
package com;

/**
 * Java runs the field initializers at the end of the class (type 0; looping, hasSequence and
 * circular false) before the constructor body, so a level block that does not assign one of these
 * keeps that starting value. Array fields a block never assigns stay null, and int or byte counts
 * it never assigns stay 0.
 */
public class Level{

       


	/**
	 * A switch on LevelID selects one block; ids 1 to 30 have blocks, and any other id reaches
	 * default, which leaves every array null and every count 0. release copes with that case
	 * because its default branch does nothing and all its shared loops then run zero times. Inside
	 * each block a count is assigned before the array it sizes, since the allocation reads the
	 * count on the next line; where a count is 0 the array is usually left null rather than empty
	 * (slots in level 4, nodes in level 9).
	 */
	public Level(int LevelID){
        // phase starts at 0 for every level and no block changes it; anchorCount is reset here
        // because release loops over anchors up to anchorCount, so it must be 0 for the levels
        // that never allocate anchors.
        phase =0;
             anchorCount=0;
                switch(LevelID){
               case 1:
                    // Level 1: type 3, one unlocked slot, one node and three hint spots.
                    type = 3;
                    slotCount = 1;
                    // slots, slotLocked and slotReady always share the length slotCount, and index
                    // i in each refers to the same slot, so a change to slotCount must resize all
                    // three; release also clears them as a group.
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];


                    // Each position is created at zero coordinates and then given its values
                    // through set.
                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(0.0f, 0.75f, -148.0f);
                     slotLocked[0]  = false;
                    slotReady[0] = false;

                    // nodes takes its length from nodeCount; after the switch savedNodeCount
                    // copies nodeCount, and release walks nodes by that copy, so the count must
                    // equal the array length set here.
                    nodeCount = 1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    nodes[0].set(0.0f, 1.5f, -74.0f);


                    // hintSpotCount bounds the hint-spot cleanup loop in release, so it must never
                    // exceed hintSpots.length; these spots are built directly with their
                    // coordinates rather than through set.
                    hintSpotCount = 3;
                    hintSpots = new Vector3[hintSpotCount];
                    hintSpots[0] = new Vector3(0.0f, 10.0f,  0.0f);

                    hintSpots[1] = new Vector3(0.0f, 1.5f, -54.0f);

                    hintSpots[2] = new Vector3(0.0f, 1.75f, -148.0f);


                break;
               case 2:


                     type = 3;

                     nodeCount=1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    nodes[0].set(-0.122f, 12.75f, -244.14062f);



                    // Level 2 has two slots: slot 0 starts unlocked and slot 1 starts locked, both
                    // with slotReady false. A new boolean array already holds false, so the
                    // explicit false assignments only restate that starting value.
                    slotCount = 2;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];


                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(0.0f, 0.75f, -237.25f);

                    slotLocked[0] = false;
                    slotReady[0] = false;

                    slots[1] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[1].set(138.5f, -28.5f, -237.25f);
                    slotLocked[1] = true;
                    slotReady[1] = false;


                    // Level 2 has two hint spots; hintSpotCount 2 matches the array length, so
                    // release visits both.
                    hintSpotCount = 2;
                    hintSpots = new Vector3[hintSpotCount];

                    hintSpots[0] = new Vector3(0, 1.5f, -74.0f);

                    hintSpots[1] = new Vector3(138.5f, -28.75f, -90.25f);

                break;
               case 3:


                     // Level 3 fills its slot arrays before assigning type; the order of blocks of
                     // assignments inside a case does not matter because nothing reads these
                     // fields until the constructor returns, only the count-before-array order
                     // does.
                     slotCount = 1;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];


                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(258.25f, -63.75f, -276.0f);

                    slotLocked[0] = true;
                    slotReady[0] = false;

                     type = 3;

                     nodeCount=1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    nodes[0].set(295.5f, -75f, -47.75f);

                    hintSpotCount = 1;
                    hintSpots = new Vector3[hintSpotCount];

                    hintSpots[0] = new Vector3(258f, -124.25f, -47.75f);

                break;
               case 4:

                     // Level 4 has one node and one hint spot but no slots.
                     type = 3;

                     nodeCount=1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    nodes[0].set(132.92f, 9.5f, -371.52f);


                    // With slotCount 0 the three slot arrays stay null; release still assigns null
                    // to them after a slot loop that runs zero times, so none is indexed.
                    slotCount = 0;

                    hintSpotCount = 1;
                    hintSpots = new Vector3[hintSpotCount];
                    

                    hintSpots[0] = new Vector3(0f, 1.5f, -74.0f);

                break;
                 case 5:
                    // Level 5 adds one trigger, two markers and two waypoints alongside three hint
                    // spots and one node. The lengths chosen here (2 markers, 2 waypoints) are the
                    // literal bounds in release case 5, so resizing either array means changing
                    // both places.
                    type = 0;
                    
                    hintSpotCount = 3;
                    hintSpots = new Vector3[hintSpotCount];

                    hintSpots[0] = new Vector3(0, 7.5f, -34.0f);

                    hintSpots[1] = new Vector3(0f, 7.75f, -135.0f);

                    hintSpots[2] = new Vector3(0f, 7.5f, -280.0f);
                    
                    nodeCount = 1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    nodes[0].set(-.75f, 8.25f, -196.0f);

                    // markers and waypoints are allocated before their elements; each element must
                    // be created with new before its fields are set, since a fresh object array
                    // holds only null.
                    markers = new BoolPair[2];
                    waypoints = new ParticleState[2];


                    markers[0] = new BoolPair();
                    markers[1] = new BoolPair();

                    markers[0].first = true;
                    markers[0].second = true;
                    markers[1].first = false;
                    markers[1].second = false;

                    triggers = new boolean[1];
                    triggers[0] = false;


                    // In every level built here, a waypoint given indexA has rendering true, one
                    // given offsets has looping true and rendering false, and one given indexB has
                    // scaled true and rendering false. Each indexA value is an index i where
                    // markers[i] starts with both fields false, each offsets value is an index
                    // where triggers starts false, and each indexB value is an index where enabled
                    // starts false. Here indexA {1} matches markers[1] (false, false) and offsets
                    // {0} matches triggers[0] (false).
                    waypoints[0] = new ParticleState() ;
                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].indexA[0] = 1;
                    waypoints[0].cameraPosition = new Vector3(-2.62f, 149.38f, -123.85f);
                    // total takes only the values 0, 90, 180 or 270 across all levels; entry 0
                    // here uses 0 and entry 1 uses 90.
                    waypoints[0].total = 0;
                    waypoints[1] = new ParticleState() ;
                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].offsets = new int[1];
                    waypoints[1].rendering = false;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = true;
                    waypoints[1].offsets[0] = 0;
                    waypoints[1].cameraPosition = new Vector3(102.58f, 107.133f, -361.91f);
                    waypoints[1].total = 90;

                    // Levels 14, 20 and 28 set looping true and give order entries; most other
                    // levels that set order make it empty, while levels 1 to 4, 7 to 13 and 22
                    // leave it null, so code reading order can see either null or an empty array
                    // for a level without entries.
                    order= new int[0];

                break;
                case 6:
                        // Level 6 is the first level with doors, and its single waypoint is one of
                        // six entries across all levels with shared set true (one each in levels
                        // 6, 19, 20, 23, 26 and 28).
                        type = 0;

                        hintSpotCount = 3;
                        hintSpots = new Vector3[hintSpotCount];

                        hintSpots[0] = new Vector3(-64.24f, 12.24f, 0);

                        hintSpots[1] = new Vector3(-92, 14.6f, -20);

                        hintSpots[2] = new Vector3(0f, 10.5f, -85.0f);


                        nodeCount=1;
                        nodes = new Vector3[nodeCount];
                        nodes[0] = new Vector3(0.0f, 0.0f, 0.0f);
                        nodes[0].set(0.488f, 9.76f, -99.85f);


                        // doorCount bounds release's doors loop. Levels that never set it leave
                        // doors null and doorCount 0.
                        doorCount = 1;
                        doors = new Vector3[doorCount];
                        doors[0] = new Vector3(0.0f, 30.75f, -188);

                        markers= new BoolPair[1];
                        markers[0] =new BoolPair();
                        markers[0].first = false;
                        markers[0].second = false;

                        // enabled has length 1 here; its length differs by level, from 0 in level
                        // 28 to 6 in level 21.
                        enabled= new boolean[1];
                        enabled[0] = true;

                        waypoints = new ParticleState[1];
                        waypoints[0] = new ParticleState() ;
                        waypoints[0].cameraPosition = new Vector3(-0.32344043f,127.62979f,9.527191f);
                        waypoints[0].total = 0;
                        waypoints[0].shared = true;
                        waypoints[0].held = false;
                        waypoints[0].active = false;
                        waypoints[0].indexA = new int[1];
                        waypoints[0].rendering = true;
                        waypoints[0].scaled = false;
                        waypoints[0].looping = false;
                        // indexA {0} matches markers[0], which starts with both fields false.
                        waypoints[0].indexA[0] = 0;


                        order= new int[0];
                break;
                case 7:
                    type = 0;
                    
                    // Level 7: type 0, one unlocked slot, one node and a hint-spot array whose
                    // count is 0.
                    slotCount = 1;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];


                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(0.0f, -0.75f, -149.0f);
                    slotLocked[0] = false;
                    slotReady[0] = false;

                    hintSpotCount = 0;
                    // Here hintSpots has length 1 (0 + 1) while hintSpotCount stays 0. Loops bounded by
                    // hintSpotCount, including the one in release, therefore do not visit hintSpots[0].
                    hintSpots = new Vector3[hintSpotCount+1];

                    // This hint spot repeats the slot's coordinates (0, -0.75, -149); although the
                    // cleanup loop in release skips it, the element is still dropped when release
                    // sets hintSpots to null.
                    hintSpots[0] = new Vector3(0, -0.75f, -149.0f);
                    
                    nodeCount = 1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    nodes[0].set(143.5f, -0.25f, -300.0f);
                break;


                case 8:


                    // Level 8 is one of two levels with type 1 and has two unlocked slots, three
                    // waypoints, three markers and three nodes. release has no case 8, so only its
                    // shared cleanup applies to this level.
                    type = 1;

                    slotCount = 2;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];

                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(0.0f, 1.0f, -148.0f);
                    slotLocked[0] = false;
                    slotReady[0] = false;


                    slots[1] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[1].set(148f, 35f, -286.5f);
                    slotLocked[1] = false;
                    slotReady[1] = false;

                    


                    waypoints = new ParticleState[3];
                    waypoints[0] = new ParticleState();
                    waypoints[1] = new ParticleState();
                    waypoints[2] = new ParticleState();
                    // The three markers are created but their first and second fields are not
                    // assigned in this block, unlike every other level that allocates markers.
                    markers = new BoolPair[3] ;

                    markers[0] = new BoolPair();
                    markers[1] = new BoolPair();
                    markers[2] = new BoolPair();
                    waypoints[0].cameraPosition= new Vector3(166.22266f, 155.17969f, -148.1875f);
                    waypoints[0].total = 270;
                    waypoints[0].shared = false;
                    waypoints[0].held = false;
                    waypoints[0].active = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    // The three entries take indexA values 1, 2 and 0, so each index from 0 to 2
                    // appears exactly once; entry 0 is the only one here with total 270.
                    waypoints[0].indexA[0] = 1;
                    waypoints[1].cameraPosition= new Vector3(147.625f, 157.13672f, 78.47461f);
                    waypoints[1].total = 0;
                    waypoints[1].shared = false;
                    waypoints[1].held = false;
                    waypoints[1].active = false;
                    waypoints[1].indexA = new int[1];
                    waypoints[1].rendering = true;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = false;
                    waypoints[1].indexA[0] = 2;
                    waypoints[2].cameraPosition= new Vector3(147.625f, 170.05469f, -79.04297f);
                    waypoints[2].total = 0;
                    waypoints[2].shared = false;
                    waypoints[2].held = false;
                    waypoints[2].active = false;
                    waypoints[2].indexA = new int[1];
                    waypoints[2].rendering = true;
                    waypoints[2].scaled = false;
                    waypoints[2].looping = false;
                    waypoints[2].indexA[0] = 0;


                    // These three nodes are built directly with their coordinates; nodeCount 3
                    // gives savedNodeCount 3, the bound release uses to clear them.
                    nodeCount = 3;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(148f, 8f, -4f );
                    
                    nodes[1] = new Vector3(296.63f, 11.23f, -146.85f) ;
                    
                    nodes[2] = new Vector3(640.275f, 82.535f,94f );

                break;
                case 9:

                    // Level 9 sets only type and five triggers, all true. nodeCount stays 0 and
                    // nodes stays null, so savedNodeCount is 0 and the node loop in release never
                    // reads nodes.
                    type = 2;

                     triggers = new boolean[5];
                    triggers[0] = true;
                    triggers[1] = true;
                    triggers[2] = true;
                    triggers[3] = true;
                    triggers[4] = true;

                break;
                 case 10:
                    
                    // Level 10 has type 2, one node and one trigger set true.
                    type = 2 ;

                    nodeCount=1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(0f, 37f, -18.5f);


                    triggers = new boolean[1];
                    triggers[0] = true;

                break;
                case 11:

                    // Level 11 has type 3, one node and five triggers, all true.
                    type = 3  ;

                    nodeCount=1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(248.04f, -40f, -78.35f);

                    triggers = new boolean[5];
                    triggers[0] = true;
                    triggers[1] = true;
                    triggers[2] = true;
                    triggers[3] = true;
                    triggers[4] = true;

                break;
                case 12:

                    // Level 12 has two locked slots, slot 0 ready and slot 1 not ready, plus two
                    // nodes, two triggers, one waypoint, one enabled entry and two anchors.
                    type = 3  ;

                    slotCount = 2;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];


                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(188.0f, -18.0f, -37.75f);
                    slotLocked[0] = true;
                    slotReady[0] = true;

                    slots[1] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[1].set(188.0f, -84f, -316.75f);
                    slotLocked[1] = true;
                    slotReady[1] = false;

                    nodeCount=2;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(0f, -12.75f, -435.25f);
                    nodes[1] = new Vector3(192f, -37.43f, -665.375f);

                    triggers = new boolean[2];
                    triggers[0] = false;
                    triggers[1] = true;

                    // The single entry uses offsets {0}, and triggers[0] starts false; held is not
                    // assigned here.
                    waypoints = new ParticleState[1];
                    waypoints[0] = new ParticleState() ;
                    waypoints[0].cameraPosition= new Vector3(89.94531f, 27.689453f, -566.03125f);
                    waypoints[0].total = 0;
                    waypoints[0].shared = false;
                    
                    waypoints[0].active = false;
                   
                    waypoints[0].rendering = false;
                    waypoints[0].scaled = false;
                    waypoints[0].offsets = new int[1];
                    waypoints[0].looping = true;
                    waypoints[0].offsets[0] = 0;

                    enabled= new boolean[1];
                    enabled[0] = true;

                    // anchors and anchorFlags both take their length from anchorCount, so it is
                    // set first; they stay parallel, and release clears anchors up to anchorCount
                    // before dropping both arrays.
                    anchorCount=2;
                    anchors = new Vector3[anchorCount];
                    anchorFlags = new boolean[anchorCount];

                    anchors[0] = new Vector3(136f, -63.43f, -665.375f);

                    anchors[1] = new Vector3(266.12f, -47.43f, -511.37f);
                  
                    anchorFlags[0] = false;
                    anchorFlags[1] = true;

                break;
                case 13:
                    
                    // Level 13: type 2 with one unlocked, ready slot, one node, two triggers and
                    // three anchors whose flags all start true.
                    type = 2  ;
                    slotCount = 1;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];


                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(-201.25f, -10.064999f, -557.0f);
                    slotLocked[0] = false;
                    slotReady[0] = true;

                    nodeCount=1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(172.65f, 57.67f, -673.15f);


                    anchorCount=3;
                    anchors = new Vector3[anchorCount];
                    anchorFlags = new boolean[anchorCount];

                    anchors[0] = new Vector3(-19.5f, 34.68f, -277f);
                    anchors[1] = new Vector3(80f, 34.685f, -378f);
                    anchors[2] = new Vector3(-19f, 34.685f, -488f);
                    anchorFlags[0] = true;
                    anchorFlags[1] = true;
                    anchorFlags[2] = true;

                    triggers= new boolean[2];
                    triggers[0] = true;
                    triggers[1] = true ;

                break;

                    case 14:


                     // Level 14 sets looping true with order {1, 2, 3} while having a single node,
                     // so order values are not bounded by nodeCount here.
                     type = 3;

                     nodeCount=1;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(-80.468f, -4.35f, -524.0f);

                    looping = true;
                    order= new int[3];
                    order[0] = 1;
                    order[1] = 2;
                    order[2] = 3;

                    
                    markers= new BoolPair[5];
                    markers[0] =new BoolPair();
                    markers[1] =new BoolPair();
                    markers[2] =new BoolPair();
                    markers[3] =new BoolPair();
                    markers[4] =new BoolPair();

                   
                    // markers[2] is the only pair in any level whose first and second start with
                    // different values (true, false); the rest of the pairs here are (false,
                    // false) or (true, true).
                    markers[0].first = false;
                    markers[0].second = false;
                    markers[1].first = true;
                    markers[1].second = true;
                    markers[2].first = true;
                    markers[2].second = false;
                    markers[3].first = true;
                    markers[3].second = true;
                    markers[4].first = false;
                    markers[4].second = false;


                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState() ;
                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    // Entries 0 and 1 take indexA values 0 and 4, the first and last markers, both
                    // starting (false, false); entry 1 also has total 270.
                    waypoints[0].indexA[0] = 0;
                    waypoints[0].cameraPosition = new Vector3(1.2199128f, 135.88416f, -52.44493f);
                    waypoints[0].total = 0;

                   
                    waypoints[1] = new ParticleState() ;
                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].indexA = new int[1];
                    waypoints[1].rendering = true;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = false;
                    waypoints[1].indexA[0] = 4; 
                    waypoints[1].cameraPosition = new Vector3(276.44516f, -99.12901f, -597.73206f);
                    waypoints[1].total = 270;

                break;
                case 15:

                    // Level 15: type 2 with two nodes, four triggers all true, two markers and two
                    // waypoints.
                    type = 2;

                    nodeCount = 2;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(-205.07f, 3.5f, -114.56f);
                    nodes[1] = new Vector3(-213.45f, 3.5f, -248.82f);

                    triggers = new boolean[4];
                    triggers[0] = true;
                    triggers[1] =true;
                    triggers[2] = true;
                    triggers[3] = true;

                   
                    markers= new BoolPair[2];
                    markers[0] =new BoolPair();
                    markers[1] =new BoolPair();

                   
                    markers[0].first = false;
                    markers[0].second = false;
                    markers[1].first = false;
                    markers[1].second = false;

                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState() ;
                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].cameraPosition = new Vector3(-1.3490633f, 116.668755f, -209.02057f);
                    waypoints[0].total = 0;

                    waypoints[0].indexA[0] = 0;

                    waypoints[1] = new ParticleState() ;
                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    // Levels 15 and 16 are the only ones that give a waypoint a two-element
                    // indexA; here {0, 1} covers both markers of this level.
                    waypoints[1].indexA = new int[2];
                    waypoints[1].rendering = true;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = false;
                    waypoints[1].cameraPosition = new Vector3(-3.4299705f, 126.134605f, 83.22345f);
                    waypoints[1].total = 0;
                    
                    waypoints[1].indexA[0] = 0;
                    waypoints[1].indexA[1] = 1;
                    
                    order= new int[0];

                break;
                 case 16:
                    
                    // Level 16: two slots at (0, -148, 0) and (148, -148, 0), both ready, slot 0
                    // unlocked and slot 1 locked, with two nodes and four triggers.
                    type = 0;

                    slotCount = 2;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];


                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(0, -148f, 0);
                    slotLocked[0] = false;
                    slotReady[0] = true;

                    slots[1] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[1].set(148, -148f, 0);
                    slotLocked[1] = true;
                    slotReady[1] = true;

                    nodeCount=2;
                    nodes = new Vector3[nodeCount];
                    nodes[0] = new Vector3(195.23f, -61.01f, -390f);
                    nodes[1] = new Vector3(215.23f, -61.01f, -390f);


                    triggers= new boolean[4];
                    triggers[0] = true;
                    triggers[1] = true ;
                    triggers[2] = true ;
                    triggers[3] = true ;
                   

                    markers = new BoolPair[2] ;
                    markers[0] = new BoolPair();
                    markers[1] = new BoolPair();
                    markers[0].first = false;
                    markers[0].second = false;
                    markers[1].first = false;
                    markers[1].second = false;
                    

                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState() ;
                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].indexA = new int[2];
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].cameraPosition= new Vector3(120.660446f, -16.515732f, -516.5845f);
                    waypoints[0].total = 0;
                    // indexA {1, 0} holds the two marker indexes in reverse order; entry 1 below
                    // uses {0} alone.
                    waypoints[0].indexA[0] = 1;
                    waypoints[0].indexA[1] = 0;

                    waypoints[1] = new ParticleState() ;
                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].indexA = new int[1];
                    waypoints[1].rendering = true;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = false;
                    waypoints[1].cameraPosition= new Vector3(-6.5344195f, -15.145988f, -408.21094f);
                    waypoints[1].total = 0;
                    waypoints[1].indexA[0] =0;

                    order= new int[0];

                break;
                 case 17:

                     // Level 17: type 0 with one node, three anchors whose flags all start false,
                     // two triggers, one marker and one waypoint.
                     type = 0;

                    nodeCount=1;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(-143.781f, 4.01f, -83.98f);

                    anchorCount = 3;
                   
                    anchors = new Vector3[anchorCount];
                    anchorFlags = new boolean[anchorCount];

                    // The three anchors share z -169.805 and differ mainly in x (-332, -242,
                    // -142).
                    anchors[0] = new Vector3(-332f, 12.53f, -169.805f);
                    anchors[1] = new Vector3(-242f, 12.535f, -169.805f);
                    anchors[2] = new Vector3(-142f, 12.535f, -169.805f);
                    anchorFlags[0] = false;
                    anchorFlags[1] = false;
                    anchorFlags[2] = false;



                    triggers = new boolean[2];
                    triggers[0] = true;
                    triggers[1] = true;

                    markers = new BoolPair[1] ;
                    markers[0] = new BoolPair();

                    markers[0].first =false;
                    markers[0].second =false;

                    waypoints = new ParticleState[1];
                    waypoints[0] = new ParticleState() ;
                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].cameraPosition= new Vector3(-436.4103f, 131.66962f, -244.30066f);
                    waypoints[0].total = 0;
                    waypoints[0].indexA[0] =0;

                    order= new int[0];

                break;
                 case 18:

                     // Level 18: two locked slots (slot 0 ready, slot 1 not), two nodes, four
                     // triggers, one marker and two waypoints.
                     type = 0;

                    slotCount = 2;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];


                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(117, 20.5f, -25.75f);
                    slotLocked[0] = true;
                    slotReady[0] = true;

                    slots[1] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[1].set(116, -48f, -600.25f);
                    slotLocked[1] = true;
                    slotReady[1] = false;
                   


                    nodeCount=2;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(-219.48f, 18.13f, -221.5f);
                    nodes[1] = new Vector3(-214.13f, 18.13f, -491.85f);

                     // triggers alternate true, false, true, false; the offsets {1, 3} of waypoint
                     // 0 below are exactly the two indexes that start false.
                     triggers = new boolean[4];
                    triggers[0] = true;
                    triggers[1] = false;
                    triggers[2] = true;
                    triggers[3] = false;


                    markers = new BoolPair[1] ;
                    markers[0] = new BoolPair();

                    markers[0].first =false;
                    markers[0].second =false;


                    // Both entries are created before either is configured, so the fields of
                    // entries 0 and 1 can be set in any order below.
                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState();
                    waypoints[1] = new ParticleState() ;
                    waypoints[0].shared = false;
                    waypoints[0].active = false;
                    waypoints[0].rendering = false;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = true;
                    waypoints[0].offsets = new int[2];
                    waypoints[0].offsets[0] = 1;
                    waypoints[0].offsets[1] = 3;
                   
                    waypoints[0].cameraPosition = new Vector3(217.2987f, 115.63461f, -384.64053f);
                    waypoints[0].total = 90;

                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].rendering = true;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = false;
                    waypoints[1].cameraPosition= new Vector3(-46.989338f, 98.81708f, -694.5042f);
                    waypoints[1].total = 0;
                    waypoints[1].indexA =new int[1];
                    waypoints[1].indexA[0] =0;

                order= new int[0];

                break;
                case 19:
                    
                    // Level 19: type 3 with one locked, not-ready slot, two nodes, three markers,
                    // two triggers and two waypoints.
                    type = 3;

                    slotCount = 1;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];

                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(191.75f, 35.12f, -257.75f);

                    slotLocked[0] = true;
                    slotReady[0] = false;


                    nodeCount=2;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(178.2f, 115.62f, 172.79f);
                    nodes[1] = new Vector3(464.67f, 97.37f, -225.07f);

                    markers= new BoolPair[3];
                    markers[0] =new BoolPair();
                    markers[1] =new BoolPair();
                    markers[2] =new BoolPair();

                    markers[0].first = false;
                    markers[0].second = false;
                    markers[1].first = false;
                    markers[1].second = false;
                    markers[2].first = true;
                    markers[2].second = true;


                    triggers = new boolean[2];
                    triggers[0] = true;
                    triggers[1] = true ;

                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState() ;
                    waypoints[1] = new ParticleState() ;
                    waypoints[0].shared =true;
                    waypoints[0].held = false;
                    waypoints[0].active = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].cameraPosition = new Vector3(510.6491f, 206.43819f, -24.36443f);
                    waypoints[0].total = 270;
                    // indexA values 1 and 0 (entry 1 below) match markers 1 and 0, both starting
                    // (false, false); markers[2], which starts (true, true), is not referenced by
                    // either entry.
                    waypoints[0].indexA[0] =1;



                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].indexA = new int[1];
                    waypoints[1].rendering = true;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = false;
                    waypoints[1].cameraPosition= new Vector3(192.82056f, 253.50394f, 170.46806f);
                    waypoints[1].total = 0;
                    waypoints[1].indexA[0] =0;

                    order= new int[0];

                break;
                case 20:

                    // Level 20 is the second type 1 level; it sets looping true with order {1, 2}
                    // and two nodes placed through set.
                    type = 1;
                    nodeCount=2;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    nodes[0].set(178.03f, -45.2f,  -726.6f);
                    nodes[1] = new Vector3(0.0f, 0.0f, 0.0f);
                    nodes[1].set(212.00f, -45.2f,  -727.14f);


                    looping = true;
                    order= new int[2];
                    order[0] = 1;
                    order[1] = 2;

                    triggers= new boolean[3];
                    triggers[0] = true;
                    triggers[1] = true ;
                    triggers[2] = true ;  

                    
                    markers= new BoolPair[4];
                    markers[0] =new BoolPair();
                    markers[1] =new BoolPair();
                    markers[2] =new BoolPair();
                    markers[3] =new BoolPair();

                   
                    markers[0].first = false;
                    markers[0].second = false;
                    markers[1].first = true;
                    markers[1].second = true;
                    markers[2].first = true;
                    markers[2].second = true;
                    markers[3].first = false;
                    markers[3].second = false;
                    
                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState() ;
                    waypoints[1] = new ParticleState() ;
                    waypoints[0].shared =true;
                    waypoints[0].active = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].cameraPosition= new Vector3(-88.01577f, 197.49535f, -757.78490f );
                    waypoints[0].total = 180;
                    // indexA values 3 here and 0 in entry 1 match markers[3] and markers[0], the
                    // two pairs that start (false, false).
                    waypoints[0].indexA[0] =3;
                    

                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].indexA = new int[1];
                    waypoints[1].rendering = true;
                
                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].cameraPosition= new Vector3(-51.91638f, 136.82077f, -164.47232f);
                    waypoints[1].total = 90;
                    waypoints[1].indexA[0] =0;

                break;

                case 21:

                    // Level 21: type 2 with three nodes, three doors and six enabled entries, all
                    // true, and no markers, triggers or waypoints; release case 21 drops enabled
                    // and leaves nodes and doors to the shared loops.
                    type = 2;
                    nodeCount=3;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(-20.02f, 91f, -348.17f);
                    nodes[1] = new Vector3(-315.57f, 165f, -172.14f);
                    nodes[2] = new Vector3(57.93f, 237.5f, -18.07f);

                    doorCount = 3;
                    doors = new Vector3[doorCount];
                    doors[0] = new Vector3(0f, 55.5f, -150f);
                    doors[1] = new Vector3(-152f, 130.25f, -150f);
                    doors[2] = new Vector3(-148f, 190f, 0f);

                    enabled = new boolean[6];
                    enabled[0] = true;
                    enabled[1] = true;
                    enabled[2] = true;
                    enabled[3] = true;
                    enabled[4] = true;
                    enabled[5] = true;

                    order= new int[0];

                break;

                case 22:

                    // Level 22 has four slots covering all four locked and ready combinations:
                    // locked not ready, unlocked not ready, locked ready, unlocked ready.
                    type = 0;

                    slotCount = 4;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];

                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(-30.75f, 0.45f, -259.505f);
                    slotLocked[0] = true;
                    slotReady[0] = false;

                    slots[1] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[1].set(-191f, -0.26f, -60.88f);
                    slotLocked[1] = false;
                    slotReady[1] = false;

                    slots[2] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[2].set(242.62f, -0.94f, -104.5f);
                    slotLocked[2] = true;
                    slotReady[2] = true;

                    slots[3] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[3].set(82.375f, 32.48f, 239.12f);
                    slotLocked[3] = false;
                    slotReady[3] = true;


                    nodeCount=2;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(-20.87f, 5.62f, -82.79f);
                    nodes[1] = new Vector3(89.32f, 5.62f, -82.79f);

                    // All four enabled entries start false, and the four waypoints below take
                    // indexB values 0 to 3, one per enabled entry.
                    enabled = new boolean[4];
                    enabled[0] = false;
                    enabled[1] = false;
                    enabled[2] = false;
                    enabled[3] = false;

                    waypoints = new ParticleState[4];
                    waypoints[0] = new ParticleState() ;
                    waypoints[1] = new ParticleState() ;
                    waypoints[2] = new ParticleState() ;
                    waypoints[3] = new ParticleState() ;

                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].rendering = false;
                    waypoints[0].scaled = true;
                    waypoints[0].looping = false;
                    waypoints[0].indexB = new int[1];
                    // The four entries share x and y (135.228, 36.8057) and differ only in z, and
                    // each uses total 90.
                    waypoints[0].cameraPosition= new Vector3(135.228f, 36.8057f, -587.8722f);
                    waypoints[0].total = 90;
                    waypoints[0].indexB[0] = 0;

                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].rendering = false;
                    waypoints[1].scaled = true;
                    waypoints[1].looping = false;
                    waypoints[1].indexB = new int[1];
                    waypoints[1].cameraPosition= new Vector3(135.228f, 36.8057f, -687.8722f);
                    waypoints[1].total = 90;
                    waypoints[1].indexB[0] = 1;

                    waypoints[2].shared =false;
                    waypoints[2].active = false;
                    waypoints[2].rendering = false;
                    waypoints[2].scaled = true;
                    waypoints[2].looping = false;
                    waypoints[2].indexB = new int[1];
                    waypoints[2].cameraPosition= new Vector3(135.228f, 36.8057f, -607.8722f);
                    waypoints[2].total = 90;
                    waypoints[2].indexB[0] = 2;

                    waypoints[3].shared =false;
                    waypoints[3].active = false;
                    waypoints[3].rendering = false;
                    waypoints[3].scaled = true;
                    waypoints[3].looping = false;
                    waypoints[3].indexB = new int[1];
                    waypoints[3].cameraPosition= new Vector3(135.228f, 36.8057f, -647.8722f);
                    waypoints[3].total = 90;
                    waypoints[3].indexB[0] = 3;

                break;

                case 23:

                    // Level 23: type 3 with two nodes, one trigger, one enabled entry set false,
                    // one marker and two waypoints configured in the order 1 then 0.
                    type = 3;
                    nodeCount=2;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(139.03319f, -8.99f, -77.21f);
                    nodes[1] = new Vector3(-76.54f, 25.87f, -332.76f);

                    order= new int[0];

                    triggers = new boolean[1];
                    triggers[0] = true;

                    enabled = new boolean[1];
                    enabled[0] = false;

                    markers= new BoolPair[1];
                    markers[0] =new BoolPair();
                    markers[0].first = false;
                    markers[0].second = false;

                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState() ;
                    waypoints[1] = new ParticleState() ;

                    // Entry 1 uses indexB {0}, matching enabled[0] which starts false; entry 0
                    // below uses indexA {0}, matching markers[0] (false, false).
                    waypoints[1].shared =true;
                    waypoints[1].held = false;
                    waypoints[1].active = false;
                    waypoints[1].rendering = false;
                    waypoints[1].scaled = true;
                    waypoints[1].looping = false;
                    waypoints[1].indexB = new int[1];
                    waypoints[1].indexB[0] = 0;
                    waypoints[1].cameraPosition= new Vector3(-3.0970137f, 68.63452f, -183.7474f);
                    waypoints[1].total = 0;

                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].indexA[0] = 0;
                    waypoints[0].cameraPosition= new Vector3(-143.3329f, 130.13416f, -517.7565f);
                    waypoints[0].total = 270;

                break;

                case 24:

                    // Level 24: type 2 with two doors and two nodes that share x and z and differ
                    // only in height.
                    type = 2;

                    doorCount = 2;
                    doors = new Vector3[doorCount];
                    doors[0] = new Vector3(0.5f, 22.75f, -295.25f);
                    doors[1] = new Vector3(0.5f, 58.75f, -295.25f);

                    nodeCount=2;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(-1.78f, 83.87f, -353.81f);
                    nodes[1] = new Vector3(-1.78f, 43f, -353.81f);

                    order= new int[0];

                    enabled = new boolean[1];
                    enabled[0] = true;

                    triggers = new boolean[2];
                    triggers[0] = true;
                    triggers[1] = true;

                    markers= new BoolPair[2];
                    markers[0] =new BoolPair();
                    markers[1] =new BoolPair();
                    markers[0].first = false;
                    markers[0].second = false;
                    markers[1].first = false;
                    markers[1].second = false;

                    // Both entries share a camera x and y and differ in z (-64.05 and -10.05),
                    // each with total 180; indexA values 0 and 1 cover both markers.
                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState() ;
                    waypoints[1] = new ParticleState() ;

                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].indexA[0] = 0;
                    waypoints[0].cameraPosition= new Vector3(-4.0463734f, 108.884155f, -64.04674f);
                    waypoints[0].total = 180;

                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].rendering = true;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = false;
                    waypoints[1].indexA = new int[1];
                    waypoints[1].indexA[0] = 1;
                    waypoints[1].cameraPosition= new Vector3(-4.0463734f, 108.884155f, -10.04674f);
                    waypoints[1].total = 180;

                break;

                case 25:

                    // Level 25: type 0 with two nodes, two enabled entries, four triggers, two
                    // markers and two waypoints.
                    type = 0;
                    nodeCount=2;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(-209.37f, 44.6f, -72.24f);
                    nodes[1] = new Vector3(211.84f, 84.68f, -106.2f);

                    order= new int[0];

                    enabled = new boolean[2];
                    enabled[0] = true;
                    enabled[1] = true;

                    triggers = new boolean[4];
                    triggers[0] = true;
                    triggers[1] = true;
                    triggers[2] = true;
                    triggers[3] = true;

                    markers= new BoolPair[2];
                    markers[0] =new BoolPair();
                    markers[1] =new BoolPair();
                    markers[0].first = false;
                    markers[0].second = false;
                    markers[1].first = false;
                    markers[1].second = false;

                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState() ;
                    waypoints[1] = new ParticleState() ;

                    waypoints[0].shared =false;
                    waypoints[1].held = false;
                    waypoints[0].active = false;
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].indexA = new int[1];
                    waypoints[0].indexA[0] = 0;
                    // Both entries use the same cameraPosition and total 0 and differ only in
                    // indexA (0 and 1).
                    waypoints[0].cameraPosition= new Vector3(0.5521334f, 133.4906f, -124.71953f);
                    waypoints[0].total = 0;

                    waypoints[1].shared =false;
                    waypoints[1].held = false;
                    waypoints[1].active = false;
                    waypoints[1].rendering = true;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = false;
                    waypoints[1].indexA = new int[1];
                    waypoints[1].indexA[0] = 1;
                    waypoints[1].cameraPosition= new Vector3(0.5521334f, 133.4906f, -124.71953f);
                    waypoints[1].total = 0;

                break;

                case 26:

                    // Level 26: type 0 with one locked slot, two nodes, one anchor, triggers true,
                    // false, false, true and three waypoints.
                    type = 0;
                    slotCount = 1;
                    slots = new Vector3[slotCount];
                    slotLocked = new boolean[slotCount];
                    slotReady = new boolean[slotCount];

                    slots[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    slots[0].set(467.5f, -59.815002f, -169.5f);

                    slotLocked[0] = true;
                    slotReady[0] = false;

                   


                    nodeCount=2;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(68f, 7.685f, -448.5f);
                    nodes[1] = new Vector3(330.87f, -75.75f,-386.31f);

                    anchorCount = 1;
                   
                    anchors = new Vector3[anchorCount];
                    anchorFlags = new boolean[anchorCount];

                    anchors[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    anchors[0].set(754.25f, -9.315f, -235f);
                    anchorFlags[0] = false;


                    order= new int[0];

                    enabled = new boolean[1];
                    enabled[0] = false;


                    
                    triggers = new boolean[4];
                    triggers[0] = true;
                    triggers[1] =false;
                    triggers[2] = false;
                    triggers[3] = true ;


                   
                    // markers is an empty array rather than null; release case 26 has no marker
                    // loop, which matches this length of 0.
                    markers= new BoolPair[0];

                    waypoints = new ParticleState[3];
                    waypoints[0] = new ParticleState() ;
                    waypoints[1] = new ParticleState() ;
                    waypoints[2] = new ParticleState() ;
                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].rendering = false;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = true;
                    waypoints[0].offsets = new int[1];
                    // offsets values 1 and 2 here and in entry 1 are the two trigger indexes that
                    // start false; entry 2 uses indexB {0}, matching enabled[0] (false).
                    waypoints[0].offsets[0] = 1;
                    waypoints[0].cameraPosition= new Vector3(-52.028076f, 136.13414f, -269.08295f);
                    waypoints[0].total = 270;


                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].rendering = false;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = true;
                    waypoints[1].offsets = new int[1];
                    waypoints[1].offsets[0] = 2;
                    waypoints[1].cameraPosition= new Vector3(231.28491f, 16.133957f, -273.6582f);
                    waypoints[1].total = 270;


                    waypoints[2].shared =true;
                    waypoints[2].active = false;
                    waypoints[2].rendering = false;
                    waypoints[2].scaled = true;
                    waypoints[2].looping = false;
                    waypoints[2].indexB = new int[1];
                    waypoints[2].cameraPosition= new Vector3(339.91983f, 70.31954f, -166.08705f);
                    waypoints[2].total = 270;
                    waypoints[2].indexB[0] = 0;

                break;
                case 27:

                    // Level 27: type 0 with one node, two enabled entries, an empty triggers array
                    // and two markers both (true, true), with no waypoints; release case 27
                    // touches no waypoints.
                    type = 0;
                    nodeCount=1;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(0.0f, 0.0f, 0.0f);
                    nodes[0].set(0f, -0.29f, -148f);


                    order= new int[0];

                    enabled = new boolean[2];
                    enabled[0] = true;
                    enabled[1] = true;

                   
                    
                    triggers = new boolean[0];

                   
                    markers= new BoolPair[2];
                    markers[0] =new BoolPair();
                    markers[0].first = true;
                    markers[0].second = true;

                    markers[1] =new BoolPair();
                    markers[1].first = true;
                    markers[1].second = true;

                break ;
                 case 28:

                    // Level 28 sets looping true with order {0, 1}, two nodes, empty enabled and
                    // triggers arrays, four markers and one waypoint.
                    type = 0;
                    nodeCount=2;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(0.44f, 4.88f, -148.85f);

                    nodes[1] = new Vector3(367.03f, 4.15f, -578.75f);


                    looping = true;
                    order= new int[2];
                    order[0] = 0;
                    order[1] = 1;



                    
                    enabled = new boolean[0];


                    
                    triggers = new boolean[0];

                   
                    
                    
                    markers= new BoolPair[4];
                    markers[0] =new BoolPair();
                    markers[0].first = false;
                    markers[0].second = false;
                    markers[1] =new BoolPair();
                    markers[1].first = false;
                    markers[1].second = false;
                    markers[2] =new BoolPair();
                    markers[2].first = true;
                    markers[2].second = true;
                    markers[3] =new BoolPair();
                    markers[3].first = false;
                    markers[3].second = false;
                    

                    waypoints = new ParticleState[1];
                    waypoints[0] = new ParticleState() ;
                    waypoints[0].shared =true;
                    waypoints[0].active = false;
                    waypoints[0].rendering = true;
                    waypoints[0].scaled = false;
                    waypoints[0].looping = false;
                    waypoints[0].cameraPosition= new Vector3(0.26445177f, 101.149826f, 81.29703f);
                    waypoints[0].total = 0;
                    waypoints[0].indexA = new int[1];
                    // indexA {3} matches markers[3], which starts (false, false).
                    waypoints[0].indexA[0] = 3;

                    
                break;
                case 29:

                    // Level 29 is the only level that sets hasSequence and sequence {1, 2, 3, 4};
                    // release has no case 29, so only its shared cleanup applies.
                    type = 3;
                    nodeCount=1;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(0.06f, 4.56f, -153.69f);

                    order = new int[0];
                    hasSequence = true;
                    sequence = new int[4];
                    sequence[0] = 1;
                    sequence[1] = 2;
                    sequence[2] = 3;
                    sequence[3] = 4;


                    enabled = new boolean[5];
                    enabled[0] = true;
                    enabled[1] = true;
                    enabled[2] = true;
                    enabled[3] = true;
                    enabled[4] = true;


                break ;
                case 30:

                    // Level 30 is the only level that sets circular true and cursor 1; every other
                    // level keeps cursor at its default of 0.
                    type = 3;

                    nodeCount=4;
                    nodes = new Vector3[nodeCount];

                    nodes[0] = new Vector3(147.98f, -46.9f, -213.48f);
                    nodes[1] = new Vector3(-97.375f, 285.12f, -617.12f);
                    nodes[2] = new Vector3(-172.375f, 284.87f, -691.125f);
                    nodes[3] = new Vector3(-171.375f, 284.37f, -543.125f);


                    order= new int[0];
                    circular = true;
                    cursor = 1;

                     enabled = new boolean[2];
                     enabled[0] = false;
                     enabled[1] = true;


                    // markers is allocated before triggers but filled after it; the elements are
                    // still each created with new before their fields are set.
                    markers= new BoolPair[3];
                    triggers = new boolean[1];
                    triggers[0] = true;


                    markers[0] =new BoolPair();
                    markers[0].first = false;
                    markers[0].second = false;
                    

                    markers[1] =new BoolPair();
                    markers[1].first = true;
                    markers[1].second = true;


                    markers[2] =new BoolPair();
                    markers[2].first = true;
                    markers[2].second = true;
                    


                    waypoints = new ParticleState[2];
                    waypoints[0] = new ParticleState() ;
                    waypoints[1] = new ParticleState() ;
                    waypoints[0].shared =false;
                    waypoints[0].active = false;
                    waypoints[0].rendering = false;
                    waypoints[0].scaled = true;
                    waypoints[0].looping = false;
                    // Entry 0 uses indexB {0}, matching enabled[0] (false), and entry 1 below uses
                    // indexA {0}, matching markers[0] (false, false).
                    waypoints[0].indexB = new int[1];

                    waypoints[0].cameraPosition= new Vector3(238.22871f, 42.160122f, -88.523506f);
                    waypoints[0].total = 90;
                    waypoints[0].indexB[0] = 0;



                    waypoints[1].shared =false;
                    waypoints[1].active = false;
                    waypoints[1].rendering = true;
                    waypoints[1].scaled = false;
                    waypoints[1].looping = false;
                    waypoints[1].indexA = new int[1];

                    waypoints[1].cameraPosition= new Vector3(0.22648673f, 134.00462f, -42.83786f);
                    waypoints[1].total = 0;
                    waypoints[1].indexA[0] = 0;

                break;
                default:
                break;

          
         }
         // release bounds its node loop by this copy, so later writes to the public nodeCount do
         // not change how many nodes release clears; for ids that set no nodes both stay 0.
         savedNodeCount = nodeCount;

    }

    // drops the level's data for the given level id, then asks for garbage collection
    public void release(int LevelID){
        // Precondition: LevelID must equal the id this object was built with. The per-level blocks
        // index into markers and waypoints with fixed bounds, so a mismatched id can reach a null
        // array and throw NullPointerException. Call release at most once: the counts are not
        // reset, so a second call would index the already-null hintSpots, nodes, slots, doors or
        // anchors arrays whenever their count is above zero.
        int i;
        
        // Levels 1, 2, 3, 7, 8, 29 and any id without a block reach default and get only the
        // shared cleanup below. Each case uses literal loop bounds equal to the lengths the
        // constructor gave; for example case 14 clears 5 markers and 2 waypoints, matching new
        // BoolPair[5] and new ParticleState[2] in level 14.
        switch(LevelID){
               case 4:
                   triggers=null;
                    break;
               case 5:
                 for(i=0;i<2;i++){
                       markers[i] = null;     
                    }
                   markers = null; 
                    triggers =null;
                    // Inner arrays are cleared before the waypoint entries themselves, because
                    // once waypoints[i] is null its fields can no longer be reached through this
                    // object.
                    waypoints[0].indexA = null;
                    waypoints[1].offsets = null;
                    for(i=0;i<2;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null; 
                break;
                 case 6:
                   
                    for(i=0;i<1;i++){
                       markers[i] = null;     
                    }
                   markers = null; 
                 
                   enabled =null;
                    
                   // The constructor never assigns indexMap or valueMap, so these assignments only
                   // change anything when other code has filled those public fields.
                   indexMap = null;
                   valueMap = null;
                    waypoints[0].indexA =null;

                    for(i=0;i<1;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null; 

                break;
                case 9:
                    triggers =null;

                break;
                case 10:
                    triggers =null;

                break;
                case 11:
                    triggers=null;
                break;
                 case 12:
                    triggers=null;

                    // Level 12 has one waypoint, so entry 0 is cleared without a loop; its offsets
                    // array is dropped first for the same ordering reason as in case 5.
                    waypoints[0].offsets = null;
                    waypoints[0] = null;
                    waypoints = null; 

                    indexMap =null;
                    valueMap =null;


                break;
                case 13:
                    triggers=null;

                break;
                case 14:
                    
                    // order is dropped here because level 14 is one of the three levels that give
                    // it entries.
                    order = null;
                   for(i=0;i<5;i++){
                         markers[i] = null;
                    }
                    markers = null; 

                    waypoints[1].indexA = null;

                   for(i=0;i<2;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null; 
                    
                    indexMap = null;
                    valueMap = null;



                break;
                case 15:
                    
                    triggers=null;

                    // Bound 2 matches the two markers and two waypoints of level 15.
                    for(i=0;i<2;i++){
                            markers[i] = null;
                    }
                    markers = null; 

                    
                    indexMap = null;
                    valueMap = null;

                    waypoints[0].indexA = null;
                    waypoints[1].indexA = null;

                     for(i=0;i<2;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;



                break;
                case 16:

                    triggers=null;

                    for(i=0;i<2;i++){
                            markers[i] = null;
                    }
                    markers = null;


                    indexMap = null;
                    valueMap = null;

                    
                    waypoints[0].indexA = null;
                    waypoints[1].indexA = null;

                     for(i=0;i<2;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;
                break;

            
                
                case 17:
                    triggers=null;

                    for(i=0;i<1;i++){
                            markers[i] = null;
                    }
                    markers = null;


                    indexMap = null;
                    valueMap = null;

                    
                    waypoints[0].indexA = null;
                     
                     for(i=0;i<1;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;


                break;
                case 18:

                    triggers=null;

                    for(i=0;i<1;i++){
                            markers[i] = null;
                    }
                    markers = null;


                    indexMap = null;
                    valueMap = null;

                    
                    // Entry 0 holds offsets and entry 1 holds indexA in level 18, which is the
                    // pairing cleared here.
                    waypoints[0].offsets = null;
                    waypoints[1].indexA = null;
                    
                     for(i=0;i<2;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;

                break;
                case 19:

                    order = null;
                    triggers=null;

                    for(i=0;i<3;i++){
                         markers[i] = null;
                    }
                    markers = null;


                    indexMap = null;
                    valueMap = null;

                    
                    waypoints[0].indexA = null;
                    waypoints[1].indexA = null;

                     for(i=0;i<2;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;
                break;
                case 20:

                    order = null;
                    triggers=null;

                    // Bound 4 matches the four markers of level 20.
                    for(i=0;i<4;i++) {
                            markers[i] = null;       
                    }
                    markers = null;



                    indexMap = null;
                    valueMap = null;

                    
                    waypoints[0].indexA = null;
                    waypoints[1].indexA = null;

                     for(i=0;i<2;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;
                    

                break;
                case 21:
                    // Level 21 allocates only enabled beyond the shared arrays; its three nodes
                    // and three doors are cleared by the loops after the switch.
                    enabled = null;
                    System.out.println(" jet initialized for level1");
                break;
                case 22:
                    // Level 22 has four waypoints, each with indexB; this case drops the entries
                    // directly without clearing their indexB arrays first.
                    enabled = null;

                     for(i=0;i<4;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;
                break;
                case 23:
                    enabled = null;
                    triggers = null;
                    // falls through to the shared cleanup of level 24
                case 24:
                    // Marker bound 1 and waypoint bound 2 fit level 23 (one marker, two waypoints)
                    // as well as level 24's two waypoints.
                    enabled = null;
                    triggers = null;

                    for(i=0;i<1;i++){
                            markers[i] = null;
                    }
                    markers = null;

                    waypoints[0].indexA = null;
                    waypoints[1].indexA = null;

                     for(i=0;i<2;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;
                break;
                case 25:
                    enabled = null;
                    triggers = null;

                    for(i=0;i<2;i++){
                            markers[i] = null;
                    }
                    markers = null;

                    waypoints[0].indexA = null;
                    waypoints[1].indexA = null;

                     for(i=0;i<2;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;
                break;
                case 26:

                    // Level 26 has three waypoints: entries 0 and 1 hold offsets and entry 2 holds
                    // indexB, which is the order cleared here.
                    enabled =null;
                    triggers=null;
                    
                    waypoints[0].offsets = null;
                    waypoints[1].offsets = null;
                    waypoints[2].indexB = null;

                     for(i=0;i<3;i++){
                         waypoints[i] = null;
                    }
                    waypoints = null;

                break;
                case 27:
                
                    // Level 27 has no waypoints, so this case stops after its two markers.
                    order = null;
                    enabled = null;
                    
                    for(i=0;i<2;i++){
                       markers[i] = null;     
                    }
                    markers = null;
                break;
                case 28:

                    order = null;
                    enabled = null;
                    
                    // Bound 4 for markers and 1 for waypoints match level 28's allocations.
                    for(i=0;i<4;i++){
                       markers[i] = null;     
                    }
                    markers = null;

                    waypoints[0].indexA = null;

                    for(i=0;i<1;i++){
                         waypoints[i] = null;     
                    }
                    waypoints = null;

                    break;
                case 30:

                    // Level 30 owns three markers and two waypoints; entry 0 holds indexB and
                    // entry 1 holds indexA.
                    order = null;
                    enabled = null;
                    
                    for(i=0;i<3;i++){
                       markers[i] = null;     
                    }
                    markers = null;

                    indexMap = null;
                    valueMap = null;

                    waypoints[0].indexB = null;
                    waypoints[1].indexA =null;

                    for(i=0;i<2;i++){
                         waypoints[i] = null;     
                    }
                    waypoints = null;

                    break;
                default:
                    break;
              
         }
        // The shared cleanup runs for every id after the switch. Each loop stops at a stored
        // count, so when a count is 0 the loop body never runs and a null array is never indexed
        // before it is set to null.
        for(i=0;i<hintSpotCount;i++) {
            hintSpots[i] = null;
        }
        hintSpots = null;


        for(i=0;i<savedNodeCount;i++) {
            nodes[i] = null;
        }
        nodes= null;

        // Only levels 6, 21 and 24 set doorCount (1, 3 and 2), so for every other level this loop
        // runs zero times.
        for(i=0;i<doorCount;i++) {
            doors[i] = null;
        }
        doors= null;


        // slotCount is nonzero only for levels that allocated all three slot arrays, so the
        // parallel flag arrays are dropped together with slots.
        for(i=0;i<slotCount;i++) {
            slots[i] = null;
        }
        slots = null;
        slotLocked = null;
        slotReady = null;

       

        // anchorCount is nonzero only for levels 12, 13, 17 and 26 (2, 3, 3 and 1); for the rest
        // the constructor's reset to 0 keeps this loop from reading the null anchors array.
        for(i=0;i<anchorCount;i++) {
            anchors[i] = null;
        }
        anchors= null;
        anchorFlags = null;


         // Both calls only request a collection, which the JVM may ignore; System.gc() is
         // equivalent to Runtime.getRuntime().gc(), so the second call repeats the same request.
         System.gc();
        Runtime.getRuntime().gc();


    }
    /**
     * The counts below are bytes, so a literal assigned to them must lie between -128 and 127 and
     * an int variable needs an explicit cast; array allocations such as new Vector3[nodeCount]
     * widen the byte to int.
     */
    public byte nodeCount;
    public byte savedNodeCount;

    /**
     * Only levels 1 to 7 set hintSpotCount; in level 7 it is 0 while hintSpots has one element.
     */
    public byte hintSpotCount;
    public byte doorCount;
    public Vector3[] doors;
    /**
     * enabled has a length chosen per level and may be null, empty (level 28) or up to six entries
     * long (level 21).
     */
    public boolean[] enabled;
    
    public int  phase ;
    /**
     * nodes has nodeCount elements; levels 8 and 30 have the most, 3 and 4.
     */
    public Vector3 [] nodes;
    public Vector3 [] hintSpots;
    
   
    /**
     * slots and its two flag arrays are parallel and sized by slotCount, which is an int unlike
     * the byte counts above.
     */
    public Vector3[] slots;
    public boolean[] slotLocked;
    public boolean[] slotReady;
    public int slotCount;


    /**
     * Type 0 is used by levels 5, 6, 7, 16, 17, 18, 22, 25, 26, 27, 28 and unknown ids; type 1 by
     * 8 and 20; type 2 by 9, 10, 13, 15, 21 and 24; type 3 by 1, 2, 3, 4, 11, 12, 14, 19, 23, 29
     * and 30.
     */
    public int type = 0; // control mode of the level
    /**
     * Only levels 14, 20 and 28 set looping true, and each of them also gives order entries.
     */
    public boolean looping = false;

    public int[] order;

    /**
     * Only level 29 assigns sequence, and it sets hasSequence true at the same time; every other
     * level leaves sequence null and hasSequence false.
     */
    public int[] sequence;
    public boolean hasSequence = false;
    public boolean circular = false;

    /**
     * cursor stays 0 except in level 30, which sets it to 1 together with circular.
     */
    public int cursor;

  
    /**
     * Where a level fills markers, most pairs start as (false, false) or (true, true); release
     * clears elements with literal bounds equal to each level's length.
     */
    public BoolPair [] markers;
    /**
     * Each waypoint entry receives at most one of indexA, offsets or indexB from the constructor,
     * together with a cameraPosition and a total.
     */
    public ParticleState[] waypoints;
    

    /**
     * triggers may be null, empty (levels 27 and 28) or up to five entries long (levels 9 and 11).
     */
    public boolean[] triggers;


    /**
     * Neither map is assigned by the constructor; several release cases set both to null.
     */
    public int [] indexMap;
    public int [] valueMap;

   
    /**
     * anchors, anchorFlags and anchorCount change together: the count is set first, both arrays
     * take it as their length, and release clears them as a pair.
     */
    public int anchorCount;
    public Vector3[] anchors;
    public boolean[] anchorFlags;




}
