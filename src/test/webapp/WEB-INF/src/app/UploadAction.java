/*
 * Echoes a multipart upload. The title comes first, then for the file and other fields in that
 * order "|name=content@path". Each part is built from the upload's filename, its temp file's text
 * and the temp file's canonical path.
 */
package app;

import net.jalmetor.servlet.Action;
import net.jalmetor.servlet.upload.UploadedFile;

public class UploadAction extends Action {
  private String _title;
  private UploadedFile _file;
  private UploadedFile _other;

  public String getTitle() { return _title; }
  public void setTitle(String title) { _title = title; }
  public UploadedFile getFile() { return _file; }
  public void setFile(UploadedFile file) { _file = file; }
  public UploadedFile getOther() { return _other; }
  public void setOther(UploadedFile other) { _other = other; }

  @Override protected void validate() {}

  @Override protected void execute() {
    StringBuilder sb = new StringBuilder(_title);
    // Both uploads must be present: a null field fails at getFilename, as a null title does in the
    // StringBuilder constructor.
    for (UploadedFile f : new UploadedFile[] {_file, _other}) {
      sb.append('|').append(f.getFilename()).append('=').append(f.getTempFile().readText()).append('@').append(f.getTempFile().getCanonicalPath());
    }
    getWriter().print(sb);
  }
}
