/*
 * Loads a curve definition from a comma-separated integer resource and turns it into sampled
 * points. readDataFile parses the resource into the knots array. loadCurve reads the segment
 * count, the sample count and the per-segment point and tangent triples from that array.
 * computeCurve then samples an order-3 B-spline over both sets, filling positions and tangents.
 * The intermediate arrays are dropped once sampling ends, so loadCurve must run before positions
 * or tangents are read, and computeCurve cannot be run again without reloading.
 */
package com;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public class BSplineCurve{
  /**
   * Control points, one per segment as read by loadCurve. The array has segmentCount+1 slots and
   * the last one stays null, since evaluation reads only indices 0..segmentCount-1.
   */
  public IntPoint3[] vertexPoints;
  /**
   * Per-segment tangent triples, laid out like vertexPoints; only their x and y feed the 2D
   * tangents.
   */
  public IntPoint3[] vertexTangents;
  /**
   * Sampled curve points, sampleCount of them; the last one equals the final control point.
   */
  public Vector3[]  positions;
  /**
   * Sampled 2D tangents, with the x and y roles swapped as evalPoint2 writes them.
   */
  public Point2F  []tangents;
  public int sampleCount,segmentCount;
  int stage;
  /**
   * Raw resource bytes up to the first '!'; the slots after it stay 0.
   */
  byte fileBytes[];
  /**
   * Every comma-terminated integer in the resource, in order, for loadCurve to consume.
   */
  int knots[];
  
  /**
   * Reads the whole resource, then splits its text at commas into integers, stopping at the first
   * '!'. A trailing value with no comma after it is never stored. For example, "12,5,\r\n1,2,7"
   * stores 12, 5, 1, 2. Any failure is printed and leaves knots partly filled, or null if it fails
   * before allocation.
   */
  private void readDataFile(String dataFile)
  {                          
    try
    {
      int curKnot =0;                     
      Class clazz=this.getClass();
      // A relative name resolves against this class's package. A missing resource fails on the
      // first read and lands in the catch below.
      DataInputStream dataInputStream=new DataInputStream(clazz.getResourceAsStream(dataFile));
      // available() may tell only part of the file, so it is read to its end.
      ByteArrayOutputStream bytesRead=new ByteArrayOutputStream();
      for(int b=dataInputStream.read();b!=-1;b=dataInputStream.read())
        bytesRead.write(b);
      dataInputStream.close();
      byte []tempBytes=bytesRead.toByteArray();
       
      fileBytes=new byte[tempBytes.length];
      int charCount=0;      
      String token="";
        
      for(int bytes=0;bytes<tempBytes.length;bytes++)  
      { 
            // The copy stops at '!', so fileBytes holds only the data part.
            fileBytes[bytes] =tempBytes[bytes];
            if((char)fileBytes[bytes]=='!')
              break;
            
            if((char)fileBytes[bytes]!='\n' &&(char)fileBytes[bytes]!='\r' )
            charCount++;                //count the non-newline characters to size the knot array
      }  
                               
      // charCount includes digits and commas, so it is only an upper bound on the number of knots.
      // Unused slots stay 0.
      knots = new int[charCount+1];
              
      for(int bytes=0;bytes<tempBytes.length;bytes++)  
      {        
        if((char)fileBytes[bytes] =='!')
        {  
          break;      
        }
        // Line breaks are skipped rather than used as separators, so digits on both sides of a
        // break join into one number.
        if((char)fileBytes[bytes]=='\n'||(char)fileBytes[bytes]=='\r' )
        {
              
        }else 
        {                                     
          if((char)fileBytes[bytes]==',')                           
          {                                      
            // A comma closes the current token. An empty token, as from two commas in a row, makes
            // parseInt throw and ends parsing.
            knots[curKnot]=0;
            knots[curKnot]= Integer.parseInt(token);     
            token="";
            curKnot++;   
          }  
          else token+=(char)fileBytes[bytes] ;//building the string pattern to be parsed for int value   
        }
      }                                                        
    }
    catch(Exception ex)
    {           
      System.out.println("LevelReader : Reading ASE: "+ex.toString());
    }                                                                        
  }
  
  /**
   * Expects knots laid out as segmentCount, sampleCount, then segmentCount groups of six: point
   * x,y,z followed by tangent x,y,z. For example, 3,10 followed by 18 values gives three control
   * points and ten samples. A short or failed read is swallowed here, and computeCurve still runs
   * with whatever counts were set.
   */
  public void loadCurve(String dataFile)
  {          
    int curKnot=0;
      try
      {
        readDataFile(dataFile);
      }catch(Exception e)
      {
        System.out.println("BSpline Read File "+e);
      } //read data file and get knot vector
    try
    {
      int i;            
      // segmentCount is both the number of six-value groups and, minus one, the highest
      // control-point index passed to computeCurve.
      segmentCount   =knots[curKnot++];   // get the last knot interval;
      sampleCount    =knots[curKnot++];  //get the sampling rate
            
      vertexPoints   =new IntPoint3[ segmentCount+1];
      vertexTangents =new IntPoint3[ segmentCount+1];
            
      for ( i = 0; i < segmentCount; i++)  //fill up the knot vertices from knot vector
      { 
        vertexPoints  [i]=new IntPoint3();
        vertexTangents[i]=new IntPoint3();
                 
        vertexPoints  [i].x = knots[curKnot++];
        vertexPoints  [i].y = knots[curKnot++];
        vertexPoints  [i].z = knots[curKnot++] ;
              
        vertexTangents[i].x = knots[curKnot++];
        vertexTangents[i].y = knots[curKnot++];
        vertexTangents[i].z = knots[curKnot++] ;
                               
      }                     
    }catch(Exception e){}
    computeCurve(segmentCount-1,3);  //final curve function here 
  }

  /**
   * lastKnotInterval is the highest control-point index and order is degree plus one. Positions
   * and tangents use the same knot vector and parameter step, so positions[i] and tangents[i]
   * belong to the same parameter value.
   */
  void computeCurve(int lastKnotInterval, int order)
  {                                                    
        int i;                                                       
    stage=1;
        positions=new Vector3[sampleCount];            
        for(i=0;i<sampleCount;i++)
        {
            positions[i]=new Vector3();
        }         
    sampleCurve3(lastKnotInterval,order,   vertexPoints,positions,          sampleCount);
    
        tangents=new Point2F[sampleCount];
        for(i=0;i<sampleCount;i++)
        {
            tangents[i]=new Point2F();
        }
          
        sampleCurve2(lastKnotInterval,order,   vertexTangents,tangents,          sampleCount);        
    for(i=0;i<segmentCount;i++)                        // release all temp variable
    {
      vertexPoints[i]=null;   
      vertexTangents[i]=null;       
    }
    vertexPoints=null;   
    vertexTangents=null;
    knots=null;
    fileBytes=null;
           
    System.gc();
    Runtime.getRuntime().gc();
          
   }
    /**
     * Builds a clamped uniform knot vector of lastKnotInterval+order+1 entries. It holds order
     * zeros, then values rising by one, then order copies of the top value
     * lastKnotInterval-order+2. With lastKnotInterval 4 and order 3 this gives 0,0,0,1,2,3,3,3, so
     * the parameter runs from 0 to 3.
     */
    void initKnots(int[] knots,int lastKnotInterval ,int order)
    {       
            int i;          
        for (i=0;i<=lastKnotInterval+order;i++)
        {
          
            if (i<order)
                knots[i]=0;
            else
                if (order<=i && i<=lastKnotInterval)
                  knots[i]=i-order+1;        
                else
                    if(i>lastKnotInterval)
                    {
                        knots[i]=lastKnotInterval-order+2;
                    }
        }
    }
    /**
     * Cox-de Boor recursion for basis i of the given order at t. Order 1 is 1 inside the half-open
     * span [knots[i], knots[i+1]) and 0 elsewhere, so at the last knot every basis is 0. That is
     * why the samplers set the final sample by hand. A term over a zero-width span would be 0/0,
     * so it is dropped: if both spans are zero the value is 0, otherwise only the other term is
     * kept.
     */
    double basisValue(int i,int order,int []knots,double t)
    {
        // Every branch below assigns val, so this start value is never returned.
        double val=9999;
        if (order==1)
        {
            if(knots[i]<=t && t<knots[i+1])
                val=1;
            else
                val=0;
        }
        else         
            if (knots[i+order-1]==knots[i] && knots[i+order]==knots[i+1])
                val=0;
            else
                if (knots[i+order-1]==knots[i])
                {
                    double as= basisValue(i+1,order-1,knots,t);
                    val =(knots[i+order]-t  ) /(knots[i+order]-knots[i+1]  )*as;
                }
                else
                    if (knots[i+order]==knots[i+1])
                    {
                        double ab=   basisValue(i,order-1,knots,t ) ;
                        val = (t-knots[i]  )/ (knots[i+order-1]-knots[i]  )* ab ;
                    }
                    else 
                    {
                        double  ab=basisValue(i,order-1,knots,t ) ;
                        double as= basisValue(i+1,order-1,knots,t);
                        
                        val= (t-knots[i]  )/ (knots[i+order-1]-knots[i]  )* ab+
                             (knots[i+order]-t)/(knots[i+order]-knots[i+1])*as;                         
                    }
        return val;               
    }
    /**
     * Zeroes result, then sums each basis weight times control point over indices
     * 0..lastKnotInterval. Weights are narrowed to float before multiplying.
     */
    void evalPoint3(int []knots,int lastKnotInterval ,int order,double t,IntPoint3 controlPoints[],Vector3 result)
    {        
        int i;
        double c;
        result.x     = 0;
        result.y = 0;
        result.z   = 0;
        for(i=0;i<=lastKnotInterval;i++)
        {
            c= basisValue(i,order,knots,t);          
            result.x +=(float)c*controlPoints[i].x ;
            result.y +=(float)c*controlPoints[i].y ;
            result.z += (float)c*controlPoints[i].z;
        }         
    }
    /**
     * Computes the same weighted sum using only x and y of each control point, written swapped:
     * the x total goes to result.y and the y total to result.x. z is ignored.
     */
    void evalPoint2(int []knots,int lastKnotInterval ,int order,double t,IntPoint3 controlPoints[],Point2F result)
    {
        int i;
        double c;
        result.y=0;
        result.x=0;
        for(i=0;i<=lastKnotInterval;i++)
        {
            c=basisValue(i,order,knots,t);
            result.y+=(float)c*controlPoints[i].x;
            result.x+=(float)c*controlPoints[i].y;            
        }
    }
    /**
     * Samples numPoints parameters at an even step of (top knot value)/(numPoints-1). With a top
     * value of 3 and numPoints 7, the step is 0.5 and t runs 0, 0.5, ..., 2.5. The last point is
     * copied from the final control point instead, because evaluating at t=3 gives all-zero
     * weights. point must already hold numPoints allocated objects.
     */
    void sampleCurve3(int lastKnotInterval ,int order,IntPoint3 controlPoints[],Vector3[] point,int numPoints)
    {
        // One scratch result is reused for every sample, so its values are copied out instead of
        // storing the object.
        Vector3 sample=new Vector3();            
        int []knots=new int[lastKnotInterval+order+1];
        initKnots(knots,lastKnotInterval ,order);
        
        double incermentVal;
        incermentVal=(double)(lastKnotInterval-order+2)/(double)(numPoints-1);
                  
        int J=0;
        double t=0;                
        for(int i=0;i<numPoints-1;i++)  
        {             
          evalPoint3(knots,lastKnotInterval ,order,t,controlPoints,sample);
          point[i].x     = sample.x ;
          point[i].y     = sample.y ;
          point[i].z = sample.z ;
           
          t+=incermentVal;
        } 
        J= numPoints - 1;
        point[J].x     =   controlPoints[lastKnotInterval].x ;
        point[J].y     =   controlPoints[lastKnotInterval].y ;
        point[J].z = controlPoints[lastKnotInterval].z ;
    }

    /**
     * Mirrors sampleCurve3 using evalPoint2, and sets the last sample from the final control point
     * with the same x/y swap.
     */
    void sampleCurve2(int lastKnotInterval ,int order,IntPoint3 controlPoints[],Point2F[] point,int numPoints)
    {
        Point2F sample=new Point2F();            
        int []knots=new int[lastKnotInterval+order+1];
        initKnots(knots,lastKnotInterval ,order);
        
        double incermentVal;
        incermentVal=(double)(lastKnotInterval-order+2)/(double)(numPoints-1);
                  
        int J=0;
        double t=0;                
        for(int i=0;i<numPoints-1;i++)  
        {             
          evalPoint2(knots,lastKnotInterval
              ,order,t,controlPoints,sample)
              ;
          point[i].y=sample.y;
          point[i].x=sample.x;
          t+=(incermentVal);
        } 
        J= numPoints - 1;
        point[J].y= controlPoints[lastKnotInterval].x;
        point[J].x= controlPoints[lastKnotInterval].y;
                
    }
  
    /**
     * Requires positions and tangents to hold sampleCount entries, as after loadCurve; a second
     * call would dereference null.
     */
    public void release()
    {
      for(int i=0;i<sampleCount;i++)
      {
        positions[i]=null;
              tangents[i]=null;
      }
      positions=null;
      tangents=null;
      System.gc();
      Runtime.getRuntime().gc();
    }
}
