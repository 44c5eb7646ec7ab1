/*
 * Describes one XML element in a definition tree, with its attribute definitions, child element
 * definitions and occurrence bounds, and checks XmlElement trees against it. addAttribute and
 * addChild build the tree and set the owner or parent, so getPath can walk upward, while
 * findElement walks downward along a slash path. validate matches an input element's attributes
 * and children against these definitions, recurses into each matched child, and either throws on
 * the first problem or collects messages, depending on whether a list is passed. propagateVisited
 * shares the visited flag across a subtree, and while it is set addChild runs no duplicate checks.
 */
package app.core;

import arc.dtype.XmlDocType;
import arc.xml.XmlDocDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class ElementDefinition extends DefinitionNode {

	/**
	 * Holds AttributeContext items in insertion order; addAttribute keeps names unique, ignoring
	 * case.
	 */
	private List attributes;

	/**
	 * Holds ElementDefinition children in insertion order, possibly including this definition
	 * itself, which isEqualTo and validate handle separately.
	 */
	private List children;

	/**
	 * When false, validate stops after the attribute checks and never looks at child elements or
	 * the element's document value.
	 */
	private boolean validateChildren;

	/**
	 * While true, addChild skips its duplicate-name check; addChild copies this flag into each new
	 * child's subtree.
	 */
	private boolean visited;

	/**
	 * Create a new element definition.
	 * @param type An optional value type, if this element is expected to have a value.
	 */

	public ElementDefinition(String name, ValueType type, String defaultValue, int minOccurs, int maxOccurs) {
    	super(name, type, defaultValue, minOccurs, maxOccurs);    	
		// minOccurs 0 means optional; equal bounds such as 1 and 1 are allowed, while minOccurs 2
		// with maxOccurs 1 throws.
		if (minOccurs < 0) throw new IllegalArgumentException("Min occurs must be in the range [0,Integer.MAX_VALUE]");
		if (maxOccurs < minOccurs) throw new IllegalArgumentException("Max occurs must be in the range [min occurs,Integer.MAX_VALUE]");
		this.attributes = new ArrayList(2);
		this.children = new ArrayList(2);
		validateChildren = true;
		visited = false;
	}
	
	/**
	 * Two definitions count as same-named only when their names match exactly and their attribute
	 * lists are pairwise equal in the same order, so two 'item' children that differ in an
	 * attribute can both be added under one parent.
	 */
	@Override
	public final boolean hasSameName(DefinitionNode node) {
		if(!super.hasSameName(node)) {
			return false;
		}
		if(!(node instanceof ElementDefinition)) { 
			return false;
		}
		ElementDefinition other = (ElementDefinition)node;
		if(attributes.size() != other.attributes.size()) { 
			return false;
		}
		for(int i=0; i < attributes.size(); i++) {
			if(!((AttributeContext)attributes.get(i)).isEqualTo((AttributeContext)other.attributes.get(i))) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Deep comparison of the base fields, then validateChildren, then attributes and children by
	 * position, so list order matters.
	 */
	@Override
	public final boolean isEqualTo(DefinitionNode node) {
		if(!super.isEqualTo(node)) {
			return false;
		}
		if(!(node instanceof ElementDefinition)) { 
			return false;
		}
		ElementDefinition other = (ElementDefinition)node;
		if(validateChildren != other.validateChildren) { 
			return false;
		}
		if(attributes.size() != other.attributes.size()) { 
			return false;
		}
		if(children.size() != other.children.size()) { 
			return false;
		}

		for(int i=0; i < attributes.size(); i++) {
			if(!((AttributeContext)attributes.get(i)).isEqualTo((AttributeContext)other.attributes.get(i))) {
				return false;
			}
		}
		
		for(int i=0; i < children.size(); i++) {
			// A child that is its own parent on both sides is skipped, since comparing it would
			// recurse without end.
			if(children.get(i) == this && other.children.get(i) == other) {
				continue;
			}
			if(!((ElementDefinition)children.get(i)).isEqualTo((ElementDefinition)other.children.get(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Sets the flag here and on every descendant reached through children, using the set to visit
	 * each child once, so cycles such as a self-child end; recursion also stops at any node that
	 * already holds the target value.
	 */
	private void propagateVisited(Set set, boolean visited) {
		if (this.visited != visited) {
			this.visited = visited;
			Set s = set;
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					ElementDefinition child = (ElementDefinition) children.get(i);
					if (!s.contains(child)) {
						s.add(child);
						child.propagateVisited(s, visited);
					}
				}
			}
		}
	}

	/**
	 * Joins names from the root down with slashes, e.g. root 'doc' with child 'item' gives
	 * 'doc/item'; the base class equals and hashCode use this path, so they change once a parent
	 * is set.
	 */
	@Override
	public final String getPath() {
		String result = null;
		if (getParent() != null) {
			DefinitionNode self2 = getParent();
			result = self2.getPath() + "/" + getName();
		} else {
			result = getName();
		}
		return result;
	}


	/**
	 * Return the element definition that matches the supplied query path.
	 * @param path An element path or document path. Can contain '..' or '.' for the parent or this element.
	 * @return A matching element or null, if no element was found.
	 */
	
	public final ElementDefinition findElement(String path) {
		ElementDefinition result = null;
		String currentElement = null;
		String remainingPath = null;

		// Splits off the first step; for "a[@id='x']/b" the step is "a[@id='x']" and the remainder
		// is "b".
		int idx = path.indexOf('/');

		if (idx == -1) {
			currentElement = path;
			remainingPath = null;
		} else {
			currentElement = path.substring(0, idx);
			remainingPath = path.substring(idx + 1);
		}

		// Check if this has selection parameters 
		
		String sd = currentElement;
		String keyName = null;
		String keyValue = null;

		// A bracket suffix is read as [@name='value'], dropping the first and last characters of
		// the right side, so a[@id='x'] gives name 'a', key 'id' and value 'x'; without '=' or '@'
		// the bracket is dropped and no key applies.
		idx = sd.indexOf("[");
		if (idx != -1) {
			String selectionData = sd.substring(idx + 1, sd.length() - 1);
			sd = sd.substring(0, idx);
			idx = selectionData.indexOf('=');
			if (idx != -1) {
				String left = selectionData.substring(0, idx);
				String right = selectionData.substring(idx + 1);
				if (left.startsWith("@")) {
					keyName = left.substring(1);
					keyValue = right.substring(1, right.length() - 1);
				}
			}
		}

		// '.' selects this node and '..' its parent; '..' on the root yields null and ends the
		// search.
		if (sd.equals(".")) {
			result = this;
		} else if (sd.equals("..")) {
			result = (ElementDefinition) this.getParent();
		} else {
			if (Utils.isNotEmpty(this.children)) {
				// Names match ignoring case, and the loop does not stop at a hit, so with several
				// candidates the last one that passes the key test wins.
				for (ElementDefinition e : (List<ElementDefinition>) this.children) {
					if (e.getName().equalsIgnoreCase(sd)) {
						// the key selector narrows the match
						if (keyName != null) {
							// A candidate without the key attribute is skipped; otherwise that
							// attribute's type check on the key value decides.
							AttributeContext a = e.findAttribute(keyName);
							if (a == null) {
								continue;
							}
							if (keyValue != null && !a.isValidValue(keyValue)) {
								continue;
							}
						}
						result = e;
					}
				}
			}
		}
		// The search continues from the match with the rest of the path; a miss at any step gives
		// null.
		if (result != null && remainingPath != null) {
			result = result.findElement(remainingPath);
		}
		return result;
	}

	/**
	 * Returns the first attribute whose name equals the argument ignoring case, or null when there
	 * is none or the list is empty.
	 */
	public final AttributeContext findAttribute(String name) {
		AttributeContext result = null;

		if (Utils.isNotEmpty(attributes)) {
			for (AttributeContext a : (List<AttributeContext>) this.attributes) {
				if (a.getName().equalsIgnoreCase(name)) {
					result = a;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Rejects a second attribute with the same name ignoring case, then makes this element the
	 * owner of the new one.
	 */
	public final AttributeContext addAttribute(AttributeContext a) {

		if (this.findAttribute(a.getName()) != null) {
			throw new IllegalArgumentException("The element "+this.getPath()+" already has a definition for attribute "+a.getName());
		}
		a.setOwner(this);
		this.attributes.add(a);
		return a;
	}

	public final ElementDefinition addChild(ElementDefinition e2) {

		// A clash throws only when hasSameName also finds equal attribute lists, and while visited
		// is set no check runs at all.
		if (!visited) {
			if (Utils.isNotEmpty(this.children)) {
				for (ElementDefinition e : (List<ElementDefinition>) this.children) {
					ElementDefinition otherElement = e;
					if(e2.hasSameName(otherElement)) {
						throw new IllegalArgumentException("The element "+this.getPath()+" already has a definition for element (named) '"+e2.getName()+"'");
				    }
				}
			}
		}

		// The parent is set before the child is stored, so the child's getPath already includes
		// this element.
		e2.setParent((DefinitionNode)this);

		// Brings the child's whole subtree to this node's visited flag.
		if (this.visited != e2.visited) {
			e2.propagateVisited(new HashSet(), this.visited);
		}
		this.children.add(e2);

		return e2;
	}

	/**
	 * With validation off, any value passes; with no type, only null or the empty string passes;
	 * otherwise the type decides, with a special rule for the document type.
	 */
	@Override
	public final boolean isValidValue(String value) {
		boolean result = false;
		if (isValidating()) {
			if (getType() != null) {
				result = super.isValidValue(value);
				if (result) {
					if (getType().isSameType(XmlDocType.INSTANCE)) {
						// a document with sub-elements needs no further check
						result = (Utils.isEmpty(children) ? false : true);
						if (!result) {
							getType();
							result = XmlDocType.isValid2(value);
						}
					}
				}
			} else {
				result = (value == null || value.length() == 0);
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * A null list turns the first error into a thrown ExInvalidXpath, which stops validation
	 * there; with a list, each error is formatted, collected and validation goes on.
	 */
	private static void addError(String errorMessagePrefix, List errorMessages, String errorMessage) throws XmlDocDefinition.ExInvalidXpath {
		if(errorMessages == null) {
			throw new XmlDocDefinition.ExInvalidXpath(errorMessagePrefix, errorMessage);
		} 
		errorMessages.add(XmlDocDefinition.ExInvalidXpath.formatMessage(errorMessagePrefix, errorMessage));
	}

	/**
	 * Order is attributes, then the document-value rule, then each child definition against the
	 * input children, recursing into every match. partial suppresses missing and too-few errors
	 * but not too-many; appendValues replaces each matched value with its canonical form.
	 */
	public final void validate(String errorMessagePrefix, XmlElement envInput, boolean checkAttributes, boolean partial, boolean appendValues, List errorMessages) throws XmlDocDefinition.ExInvalidXpath {

		XmlElement env = envInput;

		List actualAttributes = null;

		if(checkAttributes) {
		    // Works on a copy, so matched attributes can be removed and only unknown ones are left
		    // afterwards.
		    actualAttributes = new LinkedList();
			if(env.attributes != null) {
			    actualAttributes.addAll(env.attributes);
			}
		}
		
		if(checkAttributes) {
			for(AttributeContext a : (List<AttributeContext>) this.attributes) {
				Collection matches = extractMatching(a.getName(), (Collection<AttributeContext>) null, actualAttributes);
                if(matches == null) {
                	// missing: an error if mandatory
                	if(a.getMinOccurs() > 0 && a.isRequired()) {
						addError(errorMessagePrefix, errorMessages, "missing attribute '"+a.getName()+"'");
                	}
                	continue;
                }
                
                if(!partial && matches.size() < a.getMinOccurs()) {
					addError(errorMessagePrefix, errorMessages, "not enough attributes '"+a.getName()+"': expected at least "+a.getMinOccurs());
                }
                // For example, maxOccurs 1 with two matches reports too many, even in partial
                // mode.
                if(matches.size() > a.getMaxOccurs()) {
					addError(errorMessagePrefix, errorMessages, "too many attributes '"+a.getName()+"': expected at most "+a.getMaxOccurs());
                }

                // validate each

                for(Attribute at : (Collection<Attribute>)matches) {
 					if(!a.isValidValue(at.formatValue((AttributeContext) null))) {
						addError(errorMessagePrefix, errorMessages, "invalid value '"+at.formatValue((AttributeContext) null)+"' for attribute '"+a.getName()+"': expected "+a.getTypeHint()+": found '"+at.formatValue((AttributeContext) null)+"'");
					}

					// assign the canonical values
					 
					if(appendValues) {
						// This runs after the validity check, so an invalid value is still
						// canonicalized when appendValues is set.
						at.value = a.canonicalize(at.formatValue((AttributeContext) null));
					}
                }
			}

			// Any remaining attributes must be 'xmlns:' declarations, because we don't specify them:

			if(actualAttributes.size() > 0) {
				// Each leftover attribute whose name does not start with 'xmlns:' gets its own
				// error.
				for(Attribute at : (LinkedList<Attribute>)actualAttributes) {
					if(!at.qualifiedName.startsWith("xmlns:")) {
						addError(errorMessagePrefix, errorMessages, "unexpected attribute '"+at.qualifiedName+"'");
					}
				}
			}
		}
		
		if(!validateChildren) {
			return;
		}
		
		// A document type with no child definitions ends validation here; with child definitions,
		// any non-blank text in the element is an error.
		if(this.getType() != null && this.getType().isSameType(XmlDocType.INSTANCE)) {
			if(this.children.isEmpty()) {
				return;
			} 
			if(env.hasValue() && !StringJoiner.isBlank(env.getValue())) {
				addError(errorMessagePrefix, errorMessages, "element '"+this.getName()+"' is a document which contains sub-elements. Found value: "+env.getValue());
			}
		}

		LinkedList unmatchedElements = new LinkedList();
		if(env.children != null) {
		    unmatchedElements.addAll(env.children);
		}

		for(ElementDefinition e : (List<ElementDefinition>) this.children) {
			// A self-child is never required, so a recursive definition does not demand endless
			// nesting.
			boolean required = !partial;

			if(e == this) {
				required = false;
			}
			
			XmlElement found = null;
			String childName = e.getName();
			ElementDefinition child = e;
			// Passing this definition's attributes lets constant-typed attributes decide which
			// same-named input elements belong to it.
			Collection matches = extractMatching(childName, e.attributes, unmatchedElements);
			if(matches == null) {
				if(required && e.getMinOccurs() > 0 && e.isRequired()) {
					addError(errorMessagePrefix, errorMessages, "missing element '"+e.getName()+"'");
				}
				continue;
			}
			
			if(!partial && matches.size() < e.getMinOccurs()) {
				addError(errorMessagePrefix, errorMessages, "not enough elements '"+e.getName()+"': expected at least "+e.getMinOccurs());
			}
			if(matches.size() > e.getMaxOccurs()) {
				addError(errorMessagePrefix, errorMessages, "too many elements '"+e.getName()+"': expected at most "+e.getMaxOccurs());
			}
			
			for(XmlElement eval : (Collection<XmlElement>)matches) {
				found = eval;
	   			if(found.getValue() == null) {
	    				// An absent value is checked only outside partial mode and when the type
	    				// accepts null; with minOccurs above zero it is an error.
	    				if(!partial && e.getType() != null && e.getType().acceptsNull()) {
	    					// A node with no value
	    					if(e.getMinOccurs() > 0) {
	    						addError(errorMessagePrefix+"/"+found.toPathWithAttributes(), errorMessages, ("missing value : expected "+e.getTypeHint()));
	     				    } else {
	     				        // ok if min occurs == 0 and the type is not 'blank'
	     				        ValueType t = e.getType();
	     				        if(t != null) {
		     				        // Type codes 13 and 16 accept an element without a value;
		     				        // other types must pass StringType.allowsEmpty.
		     				        switch(t.getTypeCode()) {
		     				        	case 13:
		     				        	case 16:
		     				        		break;
		     				        	default:
		     				        		if(!StringType.allowsEmpty(t)) {
		     				        			addError(errorMessagePrefix+"/"+found.toPathWithAttributes(), errorMessages, ("has been supplied, but without a value: expected "+e.getTypeHint()));
		     				        		}
		     				        		break;
		     				        }
	     				        }
	     				    }
	    				}
	    			} else if(!e.isValidValue(found.getValue())) {
					addError(errorMessagePrefix+"/"+found.toPathWithAttributes(), errorMessages, ("invalid value '"+found.getValue()+"': expected: "+e.describeType(found.getValue())));
	    			}
					// assign the canonical values
					 
					if(appendValues) {
						found.value = e.canonicalize(eval.getValue());
					}
					// The recursion always checks the child's attributes, whatever checkAttributes
					// was at this level.
					e.validate(errorMessagePrefix+"/"+found.toPathWithAttributeValues(), found, true, partial, appendValues, errorMessages);
			}
		}
		
		// Only the first unmatched input child is reported, by its local name.
		if(unmatchedElements.size() > 0) {
		    XmlElement found = (XmlElement)unmatchedElements.getFirst();
			addError(errorMessagePrefix, errorMessages, ("unexpected sub-element '"+found.localName+"'"));
		}
	}

	/**
	 * Removes from inputList, and returns, the items whose local name matches exactly, with case
	 * counted, unlike findElement. Returns null, never an empty collection, when nothing matches
	 * or inputList is null. Key checks apply only to XmlElement items.
	 */
	private static Collection extractMatching(String name, Collection<AttributeContext> requiredAttributes, Collection inputList) {
       	Collection result = null;
        if(inputList == null) {
           	return null;
        }
	    for(Iterator it = inputList.iterator(); it.hasNext();) {
	      	BaseAttribute b = (BaseAttribute)it.next();
	      	// The local name must match exactly, with case counted.
	      	if(b.getLocalName().equals(name)) {
				boolean ok = true;
				if(requiredAttributes != null && b instanceof XmlElement) {
					XmlElement env = (XmlElement)b;
					for(AttributeContext attr : (Collection<AttributeContext>)requiredAttributes) {
						// Only constant-typed definitions filter: the input must carry that
						// attribute with a value the type accepts, or the element stays in the
						// list for other definitions.
						if(attr.getType().isConstant()) {
							// match with the input
							Attribute atr = env.getAttribute(attr.getName());
							if(atr == null) {
								ok = false;
								continue;
							}
							if(!attr.isValidValue(atr.formatValue((AttributeContext) null))) {
								ok = false;
							}
						}
					}
				}
				if(ok) {
		        	it.remove();
		        	if (result == null) {
		        		result = new ArrayList();
		        	}
		        	result.add(b);
				}
	      	}
	    }
       	return result;
	}

}
