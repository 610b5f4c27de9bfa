package app;

import net.jalmetor.servlet.upload.DefaultFileUploadDriver;
import net.jalmetor.servlet.upload.FileUploadFilter;

/** Uploads parsed by the library's own multipart parser. */
public class DefaultUploadFilter extends FileUploadFilter {
  public DefaultUploadFilter() {
    setFileUploadDriver(new DefaultFileUploadDriver());
  }
}
