package app.core;

import arc.streams.StreamCopy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple template engine. Supports <code>include</code>, <code>variable</code>, <code>if</code>, 
 * <code>ifdef</code>, <code>ifndef</code>, <code>else</code> and <code>endif</code> directives.
 *  Embedded comment directives in the form:<br/>
 * <code>&lt;!--#mf:variable <i>variableName</i>--&gt;</code><br/>
 * <code>&lt;!--#mf:include <i>variableName</i>--&gt;</code><br/>
 * <code>&lt;!--#mf:ifdef <i>variableName</i>--&gt; ... &lt;!--#mf:else <i>variableName</i>--&gt; ... &lt;!--#mf:endif <i>variableName</i>--&gt;</code><br/>
 * <code>&lt;!--#mf:ifndef <i>variableName</i>--&gt; ... &lt;!--#mf:else <i>variableName</i>--&gt; ... &lt;!--#mf:endif <i>variableName</i>--&gt;</code><br/>
 * <code>&lt;!--#mf:if <i>variableName</i><b>="</b><i>VALUE</i><b>"</b>--&gt; ... &lt;!--#mf:else <i>variableName</i>--&gt; ... &lt;!--#mf:endif <i>variableName</i>--&gt;</code><br/>
 * <code>&lt;!--#mf:if <i>variableName</i><b>!="</b><i>VALUE</i><b>"</b>--&gt; ... &lt;!--#mf:else <i>variableName</i>--&gt; ... &lt;!--#mf:endif <i>variableName</i>--&gt;</code><br/>
 * 
 * A <code>variable</code> directive is replaced with the variable value when processing templates.
 */
public final class TemplateProcessor
{
  /** Pattern of the variable, include and opening conditional directives. */
  private static Pattern directivePattern = Pattern.compile( 
    "<!--#mf:" +
      "(?:" + // variable/ifdef/ifndef/include 
        "(?:(variable|ifdef|ifndef|include) ([\\w\\.]+))" +
        "|" +
        "(?:(if) ([\\w\\.]+)(=|!=)\"(.+)\")" + // comparison 
      ")" +
    "[ ]*-->");
  /** Pattern of the else and endif directives. */
  private static Pattern endDirectivePattern = Pattern.compile( 
    "<!--#mf:(else|endif) ([\\w\\.]+)[ ]*-->" );
  
  /**
   * Process the input template and replace any variables found in it
   * with their values and perform processing directives as necessary. 
   * 
   * @param inputTemplate input template.
   * @param vrcache source to retrieve variable values from.
   * @param provider provider of the included content.
   * @return processed template.
   */
  public static String processTemplate( 
    String inputTemplate, VariableSource vrcache, ResourceProvider provider )
  {
    try {
      int pos = 0;
      StringBuffer out = new StringBuffer( inputTemplate.length() + 1024 );
      
      Matcher matcher = directivePattern.matcher( inputTemplate );
      while ( matcher.find() ) {
        if ( matcher.start() > pos ) { // something not matched was skipped.
          out.append( inputTemplate.substring(pos, matcher.start()) );
        }
        
        String cmd, varname;
        if ( (cmd = matcher.group(1)) == null ) { // comparison directive
          cmd = matcher.group( 3 );
          varname = matcher.group( 4 );
        } else { // variable/ifdef/ifndef/include
          varname = matcher.group(2);
        }
        if ( cmd.equalsIgnoreCase("variable") ) {
          out.append( vrcache.getVariable(varname) );
          pos = matcher.end();
        } else if (cmd.equalsIgnoreCase("include") ) { // load and process the content
          SeekableInputStream docin = provider.openStream();
          String docdata;
          try {
            GrowableByteArrayOutputStream2 docout = 
              new GrowableByteArrayOutputStream2( (int) docin.remaining() );
            StreamCopy.copy(docin, docout);
            docdata = docout.decode();
          } finally { docin.close(); }
          out.append( processTemplate(docdata, vrcache, provider) );
          pos = matcher.end();
        } else if ( cmd.equalsIgnoreCase("if") ) { // compare the variable value using groups 5 and 6
          String operator = matcher.group(5);
          String value = matcher.group(6);
          boolean isEqual = false;
          String vrvalue = vrcache.isDefined(varname)? vrcache.getVariable(varname) : null;
          if (operator.equals("=") ) {
            isEqual = vrvalue != null? vrvalue.equalsIgnoreCase(value) : false;
          } else { // "!="
            isEqual =  vrvalue != null? !vrvalue.equalsIgnoreCase(value) : true;
          }
          if ( isEqual ) { // process first part
            inputTemplate = renderTrueBranch( matcher, cmd, varname, out, inputTemplate, vrcache, provider );
          } else { // process second part     
            inputTemplate = renderFalseBranch( matcher, cmd, varname, out, inputTemplate, vrcache, provider );
          }
          matcher = directivePattern.matcher( inputTemplate );
          pos = 0;
        } else if (cmd.equalsIgnoreCase("ifdef") ) {
          if ( vrcache.isDefined(varname) ) { // defined: first part
            inputTemplate = renderTrueBranch( matcher, cmd, varname, out, inputTemplate, vrcache, provider );
          } else { // not defined: second part  
            inputTemplate = renderFalseBranch( matcher, cmd, varname, out, inputTemplate, vrcache, provider );
          }
          matcher = directivePattern.matcher( inputTemplate );
          pos = 0;
        } else if (cmd.equalsIgnoreCase("ifndef") ) {
          if ( vrcache.isDefined(varname) ) { // defined: second part
            inputTemplate = renderFalseBranch( matcher, cmd, varname, out, inputTemplate, vrcache, provider );
          } else { // not defined: first part  
            inputTemplate = renderTrueBranch( matcher, cmd, varname, out, inputTemplate, vrcache, provider );
          }        
          matcher = directivePattern.matcher( inputTemplate );
          pos = 0;
        } else { // unknown directive
          throw new Exception( "Invalid processing directive <" + 
            "!--#mf:" + cmd + " " + varname + "-->. "+
              "Supported directives are one of [variable,if,ifdef,ifndef,endif,include]" );
        }
      }
      if ( pos < inputTemplate.length() ) out.append( inputTemplate.substring(pos) ); 
      return out.toString();
    } catch ( Throwable th ) { throw rethrow( th ); }
  }
  
  /** Renders the part before the matching else directive. */
  private static String renderTrueBranch( Matcher ifmatcher, 
    String cmd, String paramname, StringBuffer out, String inputTemplate, VariableSource cache, ResourceProvider provider )
    {
      String itemplatedata2 = inputTemplate.substring( ifmatcher.end() );
      Matcher endifmatcher = endDirectivePattern.matcher( itemplatedata2 );
      StringBuffer sbuf = new StringBuffer();
      int completePos = 0;
      boolean processed = true, elseFound = false, invalidCmd = true;
      int subpos = 0;
      while ( endifmatcher.find() ) {
        String ecmd = endifmatcher.group( 1 );
        subpos = endifmatcher.start();
        if ( ecmd.equalsIgnoreCase("endif") ) {
          String eparamname = endifmatcher.group( 2 );
          if ( eparamname.equals(paramname) ) {
            invalidCmd = false;
            break;
          } else {
            subpos = endifmatcher.end();
          }
        } else if ( ecmd.equalsIgnoreCase("else") ) {
          String eparamname = endifmatcher.group( 2 );
          if ( eparamname.equals(paramname) ) {
            elseFound = true;
          } else {
            subpos = endifmatcher.end();
          }
        }
        if ( processed ) sbuf.append( itemplatedata2.substring(completePos, subpos) );
        if ( elseFound ) processed = false;
        completePos = endifmatcher.end();
      }
      if (invalidCmd) throw rethrow( new Exception( "Invalid processing directive <" + 
        "!--#mf:" + cmd + " " + paramname + "-->: missing closing " + 
        "<!--#mf:endif " + paramname + "-->" ) );
      if ( processed ) sbuf.append( itemplatedata2.substring(completePos, endifmatcher.start()) );
      // process statements
      out.append( processTemplate(sbuf.toString(), cache, provider) );
      // return the remaining input after the matching endif
      return itemplatedata2.substring(endifmatcher.end());
    }
  /** Renders the part after the matching else directive. */
  private static String renderFalseBranch( Matcher ifmatcher, 
    String cmd, String paramname, StringBuffer out, String inputTemplate, VariableSource cache, ResourceProvider provider )
    {
      String itemplatedata2 = inputTemplate.substring( ifmatcher.end() );
      Matcher endifmatcher = endDirectivePattern.matcher( itemplatedata2 );
      StringBuffer sbuf = new StringBuffer();
      int completePos = 0;
      boolean elseFound = false;
      boolean processed = false, invalidCmd = true;
      int subpos = 0;
      while ( endifmatcher.find() ) {
        String ecmd = endifmatcher.group( 1 );
        subpos = endifmatcher.start();
        if ( ecmd.equalsIgnoreCase("endif") ) {
          String eparamname = endifmatcher.group( 2 );
          if ( eparamname.equals(paramname) ) {
            invalidCmd = false;
            break;
          } else {
            subpos = endifmatcher.end();
          }
        } else if ( ecmd.equalsIgnoreCase("else") ) {
          String eparamname = endifmatcher.group( 2 );
          if ( eparamname.equals(paramname) ) {
            elseFound = true;
          } else {
            subpos = endifmatcher.end();
          }
        }
        if ( processed ) sbuf.append( itemplatedata2.substring(completePos, subpos) );
        if ( elseFound ) processed = true;
        completePos = endifmatcher.end();
      }
      if (invalidCmd) throw rethrow( new Exception( "Invalid processing directive <" + 
        "!--#mf:" + cmd + " " + paramname + "-->: missing closing " + 
        "<!--#mf:endif " + paramname + "-->" ) );
      if ( processed ) sbuf.append( itemplatedata2.substring(completePos, endifmatcher.start()) );
      // process statements
      out.append( processTemplate(sbuf.toString(), cache, provider) );
      // return the remaining input after the matching endif
      return itemplatedata2.substring(endifmatcher.end());
    }

  /** Throws the given throwable without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
    throw (T) thrown;
  }
}
