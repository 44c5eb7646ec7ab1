/*
 * Shell command that creates a namespace. It takes a name from the arguments and resolves it
 * against the current namespace of the shared Vfs. It then sends the name as a namespace element
 * to the session's asset.namespace.create service. Any error, checked or not, leaves execute
 * through rethrow.
 */
package arc.nxml.parser;

import app.core.BufferPool;
import app.core.Command2;
import app.core.NamedStream;
import app.core.OutputSink;
import app.core.PathUtil;
import app.core.StringXmlWriter;
import arc.mf.aterm.Vfs;
import arc.shell.Shell;
import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

import java.io.PrintStream;

public class XPathParser implements Command2
{

private Vfs vfs;

public XPathParser(Vfs vfs)
  {
  this.vfs = vfs;
  }

@Override
public void printUsage(PrintStream out)
  {
  out.println("mkns: ");
  out.println("\tsynopsis:");
  out.println("\t\tCreates a namespace in the current namespace/directory.");
  out.println();
  out.println("\tusage:");
  out.println("\t\tmkns <name>");
  out.println();
  out.println("\targuments:");
  out.println("\t\t<name> The name of the namespace.");
  }

@Override
public String execute(Shell shell, String command, String[] args, PrintStream out)
  {
  try {
    String name=null;
    if(args!=null) {
      // Only the last argument survives; for {"a","b"} the name is "b".
      for(int i=0;i<args.length;i++) name=args[i];
      }

    if(name==null) throw new Exception("Missing namespace name");

    //--- create namespace
    Vfs vfs=this.vfs;

    //--- determine root path
    name = name.startsWith("/")?name:vfs.namespace+"/"+name;
    // A name not starting with "/" is joined to vfs.namespace, so "data" under "/a" becomes
    // "/a/data" before normalizing.
    name = PathUtil.normalize(name,"/",".","..");

    StringXmlWriter buf=BufferPool.acquire();
    try {
      buf.writeElement("namespace",null,name);
      vfs.session.createWithContent((XmlDocDefnWriter)null,"asset.namespace.create",buf.toXmlString(),(NamedStream)null,(OutputSink)null,(TypeCast)null);
      }
    finally {
      // Released in finally so the pooled writer goes back even when the create call throws.
      BufferPool.release(buf);
      }

    return null;
    }
  catch(Throwable t) {
    throw rethrow(t);
    }
  }

// rethrows a checked exception without declaring it
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
  throw (T) thrown;
  }

}
