package app.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Iterator over the namespace bindings in scope for an element and its
 * ancestors, returning each prefix once; undeclarations are skipped.
 */
public final class UniqueKeyIterator implements Iterator {
    private NodeInfo node;

    private NamespaceBinding[] entries;

    private int index;

    private HashSet seen;

    /**
     * Construct an iterator over the unique keys. Namespace bindings in
     * descendant elements shadow bindings for the same key in ancestor elements.
     * 
     * @param start
     *        An element whose namespace keys are to be returned.
     * @return an iterator over the relevant unique keys.
     */

    public static Iterator iterate(NodeInfo start) {
        // Any node kind other than 1 yields an empty iterator.
        if (start.getNodeKind() == 1) {
            return new UniqueKeyIterator(start);
        } else {
            return Collections.emptyIterator();
        }
    }

    /**
     * Push the namespace bindings for a given node to the output
     * 
     * @param element
     *        the target node
     * @param output
     *        the outputter to which the namespace bindings are written
     */

    public static void visit(NodeInfo element, OutputSink2 output) {
        // A node whose configuration is not ignorable emits nothing.
        if (element instanceof ConfigurableNode && !((ConfigurableNode) element).getConfiguration().isIgnorable()) {
            return;
        }

        // Climbs the kind-1 ancestors and emits a NodeIterable for the nearest one with local
        // bindings, then stops; none found means nothing is emitted.
        while (element != null && element.getNodeKind() == 1) {
            NamespaceBinding[] localNSEntries = element.getNamespaces(null);
            if (localNSEntries.length > 0) {
                output.emit(new NodeIterable(element), 0);
                return;
            }
            element = element.getParent();
        }
    }

    private UniqueKeyIterator(NodeInfo start) {
        node = start;
        seen = new HashSet<>(8);
        index = 0;
        entries = start.getNamespaces(null);
    }

    /**
     * Test if there are more namespace bindings; advances to the next one.
     * 
     * @return true if there are more namespace bindings
     */
    @Override
    public boolean hasNext() {
        // current is null both before the first call and after exhaustion; index == 0 lets the
        // first call through. next() only returns what the last hasNext() found.
        if (node != null && (current != null || index == 0)) {
            while (true) {
                boolean exhausted = index >= entries.length;
                NamespaceBinding binding = null;
                if (!exhausted) {
                    binding = entries[index++];
                    // A null entry marks the end of the used part of a reused array.
                    exhausted = binding == null;
                }
                if (exhausted) {
                    // move on to the parent's bindings, reusing the array
                    node = node.getParent();
                    if (node != null && node.getNodeKind() == 1) {
                        entries = node.getNamespaces(entries);
                        index = 0;
                        continue;
                    }
                    current = null;
                } else {
                    String uri = binding.uri;
                    String prefix = binding.prefix;
                    if (uri.isEmpty()) {
                        // an undeclaration hides the prefix in ancestors
                        seen.add(prefix);
                        continue;
                    }
                    // The nearest declaration of a prefix wins; any binding for an already seen
                    // prefix is skipped.
                    if (!seen.add(prefix)) {
                        continue;
                    }
                    current = binding;
                }
                break;
            }
            return current != null;
        }
        return false;
    }

    private NamespaceBinding current;

    /**
     * Get the next namespace binding
     * 
     * @return the next namespace binding
     */
    @Override
    public Object next() {
        return current;
    }

}
