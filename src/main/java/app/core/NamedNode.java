/*
 * Tree node that exposes its name, path, type, children and parent.
 */
package app.core;

import java.util.Collection;

public interface NamedNode {
    String getName();
    
    Collection getChildren();
    
    String getPath();
    String getType();
    
    NamedNode getParent();

}
