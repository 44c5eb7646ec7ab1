/*
 * Selects elements and attributes from an XmlElement tree by a path held as a list of steps.
 * compile splits simple paths by hand and hands others to XPathCompiler; a StepSelector step
 * matches children or moves to the parent, and an ElementSelector step reads an attribute.
 * selectFirst stops at the first hit, selectList gathers every hit and select turns hits into
 * values. Until compile or addStep fills the list, every selection method returns null.
 */
package arc.xml.xpath;

import app.core.Attribute;
import app.core.AndCondition;
import app.core.AttributeCondition;
import app.core.BaseAttribute;
import app.core.ElementComparisonStep;
import app.core.ElementSelector;
import app.core.Expression2;
import app.core.StepSelector;
import app.core.Step;
import app.core.StringJoiner;
import app.core.XmlElement;
import arc.xml.xpath.parser.XPathCompiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class XPath {
    /**
     * Step i of this list is applied at recursion depth i in matchStep and selectFrom.
     */
    private List steps;

    public XPath() {
        this.steps = null;
    }

    private XPath(List steps) {
        this.steps = steps;
    }

    public static XPath compile(String xpath) throws ExSyntaxError, XPath.ExInvalid {
        // Leading and trailing slashes are dropped, e.g. "/a/b/" becomes "a/b"; a non-empty path
        // made only of slashes yields null.
        String xpath2 = trimSlashes(xpath);
        // Paths without character 91 are split below; any path containing it goes to XPathCompiler
        // at the end.
        if (xpath2.indexOf(91) == -1) {
            // slashes, from StringJoiner.countSlashes, sizes the list and is the step count an
            // attribute step must reach for the path to end there.
            int slashes = StringJoiner.countSlashes(xpath2, '/');
            List<Step> steps = new ArrayList<>(slashes);
            int start = 0;
            int end = xpath2.indexOf(47, 0);
            while (end != -1) {
                String nodeName = xpath2.substring(start, end);
                // An @ name selects an attribute and must close the path: it is returned at once
                // if the list has reached slashes entries, otherwise ExInvalid is thrown.
                if (nodeName.startsWith("@")) {
                    String attribName = nodeName.substring(1);
                    steps.add(new ElementSelector(attribName));
                    if (steps.size() >= slashes) {
                        return new XPath(steps);
                    }
                    throw new XPath.ExInvalid(nodeName, "trailing separaators after attribute");
                }
                steps.add(new StepSelector(nodeName));
                start = end + 1;
                if (start >= xpath2.length()) {
                    break;
                }
                end = xpath2.indexOf(47, start);
            }
            // The text after the last separator, or the whole path when there is none, becomes the
            // final step, e.g. "a/b/@id" gives StepSelector a, StepSelector b, then
            // ElementSelector id.
            if (start < xpath2.length()) {
                String nodeName2 = xpath2.substring(start);
                if (nodeName2.startsWith("@")) {
                    String attribName = nodeName2.substring(1);
                    steps.add(new ElementSelector(attribName));
                } else {
                    steps.add(new StepSelector(nodeName2));
                }
            }
            return new XPath(steps);
        }
        return XPathCompiler.compile(xpath2);
    }

    /**
     * Interior slashes, doubled ones included, are kept; an empty string comes back empty.
     */
    public static String trimSlashes(String path) {
        String path2 = path;
        while (path2.startsWith("/")) {
            if (path2.length() == 1) {
                return null;
            }
            path2 = path2.substring(1);
        }
        while (path2.endsWith("/")) {
            path2 = path2.substring(0, path2.length() - 1);
        }
        return path2;
    }

    /**
     * Creates the list on first use, so an XPath from the public constructor becomes selectable
     * once a step is added.
     */
    public final void addStep(Step step) {
        if (this.steps == null) {
            this.steps = new ArrayList();
        }
        this.steps.add(step);
    }

    /**
     * Searches depth-first in document order and returns the first element or attribute reached,
     * or null.
     */
    public final BaseAttribute selectFirst(XmlElement docElement) {
        if (this.steps == null) {
            return null;
        }
        return matchStep(docElement, 0, false, null);
    }

    /**
     * Returns null rather than an empty list when nothing matches.
     */
    public final List selectList(XmlElement docElement) {
        if (this.steps == null) {
            return null;
        }
        return selectFrom(docElement, 0);
    }

    /**
     * An item with a value contributes it; a valueless element with children contributes its
     * values() collection; other valueless items are dropped. With collate a TreeSet merges
     * duplicates and sorts; otherwise order and duplicates are kept.
     */
    public final Collection select(XmlElement docElement, boolean collate) {
        if (this.steps == null) {
            return null;
        }
        List tmp = selectFrom(docElement, 0);
        if (tmp == null) {
            return null;
        }
        Collection c = collate ? new TreeSet() : new ArrayList(tmp.size());
        for (int i = 0; i < tmp.size(); i++) {
            BaseAttribute item = (BaseAttribute) tmp.get(i);
            if (item.getValue() == null) {
                if (item instanceof XmlElement) {
                    XmlElement element = (XmlElement) item;
                    if (element.hasChildren()) {
                        Collection values = element.values();
                        if (values != null) {
                            c.addAll(values);
                        }
                    }
                }
            } else {
                c.add(item.getValue());
            }
        }
        return c;
    }

    /**
     * Tries each matching child in order and backtracks to the next when deeper steps find
     * nothing. With autoCreate set and no match, it builds the missing element and its condition
     * content, then continues into it, giving stringValue to the element made for the last step.
     */
    private BaseAttribute matchStep(XmlElement docElement, int index, boolean autoCreate, String stringValue) {
        // A parent step in last position lands here and yields null.
        if (index == this.steps.size()) {
            return null;
        }
        Step step = (Step) this.steps.get(index);
        if (step instanceof StepSelector) {
            StepSelector stepSelector = (StepSelector) step;
            if (!stepSelector.isParentStep()) {
                Map<String, Integer> maps = null;
                // Position counters per qualified name are kept only when the step has a child
                // expression, e.g. children a, b, a get 0, 0, 1; otherwise every child is tested
                // with 0.
                if (stepSelector.hasChild()) {
                    maps = new HashMap();
                }
                if (docElement.children != null) {
                    Iterator<XmlElement> iterator = docElement.children.iterator();
                    while (iterator.hasNext()) {
                        XmlElement testElement = (XmlElement) iterator.next();
                        int counter = 0;
                        if (maps != null) {
                            Integer previous = maps.get(testElement.qualifiedName);
                            int counter2 = previous == null ? 0 : previous.intValue() + 1;
                            maps.put(testElement.qualifiedName, counter2);
                            counter = counter2;
                        }
                        if (stepSelector.matches(testElement, counter)) {
                            if (index != this.steps.size() - 1) {
                                BaseAttribute ret = matchStep(testElement, index + 1, autoCreate, stringValue);
                                if (ret != null) {
                                    return ret;
                                }
                            } else {
                                return testElement;
                            }
                        }
                    }
                }
                if (!autoCreate) {
                    return null;
                }
                StepSelector stepSelector2 = (StepSelector) step;
                // The created element takes the step's name, and autoCreate turns the step's child
                // expression into content so the new node satisfies it.
                XmlElement newElement = new XmlElement(stepSelector.name);
                docElement.addChild(newElement);
                if (stepSelector.child != null) {
                    autoCreate(newElement, stepSelector2.child);
                }
                if (index != this.steps.size() - 1) {
                    BaseAttribute ret2 = matchStep(newElement, index + 1, autoCreate, stringValue);
                    if (ret2 != null) {
                        return ret2;
                    }
                    return null;
                }
                newElement.value = stringValue;
                return newElement;
            }
            if (docElement.parent == null) {
                return null;
            }
            BaseAttribute bm = matchStep(docElement.parent, index + 1, autoCreate, stringValue);
            return bm;
        }
        // A step that is not a StepSelector is cast to ElementSelector; a missing attribute is
        // created with stringValue only when autoCreate is set.
        ElementSelector stepAttribute = (ElementSelector) step;
        Attribute x = docElement.getAttribute(stepAttribute.name);
        if (x != null) {
            return x;
        }
        if (!autoCreate) {
            return x;
        }
        x = new Attribute(((ElementSelector) step).name, stringValue);
        docElement.addAttribute(x);
        return x;
    }

    /**
     * AndCondition recurses into each part, an attribute condition adds that attribute, and an
     * element comparison adds a child holding the expected text. Only op value 1 is accepted in
     * either comparison; any other op or condition type raises an Exception, rethrown unchecked
     * through sneakyThrow.
     */
    private void autoCreate(XmlElement parentElement, Expression2 condition) {
        try {
            String attribName;
            if (condition instanceof AndCondition) {
                Iterator iterator = Collections.unmodifiableCollection(((AndCondition) condition).conditions).iterator();
                while (iterator.hasNext()) {
                    autoCreate(parentElement, (Expression2) iterator.next());
                }
            } else if (condition instanceof AttributeCondition) {
                AttributeCondition attributeCondition = (AttributeCondition) condition;
                attribName = attributeCondition.name;
                if (attributeCondition.op != 1) {
                    throw new Exception("Can only create XPath elements with attributes that have constant values.");
                }
                String attribValue = attributeCondition.expected.toString();
                Attribute newAttribute = new Attribute(attribName, attribValue);
                parentElement.addAttribute(newAttribute);
            } else if (condition instanceof ElementComparisonStep) {
                ElementComparisonStep elementCondition = (ElementComparisonStep) condition;
                String elementName = elementCondition.name;
                if (elementCondition.op != 1) {
                    throw new Exception("Can only create XPath elements with element that have constant values.");
                }
                String elementValue = elementCondition.expected.toString();
                XmlElement xmlElement = new XmlElement(elementName, elementValue);
                parentElement.addChild(xmlElement);
            } else {
                throw new Exception("Cannot auto create XPaths with expressions other than 'attr=value' or 'attr1=value and attr2=value'.");
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing throw with its result satisfies Java's flow
            // rules.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Collects every match below docElement from step index onward, in document order, returning
     * null rather than an empty list. The first child result list is reused as the accumulator and
     * later ones are appended to it.
     */
    private List selectFrom(XmlElement docElement, int index) {
        if (index == this.steps.size()) {
            return null;
        }
        Step step = (Step) this.steps.get(index);
        if (step instanceof StepSelector) {
            StepSelector stepSelector = (StepSelector) step;
            if (stepSelector.isParentStep()) {
                if (docElement.parent == null) {
                    return null;
                }
                return selectFrom(docElement.parent, index + 1);
            }
            List traversal = null;
            Map<String, Integer> maps = new HashMap<>();
            if (docElement.children != null) {
                for (int i = 0; i < docElement.children.size(); i++) {
                    XmlElement testElement = (XmlElement) docElement.children.get(i);
                    int counter = 0;
                    if (stepSelector.hasChild()) {
                        // compute starts each qualified name at 0 and adds 1 per repeat, giving
                        // the child's position among same-named siblings.
                        counter = (Integer) maps.compute(testElement.qualifiedName, (key, value) -> {
                            if (value == null) {
                                return 0;
                            }
                            return value +1;
                        });
                    }
                    if (stepSelector.matches(testElement, counter)) {
                        if (index != this.steps.size() - 1) {
                            List result = selectFrom(testElement, index + 1);
                            if (result != null) {
                                if (traversal == null) {
                                    traversal = result;
                                } else {
                                    traversal.addAll(result);
                                }
                            }
                        } else {
                            if (traversal == null) {
                                traversal = new ArrayList();
                            }
                            traversal.add(testElement);
                        }
                    }
                }
                return traversal;
            }
            return traversal;
        }
        // An attribute step ends the walk: its attribute, if present, comes back as a one-item
        // list and later steps are not applied.
        Attribute x = docElement.getAttribute(((ElementSelector) step).name);
        if (x == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(x);
        return arrayList;
    }

    /**
     * Joins step names with "/", e.g. steps a and b give "a/b"; both a null and an empty step list
     * give null.
     */
    public final String toString() {
        if (this.steps == null) {
            return null;
        }
        String s = null;
        Iterator iterator = this.steps.iterator();
        while (iterator.hasNext()) {
            Step step = (Step) iterator.next();
            if (s == null) {
                s = step.name;
            } else {
                s = new StringBuilder().append(s).append("/").append(step.name).toString();
            }
        }
        return s;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * A step that the hand parser in compile rejects.
     */
    public static class ExInvalid extends Exception {
        public ExInvalid(String step, String reason) {
            super("Invalid XPath step '" + step + "': " + reason);
        }
    }
}
