/*
 * Four quarter-turn orientations, each with a degree value used for Graphics2D rotation and a
 * suffix string. TWO_SEVENTY is stored as -90 degrees, which is the same turn.
 */
package net.jalmetor.imaging;

public enum Rotation
{
  NONE("", 0),
  NINETY("-90",90),
  ONE_EIGHTY("-180",180),
  TWO_SEVENTY("-270",-90);
  
  private String _suffix;
  private int _degrees;
  
  Rotation(String suffix_, int degrees_)
  {
    _suffix = suffix_;
    _degrees = degrees_;
  }
  
  public double getRadians()
  {
    return Math.toRadians(getDegrees());
  }
  
  public int getDegrees()
  {
    return _degrees;
  }
  
  public Rotation rotateClockwise()
  {
    return rotation(1);
  }
  
  public Rotation rotateCounterClockwise()
  {
    return rotation(-1);
  }
  
  /**
   * Steps through declaration order with wrap-around. From TWO_SEVENTY, plus 1 gives index 4,
   * minus 4 is 0, NONE; from NONE, minus 1 gives -1 plus 4 = 3, TWO_SEVENTY.
   */
  Rotation rotation(int step_)
  {
    int index = -1;
    for(int i=0; i < Rotation.values().length; i++)
    {
      if(Rotation.values()[i] == this)
      {
        index = i;
        break;
      }
    }    
    
    int newRotationIndex = index + step_;
    if(newRotationIndex < 0)
      newRotationIndex += Rotation.values().length;
    else if(newRotationIndex >= Rotation.values().length)
      newRotationIndex -= Rotation.values().length;
    
    return Rotation.values()[newRotationIndex];    
  }
  
  public String getSuffix()
  {
    return _suffix;
  }  
}
