/*
 * Passes events on through its superclass and, once the inherited finishBuilding returns, runs
 * each supplied action in list order; a null list runs none.
 */
package app.core;

import java.util.List;

import net.sf.saxon.s9api.Action;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.trans.XPathException;

public final class ActionOnEndFilter extends TypedValue {


    private List actions;
    
    /**
     * A SaxonApiException from an action stops the remaining actions and is rethrown wrapped as an
     * XPathException.
     */
    @Override
    public final void finishBuilding() throws XPathException {
        super.finishBuilding();
        try {
            if (actions != null) {
                for (Action action : (List<Action>) actions) {
                    action.act();
                }
            }
        }
        catch (SaxonApiException see) {
            throw XPathException.makeXPathException(see);
        }
    }
    
    public ActionOnEndFilter(OutputSink2 next, List actions) {
        super(next);
        this.actions = actions;
    }

}
