/*
 * Swing panel showing progress of send, receive and evaluate operations. The public methods only
 * post events to a CoalescingDispatcher. handle applies those events to shared state (a stack of
 * operation codes, sizes, counts and rate) and requests a repaint. paintComponent then draws
 * either a text line or a progress bar with time remaining from that state. Samples are posted
 * with a SampleMerger, while totalSize -1 marks an unknown size and transferred -1 hides all text.
 */
package app.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;
import java.util.Stack;

import javax.swing.JPanel;

public final class StatsPanel extends JPanel implements EventHandler {

  /**
   * Operation codes as Integer (1 send, 2 receive, 3 evaluate in paintComponent); the top of the
   * stack selects the display mode.
   */
  private Stack operations;
  public long totalSize = -1;  // size, use -1 to set as "unknown"
  private String label;   // label or null
  private long evaluated; // evaluated count
  private long transferred, startTime;
  private double rate;
  private String rateUnit;
  public CoalescingDispatcher dispatcher;

  private NumberFormat numberFormat;
  private Font font;

  public StatsPanel() {
    this.operations = new Stack();
    this.dispatcher = new CoalescingDispatcher(this, true);
    this.numberFormat = NumberFormat.getNumberInstance();
    this.font = new Font("SansSerif", Font.PLAIN, 9);
  }
  
  final
  public void pushState(int action, long size) {
    this.dispatcher.post(new PushEvent(action, size), null);
  }

  final
  public void reportSample(long bytes, double scale) {
    // The current totalSize becomes the node's finish, but handle reads only begin and scale.
    this.dispatcher.post(new RangeNode(bytes, totalSize, scale), new SampleMerger( this));
  }

  final
  public void startTask(String label, long start, long stop, long offset) {
    this.dispatcher.post(new NamedRangeNode(label, start, stop, offset), null);
  }

  final
  public void popState() {
    this.dispatcher.post(new DefaultTypedNode(), null);
  }

  final
  public void reset() {
    this.dispatcher.post(new ResetEvent(), null);
  }

  @Override
  final
  public boolean handle(Event e) {
    // Every event must be a TypedNode or the cast fails; unknown codes are ignored but still
    // reported as handled.
    switch (((TypedNode) e).type) {

    default:
      break;

      case 1: { // push a new operation
        PushEvent push = (PushEvent) e;
        operations.push(push.level);
        this.totalSize = push.total;
        this.startTime = TimeUtil.policyTime();
        repaint();
        break;
      }

      case 2: { // transfer sample
        RangeNode sample = (RangeNode) e;
        // Samples accumulate: 1000 then 500 bytes gives transferred 1500.
        this.transferred += sample.begin;
        this.rate = sample.scale;
        // A negative rate clears the unit; 2048 becomes 2.0 KB/S and 3145728 becomes 3.0 MB/S.
        if (rate < 0) rateUnit = null;
        else if (rate < 1024) rateUnit = "B/S";
        else if (rate < 1024 * 1024) { // use KB/S as units
          rate = rate / 1024;
          rateUnit = "KB/S";
        } else { // use MB/S as units
          rate = rate / (1024 * 1024);
          rateUnit = "MB/S";
        }
        repaint();
        break;
      }

      case 3: { // start of a named task
        NamedRangeNode task = (NamedRangeNode) e;
        this.label = task.label;
        this.evaluated = task.start;
        // stop and offset feed the "transferred/totalSize" text drawn for evaluate.
        this.transferred = task.stop;
        this.totalSize = task.offset;
        this.rateUnit = null;
        repaint();
        break;
      }

      case 4: // pop the current operation
          // A pop on an empty stack is ignored; emptying the stack clears the counts, so the next
          // paint draws only the frames.
          if (!operations.isEmpty()) {
            operations.pop();
            if (operations.isEmpty()) {
              this.totalSize = -1;
              this.evaluated = 0;
              this.transferred = 0;
            }
            repaint();
          }
        break;

      case 5: // reset
        this.label = null;
        this.totalSize = -1;
        this.evaluated = 0;
        // transferred -1 makes paintComponent return after drawing the frames.
        this.transferred = -1;
        repaint();
        break;

    }

    return true;
  }

  @Override
  final
  public void paintComponent(Graphics g) {
    int width = getWidth(), height = getHeight();

    g.setColor(getBackground());
    g.fillRect(0, 0, width, height);

    g.setColor(Color.LIGHT_GRAY);
    g.drawRect(0, 0, width - 1, height - 1);

    g.setFont(font);

    FontMetrics fm = g.getFontMetrics();
    int fontHeight = fm.getHeight();
    int ch = height - fontHeight - 2;

    g.setColor(Color.DARK_GRAY);
    g.drawRect(0, fontHeight + 2, width - 1, ch - 1);

    // 0 when nothing is pushed, which matches no drawing case.
    int operation = operations.isEmpty() ? 0 : ((Integer) operations.peek());
    // Tested in order: zero total with progress, hidden (-1), evaluated only, unknown total, and
    // otherwise a proportional bar.
    if(totalSize == 0 && transferred > 0) { // estimating data
      if (transferred > 0) {
        switch (operation) {
          case 3: // evaluate
            g.setColor(Color.black);  
            g.drawString("Evaluated: " + String.valueOf(transferred), 2, fontHeight - fm.getDescent() + 1); 
          default:
        }
        return;
      }
    } else  if (transferred == -1) {
      return;
    } else if(transferred == 0 && evaluated > 0) {
      if (evaluated > 0) {
        switch (operation) {
          case 3: // evaluate
            g.setColor(Color.black);  
            g.drawString("Evaluated: " + String.valueOf(evaluated), 2, fontHeight - fm.getDescent() + 1); 
          default:
        }
        return;
      }
    } else if(totalSize == -1) {
      switch (operation) {
        case 1: // send
          g.setColor(Color.black);  
          g.drawString("SEND: " + DataSizes.formatBytes(transferred), 2, fontHeight - fm.getDescent() + 1); 
          return;
        case 2: // receive
          g.setColor(Color.black);
          g.drawString("RECV: " + DataSizes.formatBytes(transferred), 2, fontHeight - fm.getDescent() + 1);
          return;
        case 3: // evaluate
          g.setColor(Color.black);
          String s;
          if(evaluated == -1 || evaluated == transferred) {
            s = String.valueOf(transferred);
          } else {
            s = transferred + "/" + evaluated;
          }
          g.drawString(s, 2, fontHeight - fm.getDescent() + 1);
          return;
        default:
      }
      return;
    } else {
      // Transferred fraction of the width, capped at width - 2: 250 of 1000 on a 200 pixel panel
      // gives 50.
      int count = (int) (transferred / (double) totalSize * width);
      if (count >= width - 2) count = width - 2;

      int start;
      switch (operation) {

        case 1:
        case 3:
          start = 1;
          break;

        case 2:
        default:
          // Receive bars grow from the right edge, send and evaluate bars from the left.
          start = width - count - 1;
          break;
      }

      g.setColor(Color.GRAY);
      g.fillRect(start, fontHeight + 3, count, ch - 2);

      // display status line depending on operation type
      numberFormat.setMinimumIntegerDigits(2);
      numberFormat.setMaximumIntegerDigits(6);
  
      String timeRemaining = null;
      if (transferred > 0) {
        long time = TimeUtil.policyTime() - startTime;
        // Linear extrapolation: 250 of 1000 done after 10 s leaves 750/250*10 s = 30 s.
        ElapsedTime elapsedTime = ElapsedTime.fromMillis((long) ((double) (totalSize - transferred) / transferred * time));
        timeRemaining = "remaining: ";
        if (elapsedTime.days > 0) {
          timeRemaining += elapsedTime.days + " ";
        }
        timeRemaining += numberFormat.format(elapsedTime.hours) + ":" + numberFormat.format(elapsedTime.minutes) + ":" + numberFormat.format(elapsedTime.seconds);
      }

      switch (operation) {
        case 1: // send
        case 2: // receive
          numberFormat.setMaximumFractionDigits(2);
          String rateInfo = numberFormat.format(rate) + " " + rateUnit;
          g.setColor(Color.black);  
          // Send and receive draw no text until some bytes have been transferred, since
          // timeRemaining stays null until then.
          if (timeRemaining != null)
            g.drawString(timeRemaining + " [" + rateInfo + "]", 2, fontHeight - fm.getDescent() + 1); 
          return;
        case 3: // evaluate
          g.setColor(Color.black);
          String s = transferred + "/" + totalSize;
          if (label != null) s = label + ": " + s;
          if (timeRemaining != null) s += ", " + timeRemaining;
          g.drawString(s, 2, fontHeight - fm.getDescent() + 1);
          break;
        default:
      }
    }
  }
}
