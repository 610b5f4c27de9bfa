/*
 * A width and height pair built from AWT components, images and dimensions, with the aspect-ratio
 * and scaling arithmetic the imaging helpers use. createAspected is the core: it fits this size to
 * another size's ratio, either shrinking inside it or growing around it. isSameAspectRatio and
 * validateAspectRatio compare a size with that result under pixel tolerances. Equality, hashing
 * and ordering all look only at width and height, and ordering goes by width first, then height.
 */
package net.jalmetor.imaging;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class Size implements Comparable
{
  private static final Logger logger = LoggerHelper.getLogger(Size.class);
  
  /**
   * Package-visible, so ImageUtils reads the sides directly.
   */
  int width_;
  int height_;
  
  Size()
  {    
  }

  
  public Size(Component imageComponent_)
  {
    width_ = imageComponent_.getWidth();
    height_ = imageComponent_.getHeight();    
  }
  
  public Size(Image image_)
  {
    width_ = image_.getWidth(null);
    height_ = image_.getHeight(null);
  }
  
  public Size(RenderedImage image_)
  {
    width_ = image_.getWidth();
    height_ = image_.getHeight();
  }
  
  public Size(Dimension dim_)
  {
    width_ = dim_.width;
    height_ = dim_.height;
  }
  
  public Size(BufferedImage img_)
  {
    width_ = img_.getWidth();
    height_ = img_.getHeight();
  }
  
  public Size(int w_, int h_)
  {
    set(w_, h_);
  }
  
  /**
   * Averages the width and height ratios of this size to original_, rescales original_ by that
   * average, and logs a warning with a stack trace if the result does not land back on this size.
   * The average is returned either way; 200x100 against 400x200 gives 0.5 on both axes.
   */
  public double calculateScale(Size original_)
  {
    final Size scaled = this;
    
    double scaleWidth = (double)scaled.width_ / original_.width_;
    double scaleHeight = (double)scaled.height_ / original_.height_;
    double scale = (scaleHeight + scaleWidth) / 2;
    
    Size calculated = new Size(ImageUtils.scaleValue(original_.width_, scale),
      ImageUtils.scaleValue(original_.height_, scale));

    if(!calculated.equals(scaled))
    {
      logger.warn("error in scaling " +
        " scaleWidth="+scaleWidth +
        "  scaleHeight="+scaleHeight +
        "  scale="+scale +
        "  this" + scaled +
        "  original" + original_ +
        "  calculated=" +calculated, new Throwable());
    }
    return scale;
  }
  
  /**
   * Rounds each side through scaleValue, while scale below truncates: a side of 101 at 0.5 gives
   * 51 here and 50 there.
   */
  public Size createScaled(double scale_)
  {
    Size scaledSize = new Size();
    scaledSize.width_ = ImageUtils.scaleValue(width_, scale_);
    scaledSize.height_ = ImageUtils.scaleValue(height_, scale_);
    return scaledSize;
  }
  
  /**
   * Computes the width ratio_ would need at this height and the height it would need at this
   * width. If that width is at least this width, ratio_ is the wider shape: crop_ keeps this width
   * with the reduced height, and otherwise this height is kept with the wider width. The height
   * branch mirrors this. For 100x100 against 400x200, crop gives 100x50 and no crop gives 200x100.
   */
  public Size createAspected(Size ratio_, boolean crop_)
  {
    try
    {
      Size aspectedSize = new Size();
      int scaledWidth = (int)((double)height_ * ratio_.width_ / ratio_.height_ + 0.5);
      int scaledHeight = (int)((double)width_ * ratio_.height_ / ratio_.width_ + 0.5);
      aspectedSize.width_ = scaledWidth;
      aspectedSize.height_ = scaledHeight;    
  
      if(aspectedSize.width_ >= width_)
      {
        if(crop_)
          aspectedSize.set(width_, aspectedSize.height_);
        else
          aspectedSize.set(aspectedSize.width_, height_);
      }
      else if(aspectedSize.height_ >= height_)
      {
        if(crop_)
          aspectedSize.set(aspectedSize.width_, height_);
        else        
          aspectedSize.set(width_, aspectedSize.height_);
      }
      else if(!aspectedSize.equals(this))
      {
        throw new RuntimeException("error calculating aspect ratio " +
          " this" + this +
          "  ratio" + ratio_ +
          "  aspected" + aspectedSize);
      }
      else
      {
        return this;
      }
      
      return aspectedSize;
    }
    catch(Exception e_)
    {
      throw ExceptionPropagator.wrap(e_);
    }
  }
  
  private void set(int w_, int h_)
  {
    width_ = w_;
    height_ = h_;
  }
  
  public String toString()
  {
    return "[width=" + width_ + " height=" + height_ + "]";
  }
  
  /**
   * Also matches Image, Dimension, Dimension2D and Rectangle by width and height alone; a
   * Rectangle's position is ignored.
   */
  public boolean equals(Object o_)
  {
    if(o_ instanceof Size)
    {
      Size s = (Size)o_;
      if(s.width_ != width_ || s.height_ != height_)
        return false;
        
      return true;
    }
    else if(o_ instanceof Image)
    {
      Image img = (Image)o_;
      
      if(img.getWidth(null) != width_ || img.getHeight(null) != height_)
        return false;

      return true;      
    }
    else if(o_ instanceof Dimension)
    {
      Dimension d = (Dimension)o_;
      
      if(d.width != width_ || d.height != height_)
        return false;

      return true;      
    } 
    else if(o_ instanceof Dimension2D)
    {
      Dimension2D d = (Dimension2D)o_;
      
      if(d.getWidth() != width_ || d.getHeight() != height_)
        return false;

      return true;      
    } 
    else if(o_ instanceof Rectangle)
    {
      Rectangle d = (Rectangle)o_;
      
      if(d.getWidth() != width_ || d.getHeight() != height_)
        return false;

      return true;      
    } 
    
    return false;
  }
  
  /**
   * Allows a total difference of one pixel across both sides: 100x51 against 100x50 passes, while
   * 101x51 against 100x50 does not.
   */
  public boolean equalsWithinPixel(Size size_)
  {
    if(Math.abs(size_.width_ - width_) + Math.abs(size_.height_  - height_) > 1)
      return false;
    
    return true;
  }
  
  public int getHeight()
  {
    return height_;
  }
  
  public int getWidth()
  {
    return width_;
  }
  
  public String asFilename()
  {
    return width_ + "x" + height_;
  }
  
  /**
   * Compares with the non-cropping aspected size, allowing pixelErrors_ pixels of summed
   * difference. 100x51 against ratio 2x1 gives 102x51, a difference of 2, so a tolerance of 2
   * passes and 1 fails.
   */
  public boolean isSameAspectRatio(Size ratio_, int pixelErrors_)
  {
    Size aspected = createAspected(ratio_, false);
    if(aspected.equals(this))
      return true;
    
    if(pixelErrors_ < Math.abs(aspected.width_ - width_) + Math.abs(height_ - aspected.height_))
    {
      return false;      
    }
    return true;
  }
  
  public boolean isSameAspectRatio(Size ratio_)
  {
    return createAspected(ratio_, false).equals(this);
  }
  
  public void validateAspectRatio(Size ratio_)
  {
    validateAspectRatio(ratio_,true);
  }
  
  /**
   * Allows one pixel of difference through equalsWithinPixel; the cropped variant is computed only
   * for the message. When not throwing, it logs the message with a Throwable so the warning
   * carries the caller's stack.
   */
  public void validateAspectRatio(Size ratio_, boolean throwOnFailure_)
  {
    Size aspected = createAspected(ratio_, false);
    if(!aspected.equalsWithinPixel(this))
    {
      Size aspectedCrop = createAspected(ratio_, true);
    
      String msg = "invalid aspect ratios " +
                                   " this" + this +
                                   "  ratio" + ratio_ +
                                   "  aspected" + aspected +
                                   "  aspected-cropped" + aspectedCrop;
      if(throwOnFailure_)
      {
        throw new RuntimeException(msg);
      }
      logger.warn(msg, new Throwable());
    }
  }
  
  /**
   * Height over width, so a 400x200 size gives 0.5.
   */
  public double getAspectRatio()
  {
    return (double)height_/width_;
  }

  /**
   * Orders by width first and looks at height only when the widths match, so 100x900 counts as
   * below 200x10.
   */
  public boolean lessThanOrEqual(Size size_)
  {
    if(width_ < size_.width_)
    {
      return true;
    }
    else if(width_ > size_.width_)
    {
      return false;
    }
    
    // widths equal - must decide on height...
    if(height_ <= size_.height_)
    {
      return true;
    }
    return false;
  }

  /**
   * Hash of the text from asFilename, so equal sizes hash alike.
   */
  public int hashCode()
  {
    return asFilename().hashCode();
  }

  /**
   * Throws ClassCastException for anything but a Size. Equal sizes give 0; otherwise the
   * width-then-height order decides.
   */
  public int compareTo(Object o_)
  {
    Size mySize =(Size)o_;
    if(equals(mySize))
      return 0;
    else if(lessThanOrEqual(mySize))
      return -1;
    else
      return 1;      
  }
  
  public Dimension asDimension()
  {
    return new Dimension(width_, height_);
  }
  
  public Size rotate()
  {
    return new Size(height_, width_);
  }
  
  /**
   * Truncates each side, so 101 at 0.5 gives 50.
   */
  public Size scale(double factor_)
  {
    return new Size((int)(factor_*width_), (int)(factor_*height_));
  }
}
