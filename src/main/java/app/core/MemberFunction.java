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
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** Extracts values from the top-level context or from an argument collection.
    MemberFunction() -> get value from top context in context stack
    MemberFunction(subject,index) -> idx'th element of subject collection*/

public final class MemberFunction extends NamedFunction{
    /**
     * Each thread keeps its own stack of ContextFrame objects, so concurrent evaluations never see
     * each other's context.
     */
    private static ThreadLocal contextStack = new ThreadLocal();

    public MemberFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);
        // Only zero or two arguments are allowed, even though the reported range is 0 to 2.
        if (getArgumentCount()!=0 && getArgumentCount()!=2) {
            throw new NamedFunction.InvalidNumberOfArguments(getName(), (arguments == null) ? 0 : arguments.size(), 0, 2);
        }
    }

    /**
     * Creates this thread's stack on first use and returns the new top frame so the caller can set
     * its value.
     */
    public static ContextFrame pushContext(){
        Stack stack = (Stack) contextStack.get();
        if( stack == null ){
            stack = new Stack();
            contextStack.set(stack);
        }
        final ContextFrame frame=new ContextFrame();
        stack.push(frame);
        return frame;
    }

    /**
     * Each push needs one matching pop. The emptied stack is removed, so a stack held by the
     * thread is never empty, and a pop with no stack does nothing.
     */
    public static void popContext(){
        Stack stack = (Stack) contextStack.get();
        if( stack == null )return;
        stack.pop();
        if( stack.isEmpty() )
            contextStack.remove();
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError,
            FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments,
            XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid,
            MalformedURLException, ParserConfigurationException, SAXException {
        if( getArgumentCount() == 0 ){
            // no subject list - use the top-level context
            final Stack stack = (Stack) contextStack.get();
            // With no frame pushed on this thread the result is null.
            return (stack==null)?null:stack.isEmpty() ? null : ((ContextFrame)stack.peek()).value;
        } // get context value from top of stack

        // get subject list (first argument) and index value (second argument)
        final Object subject=evaluateArgument(0);
        final Object indexValue=evaluateArgument(1);
        // A subject that is not a collection, or a missing index, gives null rather than an error.
        if( subject==null || (subject instanceof Collection)==false || indexValue==null )
            return null;

        // convert to index (if possible)
        final int index = (indexValue instanceof Number) ? ((Number)indexValue).intValue() : -1;
        if( index < 0 )
            return null;

        // return the element at the given index (if any)
        if( subject instanceof List ){
            final List list = (List) subject;
            return (index >= list.size()) ? null : list.get(index);
        }else{
            // Other collections are walked in iteration order and stop once the index is passed.
            int i=0;
            for(Object element:((Collection) subject)) {
                if( index == i )
                    return element;
                if (++i > index)
                    break;
            }
            return null;
        }
    }//evaluate

    public static final FunctionDeclaration factory=new MemberFunctionFactory();
}//MemberFunction
