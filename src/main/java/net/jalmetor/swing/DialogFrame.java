/*
 * Shows an error message in a frame with Continue and Exit buttons and blocks the calling thread
 * until Continue is pressed. showErrorDialog lazily creates one shared frame, resets its continue_
 * flag, shows it and waits on semaphore_. The Continue handler sets the flag and notifies under
 * the same lock, which releases the waiting caller, then hides the frame for reuse. Exit, or
 * closing the window, ends the JVM.
 */
package net.jalmetor.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogFrame extends JFrame {
    private static final long serialVersionUID = -6339877311383525962L;
    BorderLayout borderLayout1 = new BorderLayout();

    JScrollPane jScrollPane1 = new JScrollPane();

    JPanel jPanel1 = new JPanel();

    FlowLayout flowLayout1 = new FlowLayout();

    JButton jButton1 = new JButton();

    JButton jButton2 = new JButton();

    JTextArea jTextArea1 = new JTextArea();

    Object semaphore_ = new Object();

    /**
     * Guarded by semaphore_, written true only by the Continue handler and reset by
     * showErrorDialog.
     */
    transient boolean continue_ = false;

    public DialogFrame() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a sample dialog and prints "continued" only after Continue is pressed.
     */
    public static void main(String[] args) {
        showErrorDialog("Error", "This is a \n mesage for all!!!");
        System.out.println("continued");
    }

    public static void showErrorDialog(String title, String msg) {
        if (staticDialogFrame_ == null)
            staticDialogFrame_ = new DialogFrame();
        staticDialogFrame_.setTitle(title);
        staticDialogFrame_.setMessage(msg);
        // Cleared for each call, so a Continue pressed for an earlier dialog doesn't release this one.
        staticDialogFrame_.continue_ = false;
        staticDialogFrame_.pack();
        staticDialogFrame_.setVisible(true);
        staticDialogFrame_.setLocation(500, 300);
        // The loop rechecks continue_ after each wake-up, and interrupts are swallowed, so the
        // caller returns only once Continue has set the flag.
        synchronized (staticDialogFrame_.semaphore_) {
            while (!staticDialogFrame_.continue_) {
                try {
                    staticDialogFrame_.semaphore_.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Prints the stack trace, then shows the exception message with the same blocking behavior as
     * showErrorDialog.
     */
    public static void showExceptionDialog(Exception e, String title) {
        e.printStackTrace();
        System.out.println("exception caught");
        showErrorDialog(title, e.getMessage());
    }

    void jButton1_actionPerformed(ActionEvent e) {
        // Exit ends the whole process with status 1.
        System.exit(1);
    }

    void jButton2_actionPerformed(ActionEvent e) {
        // The flag is set and notify sent while holding semaphore_, so the waiter cannot miss the
        // change between its check and its wait.
        synchronized (semaphore_) {
            continue_ = true;
            semaphore_.notify();
        }
        setVisible(false);
    }

    /**
     * The message area sits in a scroll pane in the center, with Continue then Exit in a flow
     * panel below.
     */
    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        jPanel1.setLayout(flowLayout1);
        jButton1.setText("Exit");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton1_actionPerformed(e);
            }
        });
        jButton2.setText("Continue");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton2_actionPerformed(e);
            }
        });
        jTextArea1.setText("jTextArea1");
        jTextArea1.setEditable(false);
        // 16 is the point size.
        jTextArea1.setFont(new Font("Dialog", Font.BOLD, 16));
        // Closing the window exits the JVM instead of releasing a waiting caller.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setResizable(false);
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jTextArea1, null);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButton2, null);
        jPanel1.add(jButton1, null);
    }

    private void setMessage(String msg) {
        jTextArea1.setText(msg);
    }

    /**
     * Single frame shared by all calls to showErrorDialog, created on first use.
     */
    static DialogFrame staticDialogFrame_;

}
