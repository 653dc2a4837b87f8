/*
 * Mutable three-component float vector. add, subtract, scale, normalized, cross and negated return
 * new vectors and leave both operands unchanged. The set methods and assign overwrite this vector
 * in place.
 */
package com;

public class Vector3
{
    public float   x,y,z;
    public Vector3 ()
    {
        x=0;
        y=0;
        z=0;        
    }

    public Vector3 (float x,float y,float z)
    {
        this.x=x;
        this.y=y;
        this.z=z;      
    }
    /**
     * Copies the components, so later changes to v do not affect this vector.
     */
    public Vector3 (Vector3 v)
    {
        this.x=v.getX();
        this.y=v.getY();
        this.z=v.getZ();      
    }

    public void setX(float x)
    {
        this.x=x;
    }

    public void setY(float y)
    {
        this.y=y;
    }

    public void setZ (float z)
    {
        this.z=z;
    }

    public float getX ()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getZ ()
    {
        return z;
    }  

    public Vector3 add(Vector3 b)
    {  
      float    rx,ry,rz;
      rx=x+b.getX();
      ry=y+b.getY();
      rz=z+b.getZ();  
      return new Vector3(rx,ry,rz); 
    }   

    public Vector3 subtract (Vector3 b)
    {                              
      float rx,ry,rz; 
      rx=x-b.getX();
      ry=y-b.getY(); 
      rz=z-b.getZ();  
      return new Vector3 (rx,ry,rz);        
    } 
    
    public Vector3 scale (float b)
    {  
      float rx,ry,rz; 

      rx=x*b;
      ry=y*b; 
      rz=z*b;
              
      return new Vector3(rx,ry,rz);      
    }

    public float length ()
    {
      return (float)Math.sqrt(x*x+y*y+z*z);        
    }

    /**
     * A zero-length vector yields (0,0,0) instead of dividing by zero. Otherwise the result has
     * length 1; for example, (3,0,4) becomes (0.6,0,0.8).
     */
    public Vector3 normalized ()
    {    
      float   rx=0,ry=0,rz=0, 
              len;
      len = length ();   
      if ( len!=0 )
      {
         rx = x / len;
         ry = y / len;
         rz = z / len;
      }                               

      return new Vector3(rx,ry,rz);        
    }

    public float dot (Vector3 v)
    {      
      return x*v.getX()+y*v.getY()+z*v.getZ();        
    }    

    /**
     * For example, (1,0,0) crossed with (0,1,0) gives (0,0,1).
     */
    public Vector3 cross (Vector3 v)
    {
      float   rx,ry,rz;

      rx = y * v.getZ() - z * v.getY();
      ry = z * v.getX() - x * v.getZ();
      rz = x * v.getY() - y * v.getX();        

      return new Vector3(rx,ry,rz);         
    }    

    public void set (float xx,float yy,float zz)
    {
        x=xx;
        y=yy;
        z=zz;        
    }

    public Vector3 negated ()
    {
      float   rx,ry,rz;    

      rx = -x;
      ry = -y;
      rz = -z;

      return new Vector3(rx,ry,rz);        
    }

    public void assign(Vector3 b)
    {
        x=b.getX();
        y=b.getY();
        z=b.getZ();        
    }    

    public float lengthSquared ()
    {
      return x * x + y * y + z * z;        
    } 

    /**
     * The int is converted to float for all three components.
     */
    public void setAll(int value)
    {
        x=y=z=value;
    }    

    /**
     * Prints the label followed by the components, formatted like a constructor call with float
     * literals.
     */
    public void print(String label)
    {
      System.out.println (label+"->  EVector("+getX()+"f,"+getY()+"f,"+getZ()+"f);");       
    } 
    
    /**
     * The cast truncates toward zero, so a squared length of 2.9 gives 2.
     */
    public int lengthSquaredInt ()
    {
      return (int)(x * x + y * y + z * z);         
    }  

}
