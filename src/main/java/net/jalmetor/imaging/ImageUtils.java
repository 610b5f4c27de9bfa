/*
 * Static helpers for loading, scaling, cropping, rotating, inspecting and saving AWT images, plus
 * a Swing frame for showing one. Loads go through ImageIO and can be kept in a synchronized map
 * keyed by File, so every caller that hits the cache gets back the same object. Scaling and
 * rotation draw the source onto a new BufferedImage through Graphics2D, with shared bilinear
 * rendering hints. createScaledImage, createOpaqueImage and createTransparentImage make images
 * compatible with the first screen device, whose configuration is looked up once and then kept.
 * Saving writes PNG through ImageIO.write and JPEG through an explicit ImageWriter at a chosen
 * quality, and wraps failures in an unchecked exception.
 */
package net.jalmetor.imaging;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.jalmetor.collections.WeakValueHashMap;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.StopWatch;
import net.jalmetor.logging.Level;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.File;

public class ImageUtils
{
  private static final Logger logger = LoggerHelper.getLogger(ImageUtils.class);
  private static final Level STOP_WATCH_LOG_LEVEL = null;
  
  /**
   * Pixel type of the opaque copy made before a JPEG file is written, and the only type the
   * stream-writing saveImageAsJpeg accepts.
   */
  public static final int BI_JPEG_TYPE = BufferedImage.TYPE_3BYTE_BGR;
  public static final int BI_PNG_TYPE = BufferedImage.TYPE_INT_ARGB;

  /**
   * Resolution used by inchesToPixels to turn inches into pixel counts.
   */
  public static final int DPI = 300;
  /**
   * Default JPEG compression quality on the 0 to 1 scale of ImageWriteParam; 1 asks for the least
   * compression.
   */
  public static final float JPEG_HIGH_QUALITY = 1f;
  
  /**
   * Bilinear interpolation hints added to the Graphics2D of each scale in scaleImage and
   * createScaledImage; filled once in the static block below and never changed.
   */
  private static Map<Object,Object> scaleImageRenderingHints_ = new HashMap<Object,Object>();
  static
  {
    scaleImageRenderingHints_.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
  }
  
  /**
   * Screen configuration kept by getGraphicsConfiguration; it stays null until the first
   * compatible image is made.
   */
  private static GraphicsConfiguration graphicsConfiguration_;
  /**
   * Images loaded with caching on, keyed by File; Collections.synchronizedMap serializes single
   * gets and puts from several threads. Callers share the cached instance, so drawing into it
   * changes what later cached loads return.
   */
  private static Map<File,BufferedImage> loadedImagesCache_ = Collections.synchronizedMap(new WeakValueHashMap<File, BufferedImage>());
   
  /**
   * Shows the same image both normally and when pressed, and ends the JVM when the window closes.
   */
  public static void createImageFrame(Image img_)
  {
    createImageFrame(img_,img_,true);
  }
  
  public static void createImageFrame(Image img_, boolean exitOnClose_)
  {
    createImageFrame(img_, img_, exitOnClose_);
  }
  
  /**
   * Puts the image on a borderless, transparent JButton, so pressing it swaps in selectedImage_ as
   * the pressed icon.
   */
  static void createImageFrame(Image unselectedImage_, Image selectedImage_, boolean exitOnClose_)
  {
    JFrame frame=new JFrame();
    
    frame.getContentPane().setLayout(new FlowLayout());
    ImageIcon unselectedIcon = new ImageIcon(unselectedImage_);
    JButton label = new JButton(unselectedIcon);    
    label.setPressedIcon(new ImageIcon(selectedImage_));
    label.setOpaque(false);
    label.setBorder(null);
    label.setContentAreaFilled(false);

    // Images wider than 1000 pixels go into an 800x600 scroll pane with both bars always shown;
    // narrower ones are added at full size.
    if (unselectedImage_.getWidth(null) > 1000)
    {
      JScrollPane scrollPane = new JScrollPane(label, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      Dimension size = new Dimension(800,600);
      scrollPane.setSize(size);
      scrollPane.setPreferredSize(size);
      frame.getContentPane().add(scrollPane);
    }
    else
    {
      frame.getContentPane().add(label);
    }
    
    // Without this listener the JFrame keeps its default close behaviour and the JVM keeps
    // running.
    if (exitOnClose_)
    {
      frame.addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent e) {System.exit(0);
        }
      });
    }
    
    // pack sizes the frame to fit the button or scroll pane before it is shown.
    frame.pack();
    frame.setVisible(true);      
  }

  /**
   * The result has img2_'s size and ABGR type. img2_ is drawn at the origin as the background and
   * img1_ over it at (x2_, y2_) with source-over blending, so any part of img1_ outside img2_'s
   * bounds is cut off.
   */
  static BufferedImage combineImages(Image img1_, Image img2_, int x2_, int y2_)
  {
    BufferedImage combined = new BufferedImage(img2_.getWidth(null), img2_.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR);
    Graphics2D g2 = combined.createGraphics();
    g2.drawImage(img2_,0,0,null);
    g2.setComposite(AlphaComposite.SrcOver);
    g2.drawImage(img1_,x2_,y2_,null);
    g2.dispose();
    return combined;    
  }
  
  public static BufferedImage scaleImage(BufferedImage img_, Size size_, boolean flushSource_)
  {
    return scaleImage(img_, size_.width_, size_.height_, flushSource_);
  }
  
  /**
   * A width or height of zero or less is worked out from the other to keep the source's aspect
   * ratio, and the integer division truncates. A 400x200 source with w_ = 0 and h_ = 100 gives w_
   * = 400 * 100 / 200 = 200. If both are zero or less, the method throws.
   */
  public static BufferedImage scaleImage(BufferedImage img_, int w_, int h_, boolean flushSource_)
  {
    int img_w = img_.getWidth(null);
    int img_h = img_.getHeight(null);
    
    if( h_ <= 0 && w_ <= 0 )
      throw new RuntimeException("invalid sizes " + w_ + ", " + h_);
    else if( w_ <= 0 ) 
      w_ = ( img_w * h_ ) / img_h;
    else if( h_ <= 0 ) 
      h_ = ( img_h * w_ ) / img_w;
    
    int imageType;
    // The BufferedImage constructor does not accept TYPE_CUSTOM, so such sources are scaled into
    // ARGB; every other source keeps its own type.
    if(img_.getType() == BufferedImage.TYPE_CUSTOM)
      imageType = BufferedImage.TYPE_INT_ARGB;
    else
      imageType = img_.getType();
    
    BufferedImage scaledImage = new BufferedImage(w_, h_, imageType);
    Graphics2D g2d = scaledImage.createGraphics();
    
    g2d.addRenderingHints(scaleImageRenderingHints_);
    g2d.drawImage(img_,0,0,w_,h_,null);
    g2d.dispose();
    // flush releases the source's reconstructable resources; pass true only when the caller is
    // done with img_.
    if(flushSource_)
      img_.flush();
    return scaledImage;
  }

  /**
   * Loads without the cache and throws when the file does not hold a readable image.
   */
  public static BufferedImage loadImage(String filename_)
  {
    return loadImage(new File(filename_));
  }
  
  public static BufferedImage loadImage(File imgFile_)
  {
    return loadImage(imgFile_,true, false, false);
  }
  
  /**
   * Turns caching on, unlike loadImage(File), which leaves it off.
   */
  public static BufferedImage loadImage(File imgFile_, boolean throwIfNotImageFile_)
  {
    return loadImage(imgFile_, throwIfNotImageFile_, true, false);
  }  
  
  public static BufferedImage loadImage(File imgFile_, boolean throwIfNotImageFile_, boolean cache_)
  {
    return loadImage(imgFile_, throwIfNotImageFile_, cache_, false);
  }  
  
  /**
   * When cache_ is set the cache is checked first, and a hit returns the stored instance without
   * touching the file.
   */
  public static BufferedImage loadImage(File imgFile_, boolean throwIfNotImageFile_, boolean cache_, boolean silentError_)
  {
    if(cache_)
    {
      BufferedImage cachedImage = getImageFromCache(imgFile_);
      if(cachedImage != null)
      {
        logger.trace("using cached image for " + imgFile_.getCanonicalPath());
        return cachedImage;
      }      
    }
    
    // A missing file throws here whatever throwIfNotImageFile_ says; that flag governs only
    // content that cannot be read as an image.
    exists(imgFile_);
    StopWatch stopWatch = new StopWatch("loading image " + imgFile_.getCanonicalPath(), STOP_WATCH_LOG_LEVEL);
    BufferedImage img = null;
    try
    {      
      // ImageIO.read returns null when no reader recognises the content; a thrown exception is
      // logged and also leaves img null, so both cases take the same path below.
      img = ImageIO.read(imgFile_.asCanonicalFile());
    }
    catch(Exception e_)
    {
      logger.error("error loading image " + imgFile_.getCanonicalPath(), e_);
    }
    
    if(img != null)
    {
      stopWatch.stop();
    }
    else
    {
      // With throwIfNotImageFile_ false the caller gets null, and nothing is cached.
      if(throwIfNotImageFile_)
      {
        throw  new RuntimeException(imgFile_.getCanonicalPath() + " is not an image file.");
      }
      return null;
    }
    
    // Only successful reads are cached, so a file that failed is read again on the next call.
    if(cache_)
      addImageToCache(imgFile_,img);
    return img;        
  }

  /**
   * Copies the region bounds_ of img1_ to the origin of a new ABGR image of bounds_'s size. Any
   * part of bounds_ outside the source stays fully transparent, because a new ABGR image starts
   * with every pixel zero.
   */
  public static BufferedImage cropImage(Image img1_, Rectangle bounds_)
  {
    BufferedImage cropped = new BufferedImage(bounds_.width, bounds_.height, BufferedImage.TYPE_4BYTE_ABGR);
    Graphics g = cropped.createGraphics();
    g.drawImage(img1_,0,0,bounds_.width,bounds_.height,bounds_.x,bounds_.y,bounds_.x+bounds_.width,bounds_.y+bounds_.height,null);
    g.dispose();
    return cropped;
  }

  /**
   * Finds the leftmost and rightmost columns holding any pixel with non-zero alpha and returns the
   * span between them. For a 10-pixel-wide image whose visible pixels lie in columns 3 to 6,
   * startX is 3, endX is 6 and the width is 6 - 3 + 1 = 4. Images without an alpha channel report
   * alpha 255 from getRGB, so every column counts as visible.
   */
  public static Rectangle getHorizontalImageBounds(BufferedImage image_)
  {
    int w_ = image_.getWidth();
    int h_ = image_.getHeight();
    
    int startX = 0;
    
    // Scans column by column from the left; the labelled break leaves both loops at the first
    // visible pixel.
    findStartX: for (int x = 0; x < w_; x++)
    {
      for (int y = 0; y < h_; y++)
      {
        int rgb = image_.getRGB(x, y);

        // 8-bit int ARGB: aaaaaaaarrrrrrrrggggggggbbbbbbbb
        int alpha = (rgb >> 24) & 0xFF;

        boolean opaque = alpha != 0;

        if (opaque)
        {
          startX = x;
          break findStartX;
        }        
      }      
    }
    
    // With no visible pixel the width comes out 0.
    int endX = startX - 1;
    {
      // The scan stops at startX, so the right edge is never left of the left edge.
      findEndX: for (int x = w_-1; x >= startX; x--)
      {
        for (int y = 0; y < h_; y++)
        {
          int rgb = image_.getRGB(x, y);
  
          int alpha = (rgb >> 24) & 0xFF;
  
          boolean opaque = alpha != 0;
  
          if (opaque)
          {
            endX = x;
            break findEndX;
          }
        }
      }      
    }

    // Only x and width are trimmed; y is 0 and the height is the whole image.
    Rectangle bounds = new Rectangle(startX, 0, endX - startX + 1, image_.getHeight());

    return bounds;
  }
  
  /**
   * Parent directories are created first. ImageIO.write returns false when no PNG writer accepts
   * the image, and that is turned into an exception; exceptions are passed through
   * ExceptionPropagator.wrap and rethrown.
   */
  public static void saveImageAsPng(BufferedImage img_, String filename_)
  {
    try
    {
      StopWatch stopWatch = new StopWatch("saving image " + filename_, STOP_WATCH_LOG_LEVEL);
      File imageFile = new File(filename_);
      imageFile.getParent().makeDirectories();
      if(!ImageIO.write(img_ , "png" , imageFile.asFile()))
      {
        throw new RuntimeException("error writing " + filename_);
      }
      stopWatch.stop();
    }
    catch(Exception e_)
    {
      throw ExceptionPropagator.wrap(e_);
    }      
  }

  public static void saveImageAsJpeg(BufferedImage img_, String filename_)
  {
    saveImageAsJpeg(img_,filename_, JPEG_HIGH_QUALITY);
  }
  
  /**
   * quality_ is the ImageWriteParam compression quality, from 0 to 1. Unlike the PNG path, this
   * one does not create the parent directory.
   */
  public static void saveImageAsJpeg(BufferedImage img_, String filename_, float quality_)
  {      
    try
    {
      StopWatch stopWatch = new StopWatch("saving image " + filename_, STOP_WATCH_LOG_LEVEL);
      File imageFile = new File(filename_);
      // The JPEG writer rejects an alpha channel, so such an image is drawn onto an opaque copy.
      if(img_.getColorModel().hasAlpha())
      {
        BufferedImage opaque = new BufferedImage(img_.getWidth(), img_.getHeight(), BI_JPEG_TYPE);
        Graphics2D g2 = opaque.createGraphics();
        g2.drawImage(img_, 0, 0, null);
        g2.dispose();
        img_ = opaque;
      }
      
      // Takes the first JPEG writer that ImageIO offers; setCompressionQuality works only once
      // MODE_EXPLICIT has been set.
      ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("jpeg" ).next(); 
      ImageWriteParam param = new JPEGImageWriteParam(Locale.getDefault());  
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);  
      param.setCompressionQuality(quality_); 
      ImageOutputStream ios = ImageIO.createImageOutputStream(imageFile.asFile());
      imageWriter.setOutput(ios);  
      imageWriter.write(null, new IIOImage(img_,null,null), param);  
      // The stream is flushed and closed here, so the file is complete when the method returns.
      ios.flush();
      imageWriter.dispose();  
      ios.close();
      
      stopWatch.stop();
    }
    catch(Exception e_)
    {
      throw ExceptionPropagator.wrap(e_);
    }      
  }  
  
  /**
   * Writes to a stream the caller supplies. The image must already be BI_JPEG_TYPE, because this
   * path makes no opaque copy.
   */
  public static void saveImageAsJpeg(BufferedImage img_, OutputStream stream_, float quality_)
  {
    try
    {
      if(img_.getType() != BI_JPEG_TYPE)
      {
        throw new RuntimeException("not a jpeg image type");
      }
        
      StopWatch stopWatch = new StopWatch("writing jpeg to stream " + img_.toString(), STOP_WATCH_LOG_LEVEL);
      
      ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("jpeg" ).next(); 
      ImageWriteParam param = new JPEGImageWriteParam(Locale.getDefault());  
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);  
      param.setCompressionQuality(quality_); 
      ImageOutputStream ios = ImageIO.createImageOutputStream(stream_);
      imageWriter.setOutput(ios);  
      imageWriter.write(null, new IIOImage(img_,null,null), param);  
      imageWriter.dispose();  
      // Closing the ImageOutputStream flushes its data but leaves stream_ open; the caller still
      // owns stream_.
      ios.close();
      
      stopWatch.stop();
    }
    catch(Exception e_)
    {
      throw ExceptionPropagator.wrap(e_);
    }      
  }  
  
  /**
   * Throws an unchecked exception naming the canonical path when the file does not exist;
   * otherwise it does nothing.
   */
  static void exists(File file_)
  {
    if(!file_.exists())
    {
      throw new RuntimeException("file " + file_.getCanonicalPath() + " not found.");
    }
  }
  
  /**
   * Calls System.gc until two readings of free memory in a row are equal, then logs how much was
   * freed and how much is in use. free starts at -1, so the first pass never ends the loop.
   */
  static void forceGarbageCollection()
  {
    long freeStart = Runtime.getRuntime().freeMemory();
    long free = -1;
    
    // collect until the free memory stops changing
    while(true)
    {
      long freeBefore = free;
      free = Runtime.getRuntime().freeMemory();
      if(free == freeBefore)
        break;
      System.gc();
    }
    
    logger.debug("freed:" + (free - freeStart) + "  used:" + (Runtime.getRuntime().totalMemory() - free) + "  total:" + Runtime.getRuntime().totalMemory() );
  }

  /**
   * Rotates counter-clockwise, using TWO_SEVENTY.
   */
  public static BufferedImage createRotatedImage(Image image_)
  {
    return createRotatedImage(image_, false);
  }
  
  /**
   * @param clockwise_ - true=90 degrees, false=270 degrees
   */
  public static BufferedImage createRotatedImage(Image image_, boolean clockwise_)
  {
    final Rotation rotation;
    
    if(clockwise_)
    {
      rotation = Rotation.NINETY;
    }
    else
    {
      rotation = Rotation.TWO_SEVENTY;
    }
    
    return createRotatedImage(image_,rotation);
  }
 
  /**
   * The output is always TYPE_3BYTE_BGR, so any alpha is lost. NONE is the exception: it returns
   * the input itself, so the input must then be a BufferedImage.
   */
  public static BufferedImage createRotatedImage(Image image_, Rotation rotation_)
  {
    if(rotation_ == Rotation.NONE)
      return (BufferedImage)image_;
    
    int height = image_.getHeight(null);
    int width = image_.getWidth(null);

    int rotatedWidth;
    int rotatedHeight;
    
    // Quarter turns swap width and height; a half turn keeps them.
    if(rotation_ == Rotation.NINETY || rotation_ == Rotation.TWO_SEVENTY)
    {
      rotatedWidth = height;
      rotatedHeight = width;
    }
    else
    {
      rotatedWidth = width;
      rotatedHeight = height;      
    }

    BufferedImage rotatedImage = new BufferedImage(rotatedWidth, rotatedHeight, BufferedImage.TYPE_3BYTE_BGR);

    Graphics2D rotatedImage_2d = rotatedImage.createGraphics();
    
    // Each pivot is chosen so the turned image lands inside the new bounds. For NINETY about (h/2,
    // h/2), a source point (x, y) goes to (h - y, x). TWO_SEVENTY turns by -90 degrees about (w/2,
    // w/2), sending (x, y) to (y, w - x).
    if(rotation_ == Rotation.NINETY)
      rotatedImage_2d.rotate(rotation_.getRadians(), height / 2.0, height / 2.0);
    else if(rotation_ == Rotation.ONE_EIGHTY)
      rotatedImage_2d.rotate(rotation_.getRadians(), width / 2.0, height / 2.0);
    else if(rotation_ == Rotation.TWO_SEVENTY)
      rotatedImage_2d.rotate(rotation_.getRadians(), width / 2.0, width / 2.0);
    rotatedImage_2d.drawImage(image_, 0, 0, null);

    rotatedImage_2d.dispose();

    return rotatedImage;
  }
  
  /**
   * Multiplies and rounds half up for non-negative products, so 5 * 0.5 = 2.5 gives 3. The int
   * cast truncates toward zero, so a product of -2.7 gives (int)(-2.2) = -2.
   */
  public static int scaleValue(int val, double s)
  {
    return (int)(s * val + 0.5);
  }
  
  /**
   * Scales position and size alike, each rounded by scaleValue.
   */
  public static Rectangle scale(Rectangle r, double scale_)
  {
    int x = scaleValue(r.x, scale_);
    int y = scaleValue(r.y, scale_);
    int h = scaleValue(r.height, scale_);
    int w = scaleValue(r.width, scale_);
    
    return new Rectangle(x,y,w,h);
  }
  
  private static BufferedImage getImageFromCache(File file_)
  {
    return loadedImagesCache_.get(file_);
  }
  
  private static void addImageToCache(File file_, BufferedImage image_)
  {
    loadedImagesCache_.put(file_,image_);
  }
  
  /**
   * Rounds to the nearest pixel at DPI: 2.5 inches gives 750.
   */
  public static int inchesToPixels(double inches_)
  {
    double pixels = inches_ * DPI;
    return (int)(pixels + 0.5);
  }
  
  /**
   * With limitOutputDimDuringScaling_, the requested size is first shrunk to the source's aspect
   * ratio inside it. Through createAspected with crop, a 100x100 request for a 400x200 source
   * becomes 100x50. The result is a screen-compatible image, either bitmask-transparent or opaque,
   * drawn with the shared bilinear hints.
   */
  public static BufferedImage createScaledImage(BufferedImage img_, Size size_, boolean flushSource_, boolean transparent_, boolean limitOutputDimDuringScaling_)
  {
    Size origSize = new Size(img_);
    
    if(limitOutputDimDuringScaling_)
    {
      size_ = size_.createAspected(origSize, true);
    }
    
    BufferedImage scaledImage;
    if(transparent_)
      scaledImage = createTransparentImage(size_);
    else
      scaledImage = createOpaqueImage(size_);
    
    Graphics2D g2d = scaledImage.createGraphics();
    g2d.addRenderingHints(scaleImageRenderingHints_);
    
    g2d.drawImage(img_,0,0,size_.getWidth(),size_.getHeight(),null);
    g2d.dispose();
    if(flushSource_)
      img_.flush();
    return scaledImage;
  }
  
  /**
   * BITMASK transparency lets each pixel be only fully opaque or fully clear.
   */
  public static BufferedImage createTransparentImage(Size size_)
  {
    return getGraphicsConfiguration().createCompatibleImage(size_.getWidth(),size_.getHeight(),BufferedImage.BITMASK);
  }
  
  public static BufferedImage createOpaqueImage(Size size_)
  {
    return getGraphicsConfiguration().createCompatibleImage(size_.getWidth(),size_.getHeight(),BufferedImage.OPAQUE);
  }
  
  /**
   * Looks the configuration up on first use and keeps it; a null result is looked up again on the
   * next call.
   */
  private static GraphicsConfiguration getGraphicsConfiguration()
  {
    if(graphicsConfiguration_ == null)
      graphicsConfiguration_ = findGraphicsConfiguration();
    return graphicsConfiguration_;
  }
  
  /**
   * Takes the default configuration of the first screen device, or returns null when the
   * environment reports no devices.
   */
  private static GraphicsConfiguration findGraphicsConfiguration()
  {
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] devices = env.getScreenDevices();
    if(devices.length > 0)
      return devices[0].getDefaultConfiguration();    
    return null;    
  }
  
  /**
   * Redraws any Image at its own size onto an opaque image compatible with the first screen.
   */
  public static BufferedImage toDeviceCompatibleBufferedImage(Image img_)
  {
    Size imgSize = new Size(img_);
    BufferedImage compatibleImage = createOpaqueImage(new Size(img_));
    Graphics g = compatibleImage.createGraphics();
    g.drawImage(img_, 0, 0, imgSize.getWidth(), imgSize.getHeight(), null);
    g.dispose();
    return compatibleImage;
  }
}
