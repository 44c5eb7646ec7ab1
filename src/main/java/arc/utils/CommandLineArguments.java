package arc.utils;

import app.core.BooleanType;
import app.core.ValueType;
import app.core.IntegerType;
import app.core.LongType;
import app.core.Utils;
import app.core.ReadBuffer;
import app.core.Parameter;
import app.core.NameValuePair;
import app.core.RfValueExtractor;
import app.core.RiValueExtractor;
import app.core.ServerEndpoint;
import app.core.StringJoiner;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
* A parser of command line arguments. The parser assumes that the user has a specific <em>usage</em> in mind, and the parser tries to
* validate this usage but also complains if switches and options do not conform to the desired usage.
*/
public final
class CommandLineArguments
{
/**
 * Printed under the usage line when not null.
 */
public String description;

/**
 Adds a <em>help</em> switch with the given description. If the switch is present on the command line, then no validation of
 mandatory options is performed. This method is a wrapper for the {@link #addSwitch} method.
 @param helpSwitch
  The help switch name that triggers printing the usage. It must begin with a hyphen <code>-</code> when used on the command line but
  it should not begin with it in the parameters of this method.
 @param description
  The description of the help switch that will print the usage. The description is used solely to provide information to the user
  about the switch.
 */
public final
void addHelpSwitch(String helpSwitch, String description)
{
this.helpSwitch = helpSwitch;
addSwitch(helpSwitch, description);
}

private String helpSwitch;

/**
 * A TreeMap, so usage lists switches sorted by name. It stays null until the first switch is
 * added.
 */
private Map switches;

/**
 Registers a switch. In command line arguments, switches start with the hyphen <code>-</code> character. To simplify processing, this
 character is not needed when specifying the switch.

 <p>During parsing, if a command line argument does not begin with the <code>-</code> character, the argument will be considered as a
 positional argument.

 <p>When the usage message is printed, switches are printed after the command name and before any positional arguments. Switches are
 given in alphabetical order.
 @param name
  The name of the switch. It must be specified without the hyphen <code>-</code> character. The name of the switch is case sensitive.
 @param description
  The description of the switch.
 */
public final
void addSwitch(String name, String description)
{
if (switches == null) switches = new TreeMap ();

// Switches and options share one name space. A name is rejected if it is already used by either
// kind.
if (switches.containsKey(name))
    throw new AssertionError ("Switch "+name+" has already been declared");

if (findOption(name) != null)
    throw new AssertionError ("Switch "+name+" has already been declared as an option");

switches.put(name, description);
}

/**
 Registers an option. In command line arguments, options start with the hyphen <code>-</code> character followed by the name of the
 option followed by a value. To simplify processing, this character is not needed when specifying the option. The parser guarantees
 that an option has a value when it is marked as mandatory and the specified value conforms to the declared {@link ValueType} of the
 option.
 @param name
  The name of the option. It must be specified without the hyphen <code>-</code> character. The name of the option is case sensitive.
 @param type
  The expected type of the option's value.
 @param description
  The description of the option.
 */
public final
void addOption(String name, ValueType type, String description)
{
addOptionWithFlag (name, type, description, false);
}

/**
 Registers an option. In command line arguments, options start with the hyphen <code>-</code> character followed by the name of the
 option followed by a value. To simplify processing, this character is not needed when specifying the option. The parser guarantees
 that an option has a value when it is marked as mandatory and the specified value conforms to the declared {@link ValueType} of the
 option.
 @param name
  The name of the option. It must be specified without the hyphen <code>-</code> character. The name of the option is case sensitive.
 @param type
  The expected type of the option's value.
 @param description
  The description of the option.
 @param mandatory
  Whether a value must be specified for the option on the command line.
 */
public final
void addOptionWithFlag(String name, ValueType type, String description, boolean mandatory)
{
Parameter option = findOption(name);
if (option != null) throw new AssertionError ("Option "+name+" has already been declared");

if (switches != null && switches.containsKey(name))
    throw new AssertionError ("Option "+name+" has already been declared as a switch");

// Kept in declaration order, which is the order used for usage. Lookups scan the list.
if (options == null) options = new ArrayList ();
options.add(new Parameter(name, type, description, mandatory));
}

private Parameter findOption(String name)
{
if (options == null) return null;

for (Parameter option : (List<Parameter>) options)
    if (option.name.equals(name)) return option;

return null;
}

private List options;

private List argumentSpecs;

/**
 Registers a positional argument. The minimum and maximum number of arguments are both set to the number of registered arguments.
 @param name
  The name of the argument.
 @param description
  The description of the argument.
 */
public final
void addArgument(String name, String description)
{
// Each call resets min and max to the declared count, which overrides setArgumentRange. After
// three calls, min = max = 3.
argumentSpecs = ReadBuffer.appendItem (argumentSpecs, new NameValuePair (name, description));
minArguments = argumentSpecs.size ();
maxArguments = minArguments;
}

/**
 Specifies the minimum and maximum number of positional arguments. A later call to <code>addArgument</code> overrides these values.
 @param min
  The minimum number of arguments.
 @param max
  The maximum number of arguments.
 */
public final
void setArgumentRange(int min, int max)
{
// The values are stored as given, with no check that min <= max.
minArguments = min;
maxArguments = max;
}

private int minArguments, maxArguments;

/**
 Parses the arguments of the <code>main</code> method of a program.
 @param arguments
  The array of strings that are the input arguments.
 @throws CommandLineArguments.ExSyntax
  If the arguments do not fulfill all rules and other constraints on the syntax and usage of the command line arguments.
 */
public final
void parse(String[] arguments)
throws CommandLineArguments.ExSyntax
{
if (arguments != null)
    for (int index=0; index<arguments.length; index++)
        {
        String argument = arguments[index];
        // Any token starting with "-" is taken as a switch or option. A value like "-5" is looked
        // up as option "5" and rejected unless declared.
        if (argument.startsWith("-"))
            index = parseToken(arguments, index);
        else // A positional argument
            addPositional(argument);
        }

// With the help switch set, mandatory options are not checked. parse never checks the positional
// argument count.
if (helpSwitch != null && isSwitchSet(helpSwitch)) return; // No more processing. User wants to print the usage...

// Make sure that mandatory options have values
if (options == null) return;

// A required count above zero marks the option as mandatory.
for (Parameter option : (List<Parameter>) options)
    if (option.getRequiredCount() > 0 && !hasOptionValue(option.name))
        throw new CommandLineArguments.ExSyntax ("Option '"+option.name+"' must have a specified value");
}

/**
 Validates that the number of arguments that were specified matches the user's expectation. This method should be called after
 registering positional arguments and the corresponding expected occurrences to ensure that the number of values matches the
 expectations. This method is not called automatically by the {@link #parse} method.
 @throws CommandLineArguments.ExSyntax
  Throws if too few or too many arguments are specified to match the expectations of this object.
 @see
  #setArgumentRange
 */
public final
void validateArgumentCount()
throws CommandLineArguments.ExSyntax
{
// Positional arguments are counted against the range from addArgument or setArgumentRange.
if (Utils.sizeOf (arguments) < minArguments)
    throw new CommandLineArguments.ExSyntax
        ("Too few arguments. Expected "
        +minArguments
        +", but found "
        +Utils.sizeOf (arguments)
        );

if (Utils.sizeOf (arguments) > maxArguments)
    throw new CommandLineArguments.ExSyntax
        ("Too many arguments. Expected at most "
        +maxArguments
        +", but found "
        +Utils.sizeOf (arguments)
        );
}

/**
 Processes a token from the command line.
 @param arguments
  The array of command line arguments.
 @param index
  The index of the token to process.
 @throws CommandLineArguments.ExSyntax
  Throws if the token at the given index is invalid, does not correspond to a known switch/option, or does not have a corresponding
  value, if it is an option.
 @return
  The index of the last processed argument. Therefore, if advancing to the next argument, the value that should be passed to this
  method should be this method's return value.
 */
private
int parseToken(String[] arguments, int index)
throws CommandLineArguments.ExSyntax
{
// Returns the index of the last token used. For an option that is its value, so the caller's loop
// skips it. For ["-n", "3", "x"], parseToken(0) returns 1 and parsing resumes at "x".
String argument = arguments[index];

// argument starts with a minus
if (argument.startsWith("-"))
    if (argument.length() == 1)
        throw new CommandLineArguments.ExSyntax ("Invalid/empty switch or option: "+argument);
    else argument = argument.substring(1);

if (switches != null && switches.containsKey(argument))
    enableSwitch(argument);
else
    {
    Parameter option = findOption(argument);
    if (option == null)
        throw new CommandLineArguments.ExSyntax ("Unexpected switch or option: "+argument);

    // Look ahead, for the value of the option
    if (++index >= arguments.length)
        throw new CommandLineArguments.ExSyntax ("Option "+argument+" is missing a value");

    // A repeated option adds another pair. Lookups return the first pair, so the first value wins.
    setOptionValue(argument, arguments[index], option);
    }

return index;
}

private Set enabledSwitches;

private
void enableSwitch(String name)
{
if (enabledSwitches == null) enabledSwitches = new TreeSet ();
enabledSwitches.add(name);
}

private List optionValues;

public List arguments;

private
void addPositional(String value)
{
arguments = ReadBuffer.appendItem (arguments, value);
}

/**
 Adds an option and its value to the collection of values, after validating that the value belongs to the correct type.
 @param optionName
  The name of the option being given a value.
 @param strValue
  The value of the option.
 @param option
  The {@link Parameter} object that describes and defines the whole option.
 @throws CommandLineArguments.ExSyntax
  Throws if <code>strValue</code> does not represent a valid value of the specified option type.
 */
private
void setOptionValue(String optionName, String strValue, Parameter option)
throws CommandLineArguments.ExSyntax
{
ValueType type = option.type;
if (!type.isValid(strValue))
    throw new CommandLineArguments.ExSyntax
        ("Option "
        +optionName
        +" is not valid. Found "+strValue+", when expected "+type.describe()
        );

// options is not null here because findOption found the option.
if (optionValues == null) optionValues = new ArrayList (options.size());
optionValues.add(new NameValuePair (optionName, strValue));
}

/**
 Checks if the given parameter is a switch that has been set.
 @param name
  The name of the switch.
 @return
  The boolean specifying whether the switch has been set or not.
 */
public final
boolean isSwitchSet(String name)
{
return Utils.containsSafe(enabledSwitches, name);
}

/**
 Checks if the given option value is set.
 @param name
  The name of the option.
 @return
  The boolean specifying whether the option has a value or not.
 */
public final
boolean hasOptionValue(String name)
{
if (Utils.isEmpty(optionValues)) return false;

for (NameValuePair pair : (List<NameValuePair>) optionValues)
    if (pair.name.equals(name)) return true;        // Name is enough...

return false;
}

/**
 Returns the value of the specified option.
 @param name
  The name of the option.
 @return
  The value of the option.
 */
public final
String getOption(String name)
{
// Returns null when the option was not given.
return getOptionOrDefault(name, null);
}

/**
 Returns the value of the specified option or the default, if the option was not specified.
 @param option
  The name of the option.
 @param defaultValue
  The default value of the option.
 @return
  The value of the option. This value is the default, when the option has not been set.
 */
public final
String getOptionOrDefault(String option, String defaultValue)
{
if (Utils.isEmpty(optionValues)) return defaultValue;

for (NameValuePair pair : (List<NameValuePair>) optionValues)
    if (pair.name.equals(option))
        return pair.value;

return defaultValue;
}

/**
 Returns a boolean option.
 @param option
  The name of the option.
 @param defaultValue
  The default value.
 @return
  The value of the boolean option.
 */
public final
Boolean getBooleanOption(String option, Boolean defaultValue)
{
// A missing option gives the default. A present value is parsed, and the default is ignored.
String value = getOptionOrDefault(option, null);
if (value == null) return defaultValue;
return BooleanType.parseBooleanStrict (value);
}

/**
 Returns an integer option.
 @param option
  The name of the option.
 @param defaultValue
  The default value.
 @return
  The value of the integer option.
 */
public final
Integer getIntegerOption(String option, Integer defaultValue)
{
String value = getOptionOrDefault(option, null);
if (value == null) return defaultValue;
return IntegerType.parseValue (value);
}

/**
 Returns a long integer option.
 @param option
  The name of the option.
 @param defaultValue
  The default value.
 @return
  The value of the long integer option.
 */
public final
Long getLongOption(String option, Long defaultValue)
{
String value = getOptionOrDefault(option, null);
if (value == null) return defaultValue;
return LongType.parseLong (value);
}

/**
 Returns the argument with the given index.
 @param index
  The index of the argument to return, starting at zero (0).
 @return
  The value of the argument in the given index.
 @throws CommandLineArguments.ExSyntax
  Throws if the number of arguments does not comply with the expectations of the last call to {@link #setArgumentRange}.
 @throws ArrayIndexOutOfBoundsException
  If there is no such argument.
 @see
  #validateArgumentCount
 */
public final
String getArgument(int index)
throws CommandLineArguments.ExSyntax
{
// The count is checked on every call, so even a valid index throws ExSyntax while the count is out
// of range.
validateArgumentCount();
if (index >= Utils.sizeOf (arguments))
    throw new ArrayIndexOutOfBoundsException
        ("Attempt to retrieve argument "
        +index
        +", when there are only: "
        +Utils.sizeOf (arguments)
        );

return (String) arguments.get(index);
}

/**
 The exception that is thrown when the command line arguments do not conform to the specified rules.
 */
public static
class ExSyntax extends Exception
{
/**
 The initializing constructor.
 @param message
  The error message.
 */
public
ExSyntax(String message)
{
super(message);
}

}

/**
 Prints the usage of the command to the specified print stream.
 @param name
  The name of the calling command.
 @param printStream
  The print stream to use.
 */
public final
void printUsage(String name, PrintStream printStream)
{
printStream.print("Usage: "+name);

if (switches != null)
    for (String swName : (Set<String>) switches.keySet()) printStream.print(" [-"+swName+"]");

if (options != null)
    for (Parameter option : (List<Parameter>) options)
        printStream.print(" [-"+option.name+" <"+option.type.getTypeName()+">]");

int elements = Utils.sizeOf(argumentSpecs);
if (elements > 0)
    {
    for (int index=0; index<elements; index++)
        {
        NameValuePair arg = (NameValuePair) argumentSpecs.get(index);
        // Arguments at or past minArguments are shown in brackets as optional. With min 1 and
        // specs a, b the line reads "a [b]".
        if (index >= minArguments) printStream.print(" ["+arg.name+"]");
        else printStream.print(" "+arg.name);
        }
    }

// If more arguments are allowed than are declared, print three dots '...'
if (elements < maxArguments) printStream.print(" ... ("+maxArguments+")");
// When max exceeds the declared count, the max is printed after "...". With two specs and max 5
// the line ends "... (5)".
printStream.println();

if (description != null)
    {
    printStream.println();
    printStream.println("   "+description);
    printStream.println();
    }

if (Utils.isNotEmptyMap(switches))
    {
    printStream.println();
    printStream.println("  Switches:");
    printStream.println();

    int maxLen = maxLength(switches.keySet()), indent=7;
    for (Map.Entry entry : (Set<Map.Entry>) switches.entrySet())
        {
        // The column is padded to maxLen + 7. With "verbose" as the longest switch, "    -verbose"
        // is 12 characters and is padded to 14.
        String schSwitch = StringJoiner.padRight("    -"+entry.getKey (), maxLen+indent, " ");
        printStream.println(schSwitch+" - "+entry.getValue ());
        }
    }

if (Utils.isNotEmpty(options))
    {
    printStream.println();
    printStream.println("  Options:");
    printStream.println();

    int maxLen = maxLength(ServerEndpoint.mapSafely (options, new RfValueExtractor (this))), indent=7;
    for (Parameter option : (List<Parameter>) options)
        {
        String schOption = StringJoiner.padRight("    -"+option.name, maxLen+indent, " ");
        // A required count of zero is shown as optional.
        String mandatory = option.getRequiredCount() == 0 ? "optional" : "mandatory";
        String description = option.information == null ? "" : option.information;
        // A null description prints as empty. The period is added so the type text reads as a
        // separate sentence.
        if (!description.endsWith(".")) description += ".";
        final String helpText = description+" "+option.type.describe();

        printStream.println(schOption+" ["+mandatory+"] - "+helpText);
        }
    }

if (Utils.isNotEmpty(argumentSpecs))
    {
    printStream.println();
    printStream.println("  Arguments:");
    printStream.println();

    int maxLen = maxLength(ServerEndpoint.mapSafely (argumentSpecs, new RiValueExtractor (this))), indent=7;
    for (NameValuePair argument : (List<NameValuePair>) argumentSpecs)
        {
        // Five leading spaces line argument names up with option names after their "    -" prefix.
        String schOption = StringJoiner.padRight("     "+argument.name, maxLen+indent, " ");
        printStream.println(schOption+" - "+argument.value);
        }
    }
}

/**
 Returns the maximum string length of a collection of strings.
 @param values
  The collection of strings to process.
 @return
  The maximum length.
 */
private static
int maxLength(Collection values)
{
// An empty collection gives 0, so the padding width becomes just the indent.
int maxLength = 0;
for (String value : (Collection<String>) values)
    {
    int len = value.length ();
    if (len > maxLength) maxLength = len;
    }

return maxLength;
}

}
