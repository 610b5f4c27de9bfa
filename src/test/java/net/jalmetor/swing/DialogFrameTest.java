/*
 * Opens error and exception dialogs from daemon threads and checks that each call blocks its
 * caller until Continue is pressed, then returns with the frame hidden. A second check shows that
 * createFrame puts a component into a showing frame.
 */
package net.jalmetor.swing;

import static org.junit.Assert.*;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DialogFrameTest {
  private Thread show(final Runnable dialog) {
    Thread t = new Thread(dialog);
    // Daemon, so a caller still stuck in a dialog after a failed test does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
    return t;
  }

  /** waits for the dialog, checks the caller is still blocked, then presses Continue */
  private void pressContinue(Thread caller, String message) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    // Polls every 20 ms for up to 10 s until the static frame is showing this message; the text
    // check keeps it from acting on the previous dialog.
    while (DialogFrame.staticDialogFrame_ == null || !DialogFrame.staticDialogFrame_.isShowing()
        || !message.equals(DialogFrame.staticDialogFrame_.jTextArea1.getText())) {
      assertTrue("dialog not shown", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
    // Waits 300 ms so a caller that returned early would already be dead.
    caller.join(300);
    assertTrue("returned before Continue", caller.isAlive());
    final DialogFrame frame = DialogFrame.staticDialogFrame_;
    // The click runs on the event dispatch thread, and invokeAndWait returns only after it has
    // been handled.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        assertEquals("Continue", frame.jButton2.getText());
        frame.jButton2.doClick();
      }
    });
    caller.join(10000);
    assertFalse("still blocked after Continue", caller.isAlive());
    assertFalse(frame.isVisible());
  }

  @Test
  public void blocksUntilContinueEachTime() throws Exception {
    pressContinue(show(new Runnable() {
      public void run() {
        DialogFrame.showErrorDialog("Error", "first");
      }
    }), "first");
    pressContinue(show(new Runnable() {
      public void run() {
        DialogFrame.showExceptionDialog(new IllegalStateException("second"), "Oops");
      }
    }), "second");
    // The exception dialog takes its title from the second argument and its text from the
    // exception's message.
    assertEquals("Oops", DialogFrame.staticDialogFrame_.getTitle());
  }

  @Test
  public void createFrameShowsTheComponent() {
    JLabel label = new JLabel("shown");
    JFrame frame = GuiHelper.createFrame(label);
    try {
      assertTrue(label.isShowing());
      assertSame(frame, SwingUtilities.getWindowAncestor(label));
    } finally {
      frame.dispose();
    }
  }
}
