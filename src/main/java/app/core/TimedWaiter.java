/*
 * Blocks a caller on the instance's monitor for a bounded time, and turns function arguments into
 * an element and selector pair. awaitTimeout waits again after early wakeups until the field
 * timeout has passed since the wait began, then clears waitStart; both of its exits return true.
 * resolveSelection evaluates arguments, then toElement converts the element source.
 */
package app.core;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TimedWaiter {
    private long timeout = 300000L;
    private Object lock;
    private long waitStart;
    
    public TimedWaiter(long timeout){
        // Long.MIN_VALUE marks that no wait is in progress; awaitTimeout checks for it after each
        // wakeup.
        this.waitStart = Long.MIN_VALUE;
        // Waiting on the instance itself means a notify on this object wakes waiters.
        lock = this;
        this.timeout = timeout;
    }

    public boolean await() {
        return awaitTimeout(timeout);
  }

  public boolean awaitTimeout(long timeout) {
    synchronized (lock) {
      waitStart = TimeUtil.currentMillis();
      // Keep waiting until the configured timeout has elapsed since the wait began.
      for (;;) {
        try {
          // The first wait uses the argument; interrupts and other throwables are ignored so
          // waiting continues.
          lock.wait(timeout);
        } catch (Throwable e) {
        }
        if (waitStart == Long.MIN_VALUE) {
          return true;
        }
        long elapsed = TimeUtil.elapsedMillis(waitStart);
        if (elapsed >= this.timeout) {
          waitStart = Long.MIN_VALUE;
          return true;
        }
        // Later waits use only the remainder of the field timeout, e.g. 300000 with 120000 elapsed
        // waits 180000 more.
        timeout = (this.timeout - elapsed);
      }
    }
  }



  /**
   * Accepts (element, selector) or (selector, element source); with a lone non-element argument,
   * the current EvalContext3 environment supplies the element. A missing or null required argument
   * yields null.
   */
  public static ElementSelection resolveSelection(NamedFunction function) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, MalformedURLException, ParserConfigurationException, SAXException {
    XmlElement element;
    String selector;
    Object object;
    Object arg = function.evaluateArgument(0);
    if (arg instanceof XmlElement) {
      object = arg;
      if (function.getArgumentCount() < 2) {
        return null;
      }
      arg = function.evaluateArgument(1);
      if (arg == null) {
        return null;
      }
      selector = arg.toString();
    } else {
      if (arg == null) {
        return null;
      }
      selector = arg.toString();
      if (function.getArgumentCount() > 1) {
        object = function.evaluateArgument(1);
        if (object == null) {
          return null;
        }
      } else {
        EvalContext3 cxt = EvalContext3.getCurrent();
        if (cxt == null || cxt.environment == null) {
          throw new MissingElementContextException();
        }
        object = cxt.environment;
      }
    }
    element = toElement(object);
    return new ElementSelection(element, selector);
}

/**
 * Passes an XmlElement through, parses a String as XML and returns its root, and rejects anything
 * else with AssertionError.
 */
public static XmlElement toElement(Object arg) throws XmlDoc.ExParseError, ParserConfigurationException, SAXException {
    if (arg instanceof XmlElement) {
      return (XmlElement) arg;
    }
    XmlDoc doc = null;
    if (arg instanceof String) {
      doc = new XmlDoc();
      doc.parse((String)arg);
      return doc.root;
    } else {
      throw new AssertionError("Cannot cast to XML element: " + arg);
    }
  }

}
